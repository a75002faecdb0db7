/*
 * An immutable holder for one order line as read from the order-details JSON: image URL, name,
 * unit price, quantity and line total, all kept as the server's strings without parsing.
 */
package in.co.fenlavio.vendor.naby;

public class Orders_list {
    //variables
    private String img_url, p_name, p_price, p_qty, p_total;

    public Orders_list(String img_url, String p_name, String p_price, String p_qty, String p_total) {
        this.img_url = img_url;
        this.p_name = p_name;
        this.p_price = p_price;
        this.p_qty = p_qty;
        this.p_total = p_total;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getP_name() {
        return p_name;
    }

    public String getP_price() {
        return p_price;
    }

    public String getP_qty() {
        return p_qty;
    }

    public String getP_total() {
        return p_total;
    }
}
