/*
 * Holds one cart line as five strings, set once in the constructor with getters only: description,
 * quantity, total, amount and product id.
 */
package in.co.fenlavio.vendor.naby;

public class cartItem {
    private String cdesc, qty, total, amount, p_id;

    public cartItem(String cdesc, String qty, String total, String amount, String p_id) {
        this.cdesc = cdesc;
        this.qty = qty;
        this.total = total;
        this.amount = amount;
        this.p_id = p_id;
    }

    public String getCdesc() {
        return cdesc;
    }

    public String getQty() {
        return qty;
    }

    public String getTotal() {
        return total;
    }

    public String getAmount() {
        return amount;
    }

    public String getP_id() {
        return p_id;
    }
}
