package in.co.fenlavio.vendor.naby;

public class ListSubCategory {
    private String subcat_id, subcat_name, subcat_img;

    public ListSubCategory(String subcat_id, String subcat_name, String subcat_img) {
        this.subcat_id = subcat_id;
        this.subcat_name = subcat_name;
        this.subcat_img = subcat_img;
    }

    public String getSubcat_id() {
        return subcat_id;
    }

    public String getSubcat_name() {
        return subcat_name;
    }

    public String getSubcat_img() {
        return subcat_img;
    }
}
