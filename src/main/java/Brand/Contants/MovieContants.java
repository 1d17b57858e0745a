/*
 * Describes one movie content item, combining the inherited purchase fields with title, group,
 * index, resource and thumbnail data. Four constructors differ only in how many purchase fields
 * and whether the title they fill; anything not passed stays null. Group, content, index, resource
 * and thumbnail values have setters, while the title and the purchase fields are fixed once the
 * object is built. toString prints all eleven values.
 */
package Brand.Contants;

public class MovieContants extends BrandContents {

    /**
     * Only the eleven-argument constructor sets title; with any other constructor getTitle returns
     * null.
     */
    String title;
    String group_name;
    String group_uuid;
    String contents_type;
    String idx;
    String resource_type;
    String resource_url;
    String thumbnail_url;

    /**
     * Leaves title and all three purchase fields null.
     */
    public MovieContants(String group_name, String group_uuid, String contents_type, String idx, String resource_type, String resource_url, String thumbnail_url) {
        this.group_name = group_name;
        this.group_uuid = group_uuid;
        this.contents_type = contents_type;
        this.idx = idx;
        this.resource_type = resource_type;
        this.resource_url = resource_url;
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * The only constructor that fills every field.
     */
    public MovieContants(String title, String buy_type, String buy_name, String buy_pack_name, String group_name, String group_uuid, String contents_type, String idx, String resource_type, String resource_url, String thumbnail_url) {
        this.title = title;
        this.buy_type = buy_type;
        this.buy_name = buy_name;
        this.buy_pack_name = buy_pack_name;
        this.group_name = group_name;
        this.group_uuid = group_uuid;
        this.contents_type = contents_type;
        this.idx = idx;
        this.resource_type = resource_type;
        this.resource_url = resource_url;
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * Fills everything except title. It and the nine-argument constructor differ only in argument
     * count, so passing ten strings selects this one and the first string becomes buy_type.
     */
    public MovieContants(String buy_type, String buy_name, String buy_pack_name, String group_name, String group_uuid, String contents_type, String idx, String resource_type, String resource_url, String thumbnail_url) {
        this.buy_type = buy_type;
        this.buy_name = buy_name;
        this.buy_pack_name = buy_pack_name;
        this.group_name = group_name;
        this.group_uuid = group_uuid;
        this.contents_type = contents_type;
        this.idx = idx;
        this.resource_type = resource_type;
        this.resource_url = resource_url;
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * Has no buy_type argument: with nine strings the first lands in buy_name, and getBuy_type
     * returns null.
     */
    public MovieContants(String buy_name, String buy_pack_name, String group_name, String group_uuid, String contents_type, String idx, String resource_type, String resource_url, String thumbnail_url) {
        this.buy_name = buy_name;
        this.buy_pack_name = buy_pack_name;
        this.group_name = group_name;
        this.group_uuid = group_uuid;
        this.contents_type = contents_type;
        this.idx = idx;
        this.resource_type = resource_type;
        this.resource_url = resource_url;
        this.thumbnail_url = thumbnail_url;
    }


    public String getTitle() {
        return title;
    }

    public String getGroup_name() {
        return group_name;
    }

    /**
     * Setters exist only for values declared in this class, and title has none.
     */
    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_uuid() {
        return group_uuid;
    }

    public void setGroup_uuid(String group_uuid) {
        this.group_uuid = group_uuid;
    }

    public String getContents_type() {
        return contents_type;
    }

    public void setContents_type(String contents_type) {
        this.contents_type = contents_type;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * The inherited purchase fields print first, ahead of title, unlike the declaration order.
     */
    @Override
    public String toString() {
        return "MovieContants{" +
                "buy_type='" + buy_type + '\'' +
                ", buy_name='" + buy_name + '\'' +
                ", buy_pack_name='" + buy_pack_name + '\'' +
                ", title='" + title + '\'' +
                ", group_name='" + group_name + '\'' +
                ", group_uuid='" + group_uuid + '\'' +
                ", contents_type='" + contents_type + '\'' +
                ", idx='" + idx + '\'' +
                ", resource_type='" + resource_type + '\'' +
                ", resource_url='" + resource_url + '\'' +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                '}';
    }
}
