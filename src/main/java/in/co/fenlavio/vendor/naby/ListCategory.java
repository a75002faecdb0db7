/*
 * Immutable holder for one category from the get_category reply: its id, display name and image
 * URL, all kept as the strings received.
 */
package in.co.fenlavio.vendor.naby;

public class ListCategory {
    private String cat_id, cat_name, cat_img;

    public ListCategory(String cat_id, String cat_name, String cat_img) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.cat_img = cat_img;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getCat_img() {
        return cat_img;
    }
}
