/*
 * Immutable holder for one product row of the get_product reply. Id, name, price, image URL and
 * stock all stay strings exactly as the server sent them, so callers parse any number themselves.
 */
package in.co.fenlavio.vendor.naby;

public class ListProduct {
    private String p_id, p_name, price, img_url, stock;

    public ListProduct(String p_id, String p_name, String price, String img_url, String stock) {
        this.p_id = p_id;
        this.p_name = p_name;
        this.price = price;
        this.img_url = img_url;
        this.stock = stock;
    }

    public String getP_id() {
        return p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public String getPrice() {
        return price;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getStock() {
        return stock;
    }
}
