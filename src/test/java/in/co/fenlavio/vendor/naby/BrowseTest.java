/*
 * Drives the browsing screens against the shop server: dashboard categories, store lists with
 * search, closed stores and location order, subcategories, product lists, and the product screen's
 * add and remove buttons. Each test builds a screen with Robolectric and waits for replies with
 * await. It reads rows through list, names and row, and follows each started intent with next.
 * Tests that change a cart each set their own "token" number, so their expected counts start from
 * an empty cart. Here tap finds a view by the method name its android:onClick declares, not by id.
 */
package in.co.fenlavio.vendor.naby;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shop.ShopServer;

public class BrowseTest extends ShopTest {
    @Test
    public void homeOpensCategoryStoresOrdersAndCart() {
        // cxcart_s is the store the cart button opens, so the cart screen must receive s_id 101
        // with direct set to yes.
        prefs().edit().putString("token", "9200000001").putString("cxcart_s", "101").commit();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView cats = list(d, R.id.view_catx);
        assertEquals("Grocery,Bakery,Pharmacy", names(cats, R.id.subcat_name));
        row(cats, 0);
        ViewStoreActivity s = next(d, ViewStoreActivity.class);
        assertEquals("1", s.getIntent().getStringExtra("cat_id"));
        assertEquals("Grocery", s.getIntent().getStringExtra("vcat"));
        assertEquals("Fresh Mart,Green Basket,Night Owl Grocer", names(list(s, R.id.view_storex), R.id.s_name));
        // These press whichever shown views declare my_orders and my_cart as their onClick
        // methods.
        tap(d, "my_orders");
        next(d, MyOrderActivity.class);
        tap(d, "my_cart");
        CartActivity c = next(d, CartActivity.class);
        assertEquals("101", c.getIntent().getStringExtra("s_id"));
        assertEquals("yes", c.getIntent().getStringExtra("direct"));
        assertEquals("Express Delivery (*** within 60 mins)", text(c, R.id.ed));
        assertEquals("Tomorrow Delivery (*** 9 AM - 1 PM)", text(c, R.id.td));
    }

