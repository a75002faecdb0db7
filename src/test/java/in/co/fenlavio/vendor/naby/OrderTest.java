/*
 * Covers the order flow from cart to cancellation. cart builds a two-item cart of store 101 on
 * product screens. order carries it through the address screen, the Express choice, confirmation
 * and PlaceOrderActivity to the placed order's details in My Orders. The tests then check totals,
 * the order list, cancelling, old orders by status, and release of lists when a request is refused
 * or the server is down. Here tap finds buttons by their shown text, and row finds orders by their
 * displayed id.
 */
package in.co.fenlavio.vendor.naby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/** Jobs 9-13: cart, shipping address, placing, listing, showing and cancelling orders. */
public class OrderTest extends ShopTest {
    /**
     * The last product screen cart opened; order later checks that placing the order finished it.
     */
    ProductDetailsActivity pd;

    static boolean tap(View v, String text) {
        // Reports the first button in tree order whose text matches as found, whether or not
        // performClick ran a listener, which stops the search there.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v.performClick() || true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void tap(Activity a, String text) {
        assertTrue(text, tap(a.getWindow().getDecorView(), text));
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Presses the positive button of the latest AlertDialog, which is how each confirmation is
     * accepted.
     */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static DashboardActivity home(String mobile) {
        prefs().edit().putString("token", mobile).commit();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Matches the row whose id text reads "Order ID ." plus the id. It relies on list having laid
     * out every row.
     */
    static MyOrderAdapter.ViewHolder row(MyOrderActivity m, String id) {
        RecyclerView rv = list(m, R.id.view_orders);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            MyOrderAdapter.ViewHolder h = (MyOrderAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i);
            if (h.oxid.getText().toString().equals("Order ID ." + id)) return h;
        }
        throw new AssertionError("order " + id + " not listed");
    }

    static MyOrderDetailsActivity open(MyOrderActivity m, String id) {
        row(m, id).relativeLayout.performClick();
        return next(m, MyOrderDetailsActivity.class);
    }

    /** Adds Assam Tea and Basmati Rice of Fresh Mart on their details screens and opens the cart there. */
    CartActivity cart(String mobile) {
        prefs().edit().putString("token", mobile).commit();
        // Each entry holds id, price, stock and the summary prefix expected after its add: tea at
        // 120 makes 1 item, rice at 110 makes 2.
        for (String[] p : new String[][] {{"1", "120", "20", "1 Item |"}, {"3", "110", "50", "2 Items |"}}) {
            pd = details(p[0], p[1], p[2]);
            tap(pd, "Add");
            await(() -> text(pd, R.id.c_details).startsWith(p[3]));
        }
        tap(pd, "My Cart");
        CartActivity c = next(pd, CartActivity.class);
        // 120 + 110 gives the cart summary of Rs. 230 for 2 items.
        await(() -> text(c, R.id.c_details).equals("2 Items | Rs. 230"));
        assertEquals(2, list(c, R.id.view_prdC).getAdapter().getItemCount());
        return c;
    }

    /** Cart → address → Express → confirm → place → PlaceOrder → My Orders → the order's details. */
    MyOrderDetailsActivity order(String mobile, String addr) {
        CartActivity c = cart(mobile);
        tap(c, "Change");
        IntentForResult r = shadowOf(c).getNextStartedActivityForResult();
        // The address screen is started for a result with request code 13. The test builds that
        // screen from the intent and then hands its result back to the cart itself.
        assertEquals(13, r.requestCode);
        ShippingLocationActivity s = Robolectric.buildActivity(ShippingLocationActivity.class, r.intent).setup().get();
        EditText a = s.findViewById(R.id.s_address);
        // An empty address must be refused with an error, and the screen must stay open.
        a.setText("");
        tap(s, "Save Address");
        assertEquals("Address is Required", a.getError().toString());
        assertFalse(s.isFinishing());
        a.setText(addr);
        ((EditText) s.findViewById(R.id.alt_phone)).setText("9300000099");
        tap(s, "Save Address");
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Delivers the address screen's result so the cart shows the new address.
        shadowOf(c).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals(addr, text(c, R.id.s_addx));
        assertEquals("9300000099", prefs().getString("alt_phone", ""));

        // ed is the Express option, stored as delivery_type before the order is confirmed.
        c.findViewById(R.id.ed).performClick();
        assertEquals("Express", prefs().getString("delivery_type", ""));
        // After OK the porder button appears once the server replies, and pressing it finishes the
        // cart.
        c.findViewById(R.id.corder).performClick();
        ok();
        await(() -> shown(c, R.id.porder) == View.VISIBLE);
        c.findViewById(R.id.porder).performClick();
        await(c::isFinishing);

        PlaceOrderActivity p = next(c, PlaceOrderActivity.class);
        String id = p.getIntent().getStringExtra("order_id");
        assertEquals("Order ID ." + id, text(p, R.id.oxid));
        assertEquals(addr, text(p, R.id.s_add));
        // 260 is the item total of 230 plus a delivery fee of 30.
        assertEquals("260", text(p, R.id.gtotal));
        assertEquals(View.VISIBLE, shown(p, R.id.cancel_order));
        RecyclerView items = list(p, R.id.order_details);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Assam Tea", ((TextView) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.p_name)).getText().toString());

        p.findViewById(R.id.v_order).performClick();
        // Runs pending looper work so the finish of the shopping screens, asked for on the way to
        // My Orders, has happened before pd is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("shopping screens closed by \"finish\"", pd.isFinishing());
        return open(next(p, MyOrderActivity.class), id);
    }

    @Test
    public void cartRowsPlusAndMinusChangeTheServersCartAndTotals() {
        CartActivity c = cart("9300000001");
        RecyclerView rv = c.findViewById(R.id.view_prdC);
        CartAdapter.ViewHolder tea = (CartAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0);
        CartAdapter.ViewHolder rice = (CartAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(1);
        // Each row starts at quantity 1: tea 120, rice 110; grand total 230 + 30 = 260.
        assertEquals("Assam Tea 250 g|1|120", tea.cdesc.getText() + "|" + tea.qty.getText() + "|" + tea.total.getText());
        assertEquals("Basmati Rice 1 kg|1|110", rice.cdesc.getText() + "|" + rice.qty.getText() + "|" + rice.total.getText());
        assertEquals("260", text(c, R.id.grand_total));

        // Plus on tea updates its row to 2 and 240 at once. The item total waits for the server:
        // 240 + 110 = 350, and the grand total is 350 + 30 = 380.
        tea.plus.performClick();
        assertEquals("2|240", tea.qty.getText() + "|" + tea.total.getText());
        await(() -> text(c, R.id.item_total).equals("350"));
        assertEquals("30|380|3 Items | Rs. 350", text(c, R.id.d_fee) + "|" + text(c, R.id.grand_total) + "|" + text(c, R.id.c_details));

        // Minus on rice at quantity 1 shows 0, leaving items of 240 and a grand total of 270.
        rice.minus.performClick();
        assertEquals("0", rice.qty.getText().toString());
        await(() -> text(c, R.id.item_total).equals("240"));
        assertEquals("30|270|2 Items | Rs. 240", text(c, R.id.d_fee) + "|" + text(c, R.id.grand_total) + "|" + text(c, R.id.c_details));
    }

    @Test
    public void emptyCartShowsGoShopping() {
        // A number with an empty cart shows hmx in place of mx, and Go Shopping returns to the
        // dashboard.
        DashboardActivity h = home("9300000009");
        tap(h, "Cart");
        CartActivity c = next(h, CartActivity.class);
        await(() -> shown(c, R.id.hmx) == View.VISIBLE);
        assertEquals(View.GONE, shown(c, R.id.mx));
        tap(c, "Go Shopping");
        next(c, DashboardActivity.class);
    }

    @Test
    public void placedOrderIsListedAndItsDetailsGetEveryExtra() {
        MyOrderDetailsActivity d = order("9300000002", "7 Hill Road, Bengaluru");
        Intent i = d.getIntent();
        // Every extra the order list passes to the details screen must be present.
        for (String k : "order_id total dfee gtotal s_add ptime d_status d_id d_name d_phone ord_time dlv_time".split(" "))
            assertNotNull(k, i.getStringExtra(k));
        // Worked: items 230 plus fee 30 make 260, and a new order's status is Order Placed.
        assertEquals("230|30|260|Order Placed", i.getStringExtra("total") + "|" + i.getStringExtra("dfee") + "|"
                + i.getStringExtra("gtotal") + "|" + i.getStringExtra("d_status"));
        assertEquals("Order ID ." + i.getStringExtra("order_id"), text(d, R.id.oxid));
        assertEquals("7 Hill Road, Bengaluru", text(d, R.id.s_add));
        assertEquals("260", text(d, R.id.gtotal));
        assertEquals(View.VISIBLE, shown(d, R.id.cancel_order));
        assertEquals(2, list(d, R.id.order_details).getAdapter().getItemCount());
    }

    @Test
    public void cancelWithinFiveMinutesCancelsAndThenHidesCancel() {
        // Cancelling right after placing is accepted. After the toast, the list shows Cancelled
        // and the reopened details hide the cancel button.
        MyOrderDetailsActivity d = order("9300000003", "8 Lake Road");
        String id = d.getIntent().getStringExtra("order_id");
        d.findViewById(R.id.cancel_order).performClick();
        ok();
        await(d::isFinishing);
        CancelOrderActivity x = next(d, CancelOrderActivity.class);
        await(x::isFinishing);
        assertEquals("Order Cancelled", ShadowToast.getTextOfLatestToast());
        MyOrderActivity m = next(x, MyOrderActivity.class);
        assertEquals("Cancelled", row(m, id).d_status.getText().toString());
        assertEquals(View.GONE, shown(open(m, id), R.id.cancel_order));
    }

    @Test
    public void cartAndOrderDetailsLetGoWhenRefusedOrServerDown() {
        // This number already has order 5001; its details are opened with the server down and must
        // still release the item list.
        prefs().edit().putString("token", "9000000001").commit();
        MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        row(m, "5001");
        ShopServer.down = true;
        released(open(m, "5001").findViewById(R.id.order_details));

        ShopServer.down = false;
        prefs().edit().putString("token", "9300000010").commit();
        // Product 2 has a stock of 2, so after two adds a plus in the cart is refused with a toast
        // and the list must be released.
        ProductDetailsActivity p = details("2", "90", "2");
        BrowseTest.add(p, "1 Item | Rs. 90");
        BrowseTest.add(p, "2 Items | Rs. 180");
        tap(p, "My Cart");
        CartActivity c = next(p, CartActivity.class);
        RecyclerView rv = list(c, R.id.view_prdC);
        ((CartAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0)).plus.performClick();  // past the stock of 2
        await(() -> "Not Accepting Order right now!".equals(ShadowToast.getTextOfLatestToast()));
        released(rv);
        // A minus while the server is down, and a fresh cart screen that loads while it is down,
        // must release the list as well.
        ShopServer.down = true;
        ((CartAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0)).minus.performClick();
        released(rv);
        released(Robolectric.buildActivity(CartActivity.class, c.getIntent()).setup().get().findViewById(R.id.view_prdC));
    }

    @Test
    public void oldOrdersShowByStatus() {
        DashboardActivity h = home("9000000001");
        tap(h, "My Orders");
        MyOrderActivity m = next(h, MyOrderActivity.class);

        // Order 5001 shows rating and invoice and no delivery person; order 5002 shows the
        // delivery person with a call button and no invoice.
        MyOrderDetailsActivity d = open(m, "5001");
        assertEquals(View.GONE, shown(d, R.id.cancel_order));
        assertEquals(View.GONE, shown(d, R.id.dlvx));
        assertEquals(View.VISIBLE, shown(d, R.id.rating));
        assertEquals(View.VISIBLE, shown(d, R.id.invoice));
        d.findViewById(R.id.invoice).performClick();
        WebView web = next(d, WebActivity.class).findViewById(R.id.web);
        // The invoice button starts WebActivity with wb set to invoice and order id 5001.
        assertEquals("https://manage.shop.example/capi/invoice/5001", shadowOf(web).getLastLoadedUrl());

        d = open(m, "5002");
        assertEquals(View.GONE, shown(d, R.id.cancel_order));
        assertEquals(View.GONE, shown(d, R.id.invoice));
        assertEquals(View.VISIBLE, shown(d, R.id.dlvx));
        assertEquals(" Ravi Kumar", text(d, R.id.call_d));
        d.findViewById(R.id.call_d).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        // The call button starts ACTION_DIAL with a tel: URI, which opens the dialer without
        // placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:9000000077", dial.getAction() + " " + dial.getDataString());
    }
}
