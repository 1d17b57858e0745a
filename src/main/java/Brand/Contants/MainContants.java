/*
 * Describes one main-screen entry: image name, position, type, part name and bundle name, all set
 * once in the constructor and read through getters. The static key strings name the fields these
 * values are looked up under. IAP_LIST and BUNDLE_NAME hold the same text, so lookups through
 * either key read the same entry.
 */
package Brand.Contants;

public class MainContants {

    public static final String IAP_LIST = "bundle_name";
    public static final String POSITION_KEY = "position";
    public static final String NAME_KEY = "name";
    public static final String TYPE_KEY = "type";
    public static final String PART_NAME = "part_name";
    public static final String BUNDLE_NAME = "bundle_name";


    /**
     * These fields have no setters; a new instance is needed to change any value.
     */
    private String imgName;
    private String position;
    private String type;
    private String part_name;
    private String bundle_name;


    public MainContants(String imgName, String position, String type, String part_name, String bundle_name) {
        this.imgName = imgName;
        this.position = position;
        this.type = type;
        this.part_name = part_name;
        this.bundle_name = bundle_name;
    }

    public String getImgName() {
        return imgName;
    }

    public String getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getPart_name() {
        return part_name;
    }

    public String getBundle_name() {
        return bundle_name;
    }
}