    @Test
    public void noConnectionOpensNoInternetWhoseBackGoesHome() {
        // With no active network, the first screen the dashboard starts must be
        // NoInternetActivity.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        NoInternetActivity n = next(d, NoInternetActivity.class);
        n.findViewById(R.id.back).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storesSearchEmptyClosedAndWithoutSubcategories() {
        ViewStoreActivity s = stores("1");
        RecyclerView r = list(s, R.id.view_storex);
        ((EditText) s.findViewById(R.id.editTextSearch)).setText("green basket");
        // The wait also ends when the not-found view shows, so a search that matches nothing fails
        // on the assertion below rather than by timing out.
        await(() -> r.getAdapter().getItemCount() == 1 || s.findViewById(R.id.nfx).getVisibility() == View.VISIBLE);
        assertEquals("Green Basket", names(list(s, R.id.view_storex), R.id.s_name));

        // Category 3 has no stores: the not-found view shows and the list is hidden.
        ViewStoreActivity none = stores("3");
        await(() -> none.findViewById(R.id.nfx).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.view_storex).getVisibility());

        ViewStoreActivity all = stores("1");
        RecyclerView rows = list(all, R.id.view_storex);
        // Row 2 is a closed store: tapping it only shows a toast and starts no screen.
        row(rows, 2);
        assertEquals("Store Closed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(all).getNextStartedActivity());
        // Rebinding this holder checks that binding resets the time text and its colour rather
        // than keeping the closed store's red.
        RecyclerView.ViewHolder closed = rows.findViewHolderForAdapterPosition(2);
        rows.getAdapter().bindViewHolder(closed, 0);  // the row reused for an open store
        TextView time = closed.itemView.findViewById(R.id.s_time);
        assertEquals("Open Now", time.getText().toString());
        assertNotEquals(ContextCompat.getColor(all, R.color.red), time.getCurrentTextColor());

        // In category 2 the store tap goes straight to products, with subcat_id "nai" and no
        // subcategory screen.
        ViewStoreActivity bakery = stores("2");
        row(list(bakery, R.id.view_storex), 0);
        ViewProductActivity p = next(bakery, ViewProductActivity.class);
        assertEquals("nai", p.getIntent().getStringExtra("subcat_id"));
        assertEquals("White Bread,Chocolate Cake", names(list(p, R.id.view_prdx), R.id.p_name));
    }

    @Test
    public void storeSubcategoryProductsAndDetails() {
        prefs().edit().putString("token", "9200000005").commit();
        ViewStoreActivity s = stores("1");
        row(list(s, R.id.view_storex), 0);
        ViewSubCategoryActivity sub = next(s, ViewSubCategoryActivity.class);
        RecyclerView grid = list(sub, R.id.view_subcatx);
        assertEquals("Tea & Coffee,Rice", names(grid, R.id.subcat_name));
        row(grid, 0);
        ViewProductActivity v = next(sub, ViewProductActivity.class);
        // Subcategory 11 and store 101 are passed on to the product list.
        assertEquals("11", v.getIntent().getStringExtra("subcat_id"));
        assertEquals("101", v.getIntent().getStringExtra("s_id"));
        RecyclerView prods = list(v, R.id.view_prdx);
        assertEquals("Assam Tea,Filter Coffee", names(prods, R.id.p_name));
        row(prods, 0);
        ProductDetailsActivity p = next(v, ProductDetailsActivity.class);
        Intent i = p.getIntent();
        // Joined with | so that one assertion shows all four extras from ViewProductAdapter's
        // click: id 1, price 120, store 101, stock 20.
        assertEquals("1|120|101|20", i.getStringExtra("p_id") + "|" + i.getStringExtra("price") + "|"
                + i.getStringExtra("store_id") + "|" + i.getStringExtra("stock"));
        TextView name = p.findViewById(R.id.p_name);
        // The name comes from the details screen's own request, so the test waits for it before
        // comparing.
        await(() -> name.length() > 0);
        assertEquals("Assam Tea", name.getText().toString());
        assertEquals("Rs. 120", text(p, R.id.price));
    }

    @Test
    public void addTwiceRemoveOnceFollowsServerCart() {
        prefs().edit().putString("token", "9200000002").commit();
        ProductDetailsActivity p = details("1", "120", "20");
        add(p, "1 Item | Rs. 120");
        add(p, "2 Items | Rs. 240");
        tap(p, "del_cart");
        // Worked: two adds give 2 Items at Rs. 120 each (240), and one removal gives 1 Item | Rs.
        // 120 again. A fresh screen below shows the same, and the prefs record 1 item from store
        // 101.
        shows(p, "1 Item | Rs. 120", "1");
        assertEquals(1, prefs().getInt("cxcart", 0));
        assertEquals("101", prefs().getString("cxcart_s", ""));
        shows(details("1", "120", "20"), "1 Item | Rs. 120", "1");
    }

    @Test
    public void addRefusedPastFiveAndPastStock() {
        prefs().edit().putString("token", "9200000003").commit();
        ProductDetailsActivity p = details("1", "120", "20");
        // Builds the summary expected after the nth add: n=1 gives "1 Item | Rs. 120", n=5 gives
        // "5 Items | Rs. 600".
        for (int n = 1; n <= 5; n++) add(p, n + (n == 1 ? " Item" : " Items") + " | Rs. " + 120 * n);
        // A fresh screen shows only the server's count, so the refusal below is checked against
        // what the server holds.
        p = details("1", "120", "20");
        shows(p, "5 Items | Rs. 600", "5");
        tap(p, "add_cart");
        assertEquals("Maximum cart limit is 5", ShadowToast.getTextOfLatestToast());
        shows(details("1", "120", "20"), "5 Items | Rs. 600", "5");

        prefs().edit().putString("token", "9200000004").commit();
        // Product 2 has a stock of 2, below the cap of 5, so the third add is refused for stock
        // instead.
        p = details("2", "90", "2");
        add(p, "1 Item | Rs. 90");
        add(p, "2 Items | Rs. 180");
        p = details("2", "90", "2");
        shows(p, "2 Items | Rs. 180", "2");
        tap(p, "add_cart");
        assertEquals("Stock not Available", ShadowToast.getTextOfLatestToast());
        shows(details("2", "90", "2"), "2 Items | Rs. 180", "2");
    }

    @Test
    public void anotherStoreAsksAndClearsTheCart() {
        prefs().edit().putString("token", "9200000006").commit();
        // Leaves one item of store 101 in the cart; row 1 is store 102, so its tap asks before
        // switching stores.
        add(details("1", "120", "20"), "1 Item | Rs. 120");
        ViewStoreActivity s = stores("1");
        row(list(s, R.id.view_storex), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default of 1 keeps a missing key from ending the wait early; only an explicit 0
        // counts as cleared.
        await(() -> prefs().getInt("cxcart", 1) == 0);
        assertEquals("102", next(s, ViewSubCategoryActivity.class).getIntent().getStringExtra("s_id"));
        ProductDetailsActivity p = details("1", "120", "20");
        // A fresh screen of store 101 shows quantity 0, so the cleared cart is the one the server
        // reports too.
        assertEquals("0", text(p, R.id.cart_qty));
    }

    @Test
    public void listsLetGoWhenEmptyOrServerDown() {
        released(subcategories("2").findViewById(R.id.view_subcatx));  // the bakery has none
        // cxcart 1 with store_idx 101 makes a tap on another store ask to clear the cart, which
        // sends a request while the server is down.
        prefs().edit().putString("token", "9200000007").putInt("cxcart", 1).putString("store_idx", "101").commit();
        ViewStoreActivity s = stores("1");
        RecyclerView r = list(s, R.id.view_storex);
        // With the server down the clear request fails, yet released must still see the progress
        // dialog closed and the list undimmed.
        ShopServer.down = true;
        row(r, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        released(r);
        // The same holds for a store list and a subcategory grid that load while the server is
        // down; ShopTest brings the server back up after the test.
        released(stores("1").findViewById(R.id.view_storex));
        released(subcategories("1").findViewById(R.id.view_subcatx));
    }

    @Test
    public void updatedLocationIsSavedAndOrdersStoresNearestFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(12.9352);
        at.setLongitude(77.6245);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
        ViewStoreActivity s = stores("1");
        tap(s, "up_locx");
        UpdateLocationActivity u = next(s, UpdateLocationActivity.class);
        // Pressing up_locx saves the last known fix as the strings clat and clng, then
        // UpdateLocationActivity returns to the dashboard.
        assertEquals("12.9352,77.6245", prefs().getString("clat", "") + "," + prefs().getString("clng", ""));
        DashboardActivity d = next(u, DashboardActivity.class);
        row(list(d, R.id.view_catx), 0);
        // The same category now lists its stores in a new order, nearest to the saved point first.
        assertEquals("Green Basket,Night Owl Grocer,Fresh Mart",
                names(list(next(d, ViewStoreActivity.class), R.id.view_storex), R.id.s_name));

        // Without the permission, the screen must request ACCESS_FINE_LOCATION and nothing else.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        u = Robolectric.buildActivity(UpdateLocationActivity.class).setup().get();
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, shadowOf(u).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Opens a category's store list the way the dashboard does, with a fixed vcat.
     */
    static ViewStoreActivity stores(String cat) {
        Intent i = new Intent().putExtra("cat_id", cat).putExtra("vcat", "x");
        return Robolectric.buildActivity(ViewStoreActivity.class, i).setup().get();
    }

    static ViewSubCategoryActivity subcategories(String cat) {
        return Robolectric.buildActivity(ViewSubCategoryActivity.class, new Intent().putExtra("cat_id", cat)).setup().get();
    }

    /**
     * Waits for this exact summary, so a server count that differs ends in a timeout.
     */
    static void add(ProductDetailsActivity p, String cart) {
        tap(p, "add_cart");
        await(() -> cart.equals(text(p, R.id.c_details)));
    }

    /** Waits until the cart summary and the quantity show these (a fresh screen shows only the server's). */
    static void shows(ProductDetailsActivity p, String cart, String qty) {
        await(() -> cart.equals(text(p, R.id.c_details))
                && qty.equals(text(p, R.id.cart_qty)));
    }

    /**
     * Joins one text view from each row in adapter order. The list must have been laid out by
     * list, or findViewHolderForAdapterPosition finds no holder for a row.
     */
    static String names(RecyclerView r, int id) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++)
            b.append(i > 0 ? "," : "").append(((TextView) r.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText());
        return b.toString();
    }

    static void row(RecyclerView r, int i) {
        // performClick returns true only when a listener ran, so a row that ignores taps fails
        // here.
        assertTrue(r.findViewHolderForAdapterPosition(i).itemView.performClick());
    }

    /** Clicks the shown view whose android:onClick names this method. */
    static void tap(Activity a, String method) {
        View v = find(a.getWindow().getDecorView(), method);
        assertNotNull(method, v);
        v.performClick();
    }

    /**
     * Searches the view tree depth-first for a shown view whose listener is the
     * DeclaredOnClickListener that android:onClick installs. It reads that listener's mMethodName
     * by reflection, and returns the first match in layout order, or null.
     */
    static View find(View v, String m) {
        Object l = shadowOf(v).getOnClickListener();
        if (v.isShown() && l != null && l.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && m.equals(ReflectionHelpers.getField(l, "mMethodName"))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), m);
            if (f != null) return f;
        }
        return null;
    }
}
