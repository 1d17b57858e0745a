/*
 * Carries one content entry: sub and card names, the three inherited purchase fields, content and
 * resource types, resource URL and file name. The only constructor fills all nine fields, and
 * outside the package the values can only be read, never changed. toString lists every value for
 * logging.
 */
package Brand.Contants;

public class MIContants extends BrandContents {
    String subName;
    String cardName;
    String contents_type;
    String resource_type;
    String resource_url;
    String filename;


    /**
     * Argument order differs from the field order: the three purchase values sit between cardName
     * and contents_type, so passing them in field order shifts every later value.
     */
    public MIContants(String subName, String cardName, String buy_type, String buy_name, String buy_pack_name, String contents_type, String resource_type, String resource_url, String filename) {
        this.subName = subName;
        this.cardName = cardName;
        this.buy_type = buy_type;
        this.buy_name = buy_name;
        this.buy_pack_name = buy_pack_name;
        this.contents_type = contents_type;
        this.resource_type = resource_type;
        this.resource_url = resource_url;
        this.filename = filename;
    }

    public String getResource_type() {
        return resource_type;
    }

    public String getSubName() {
        return subName;
    }

    public String getCardName() {
        return cardName;
    }

    public String getContents_type() {
        return contents_type;
    }

    public String getResource_url() {
        return resource_url;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * A null field is printed as the text null inside the quotes, for example subName='null'.
     */
    @Override
    public String toString() {
        return "MIContants{" +
                "subName='" + subName + '\'' +
                ", cardName='" + cardName + '\'' +
                ", buy_type='" + buy_type + '\'' +
                ", buy_name='" + buy_name + '\'' +
                ", buy_pack_name='" + buy_pack_name + '\'' +
                ", contents_type='" + contents_type + '\'' +
                ", resource_type='" + resource_type + '\'' +
                ", resource_url='" + resource_url + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }
}
