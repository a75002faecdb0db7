/*
 * Shows the customer's cart for one vendor (s_id), lets them change quantities, pick a delivery
 * slot and place the order. onCreate loads the item list with load_cart, and onResume refreshes
 * the totals with set_cart. add_cart and del_cart change a line and then call get_total to
 * redisplay the totals. Everything is shared through the "naby_pref" preferences: the token,
 * address, coordinates and delivery_type, the cart counter cxcart and its vendor cxcart_s, the
 * cached totals ctotal/cdfee/cgtotal, and cptime. Server replies are '#'-separated strings, and a
 * bare "0" means the request was refused. Ordering takes two steps: confirm_order reveals the
 * porder button, whose click runs place_order.
 */
package in.co.fenlavio.vendor.naby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Items parsed from the get_cartX reply; load_cart appends to this list and hands it to
     * CartAdapter.
     */
    private List<cartItem> listItems;

    ImageView img;
    TextView c_details,item_total,d_fee,grand_total,s_addx;
    Button pOrder;
    /**
     * Set to 1 once the cart details text has been filled from a server reply, and to 0 when
     * set_cart reports no details.
     */
    int x;
    /**
     * These fields hold the values read from preferences just before a request is built; the
     * getParams overrides read them when Volley builds the body.
     */
    public String c_id,c_add,s_id,direct,c_lat,c_lng,delivery_type;

    RadioButton ed,td;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        x=0;

        Intent in=getIntent();
        s_id=in.getStringExtra("s_id");
        // Decides what back does: "yes" goes to DashboardActivity and anything else uses the
        // normal back stack.
        direct=in.getStringExtra("direct");

        img = findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ios = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(ios);
                finish();
            }
        });

        ed=findViewById(R.id.ed);
        td=findViewById(R.id.td);

        Calendar rightNow = Calendar.getInstance();
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs 0–23, so from 20:00 onward express delivery is hidden. Tomorrow is then
        // stored as the delivery type and checked.
        if (currentHour>19)
        {
            ed.setVisibility(View.GONE);
            SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
            SharedPreferences.Editor cpEdit = cps.edit();
            cpEdit.putString("delivery_type","Tomorrow");
            cpEdit.commit();
            td.setChecked(true);
            ed.setChecked(false);
        }

        s_addx=findViewById(R.id.s_addx);
        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        String l1=cps.getString("c_address","");
        s_addx.setText(l1);

        // Slot labels come from the stored dlv_time and tm_dlv_time strings; an unset value leaves
        // the parentheses empty.
        String ed_dlv_time=cps.getString("dlv_time","");
        ed.setText("Express Delivery (*** "+ed_dlv_time+")");
        td.setText("Tomorrow Delivery (*** "+cps.getString("tm_dlv_time","")+")");

        c_details = findViewById(R.id.c_details);
        item_total = findViewById(R.id.item_total);
        d_fee = findViewById(R.id.d_fee);
        grand_total = findViewById(R.id.grand_total);


        recyclerView=findViewById(R.id.view_prdC);
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The list must exist before load_cart runs, because its reply handler adds items to it.
        listItems=new ArrayList<>();
        load_cart();

        pOrder = findViewById(R.id.porder);
        pOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                place_order();
            }
        });

    }


    /**
     * Posts the order using values read from preferences at click time. On any reply other than
     * "0", the part before the first '#' is the order id, which is passed to PlaceOrderActivity.
     * The cart state in preferences is then reset and this screen finishes.
     */
    private void place_order() {

        // A fresh random UUID per call, sent as the checksum field.
        final String cu= UUID.randomUUID().toString();

        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=cps.getString("token","");
        c_add=cps.getString("c_address","");
        c_lat=cps.getString("clat","");
        c_lng=cps.getString("clng","");
        String alt_phone=cps.getString("alt_phone","");
        // Empty unless express_delivery, tomorrow_delivery or the after-20:00 branch in onCreate
        // has stored a choice.
        delivery_type=cps.getString("delivery_type","");

        // cptime is stored five seconds ahead of now, in epoch seconds; for example, 1000000
        // seconds becomes "1000005".
        Long tsLong = System.currentTimeMillis()/1000 + 5;
        SharedPreferences.Editor cpEdit = cps.edit();
        cpEdit.putString("cptime",tsLong.toString());
        cpEdit.commit();

        // Dimming the list plus the progress dialog marks the request in flight; every reply path
        // restores alpha 1.0 and dismisses the dialog.
        recyclerView.setAlpha(0.5f);
        final ProgressDialog mprogress = new ProgressDialog(this,R.style.MyTheme);
        mprogress.setIndeterminate(true);
        mprogress.show();

        String url ="https://manage.shop.example/shop_capi/place_order";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.trim().equals("0")){
                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();
                    Toast.makeText(CartActivity.this,"Not Placing Order right now! Try again", Toast.LENGTH_LONG).show();
                }else{
                    // Only res[0] is used; a reply such as "123#..." opens PlaceOrderActivity with
                    // order_id "123".
                    String[] res=response.split("#");
                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();
                    Intent kk = new Intent (getApplicationContext(), PlaceOrderActivity.class);
                    kk.putExtra("order_id",res[0]);
                    kk.putExtra("d_status","Order Placed");
                    startActivity(kk);

                    SharedPreferences ps = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    SharedPreferences.Editor patEdit = ps.edit();
                    // Clears the chosen slot and empties the cart counter and its vendor, so the
                    // next cart starts without a stale delivery type or count.
                    patEdit.remove("delivery_type");
                    patEdit.putInt("cxcart",0);
                    patEdit.putString("cxcart_s","");
                    patEdit.commit();

                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                recyclerView.setAlpha(1.0f);
                mprogress.dismiss();
                Toast.makeText(CartActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map <String,String> map=new HashMap<>();
                map.put("c_id", c_id);
                map.put("v_id", s_id);
                map.put("s_address", c_add);
                map.put("c_lat", c_lat);
                map.put("c_lng", c_lng);
                map.put("delivery_type", delivery_type);
                map.put("alt_phone", alt_phone);
                map.put("checksum", cu);
                return map;
            }
        };

        RequestQueue requestQueue= AppQueue.get(this);
        requestQueue.add(stringRequest);

    }


    //ADDING TO CART
    public void add_cart(final String q) {


        // add_cart and del_cart take q as "qty#p_id#price"; for example, "2#15#40" sends qty 2,
        // p_id 15 and price 40.
        final String cu= UUID.randomUUID().toString();

        recyclerView.setAlpha(0.5f);
        final ProgressDialog mprogress = new ProgressDialog(this,R.style.MyTheme);
        mprogress.setIndeterminate(true);
        mprogress.show();

        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=cps.getString("token","");

        String[] values=q.split("#");

        String url ="https://manage.shop.example/shop_capi/add_cart";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.trim().equals("0")){
                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();
                    Toast.makeText(CartActivity.this,"Not Accepting Order right now!", Toast.LENGTH_LONG).show();
                }else{
                    // A non-"0" reply is the new cart description. The totals are then fetched
                    // separately by get_total, not taken from this reply.
                    x=1;
                    c_details.setText(response);
                    get_total();

                    SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    int cxcart= cps.getInt("cxcart",0);
                    cxcart = cxcart + 1;
                    // Increments the stored count by one and keeps it at least 1. It also records
                    // this vendor as the one owning the cart, so a count of 0 becomes 1 with
                    // cxcart_s set to s_id.
                    if (cxcart < 1)
                    {cxcart = 1;}

                    SharedPreferences.Editor cpEdit = cps.edit();
                    cpEdit.putInt("cxcart",cxcart);
                    cpEdit.putString("cxcart_s",s_id);
                    cpEdit.commit();

                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                recyclerView.setAlpha(1.0f);
                mprogress.dismiss();
                Toast.makeText(CartActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map <String,String> map=new HashMap<>();
                map.put("p_id", values[1]);
                map.put("qty", values[0]);
                map.put("price", values[2]);
                map.put("c_id", c_id);
                map.put("v_id", s_id);
                map.put("checksum", cu);
                return map;
            }
        };

        RequestQueue requestQueue= AppQueue.get(this);
        requestQueue.add(stringRequest);

    }


    //DELETING FROM CART
    public void del_cart(final String q) {


        // Same request shape and "qty#p_id#price" input as add_cart, posted to del_cart instead.
        final String cu= UUID.randomUUID().toString();

        recyclerView.setAlpha(0.5f);
        final ProgressDialog mprogress = new ProgressDialog(this,R.style.MyTheme);
        mprogress.setIndeterminate(true);
        mprogress.show();

        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=cps.getString("token","");

        String[] values=q.split("#");

        String url ="https://manage.shop.example/shop_capi/del_cart";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.trim().equals("0")){
                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();
                    Toast.makeText(CartActivity.this,"Network Issue! Please Try Again", Toast.LENGTH_LONG).show();
                }else{
                    x=1;
                    c_details.setText(response);
                    get_total();

                    SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    int cxcart= cps.getInt("cxcart",0);
                    // Decrements but never below 0; for example, 1 becomes 0 and -1 would also
                    // become 0.
                    cxcart = cxcart - 1;
                    if (cxcart < 0)
                    {cxcart = 0;}

                    SharedPreferences.Editor cpEdit = cps.edit();
                    cpEdit.putInt("cxcart",cxcart);
                    // Once the count reaches 0, the owning vendor is cleared too, so cxcart and
                    // cxcart_s empty together.
                    if(cxcart<1){
                        cpEdit.putString("cxcart_s","");
                    }
                    cpEdit.commit();

                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                recyclerView.setAlpha(1.0f);
                mprogress.dismiss();
                Toast.makeText(CartActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map <String,String> map=new HashMap<>();
                map.put("p_id", values[1]);
                map.put("qty", values[0]);
                map.put("price", values[2]);
                map.put("c_id", c_id);
                map.put("v_id", s_id);
                map.put("checksum", cu);
                return map;
            }
        };

        RequestQueue requestQueue= AppQueue.get(this);
        requestQueue.add(stringRequest);

    }


    //LOAD CART
    private void load_cart() {

        recyclerView.setAlpha(0.5f);
        final ProgressDialog mprogress = new ProgressDialog(this,R.style.MyTheme);
        mprogress.setIndeterminate(true);
        mprogress.show();

        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        String token= cps.getString("token","");

        // The vendor id and token travel in the path, in that order; nothing is sent in a body.
        String url = "https://manage.shop.example/shop_capi/get_cartX/"+s_id+"/"+token;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Expected reply is "count#itemTotal#fee#grandTotal#json", where the last part is
                // a JSON object with a "Cart" array.
                String values[]=response.split("#");

                try {

                    // A positive count fills the totals and caches them in preferences. A count of
                    // 0 or less instead hides the mx view and shows the hmx view.
                    if ((Integer.parseInt(values[0]))>0){
                        item_total.setText(values[1]);
                        d_fee.setText(values[2]);
                        grand_total.setText(values[3]);

                        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
                        SharedPreferences.Editor cpEdit = cps.edit();
                        cpEdit.putString("ctotal",values[1]);
                        cpEdit.putString("cdfee",values[2]);
                        cpEdit.putString("cgtotal",values[3]);
                        cpEdit.commit();


                        JSONObject jsonObject=new JSONObject(values[4]);

                        JSONArray array=jsonObject.getJSONArray("Cart");
                        for (int i=0; i<array.length();i++){
                            JSONObject jsonObject1=array.getJSONObject(i);

                            // Each array entry must have cdesc, qty, total, amount and p_id, all
                            // read as strings; a missing key throws a JSONException, which goes to
                            // the catch below.
                            cartItem item = new cartItem(
                                    jsonObject1.getString("cdesc"),
                                    jsonObject1.getString("qty"),
                                    jsonObject1.getString("total"),
                                    jsonObject1.getString("amount"),
                                    jsonObject1.getString("p_id")
                            );

                            listItems.add(item);

                            adapter = new CartAdapter(listItems, CartActivity.this);
                            recyclerView.setAdapter(adapter);

                            recyclerView.setAlpha(1.0f);
                            mprogress.dismiss();
                        }
                    }else {
                        mprogress.dismiss();
                        findViewById(R.id.mx).setVisibility(View.GONE);
                        findViewById(R.id.hmx).setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    // On malformed JSON, only the dim and the dialog are undone; items parsed
                    // before the failure stay in listItems.
                    e.printStackTrace();
                    recyclerView.setAlpha(1.0f);
                    mprogress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                recyclerView.setAlpha(1.0f);
                mprogress.dismiss();
                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();

            }
        });

        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(request);

    }


    //CART TOTAL
    private void get_total() {


        // Posts only the token and expects "itemTotal#fee#grandTotal"; "0" shows the network error
        // toast and changes nothing.
        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=cps.getString("token","");

        String url ="https://manage.shop.example/shop_capi/cart_total";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.trim().equals("0")){
                    Toast.makeText(CartActivity.this,R.string.network_error, Toast.LENGTH_LONG).show();
                }else{

                    String[] cno=response.split("#");

                    item_total.setText(cno[0]);
                    d_fee.setText(cno[1]);
                    grand_total.setText(cno[2]);

                    // Unlike place_order, cptime here is the current epoch second with no offset.
                    Long tsLong = System.currentTimeMillis()/1000;

                    SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    SharedPreferences.Editor cpEdit = cps.edit();
                    cpEdit.putString("ctotal",cno[0]);
                    cpEdit.putString("cdfee",cno[1]);
                    cpEdit.putString("cgtotal",cno[2]);
                    cpEdit.putString("cptime",tsLong.toString());
                    cpEdit.commit();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(CartActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map <String,String> map=new HashMap<>();
                map.put("c_id", c_id);
                return map;
            }
        };

        RequestQueue requestQueue= AppQueue.get(this);
        requestQueue.add(stringRequest);

    }


    @Override
    public void onBackPressed() {

        // direct comes from the launching intent; when it is "yes", back opens the dashboard
        // instead of returning to the previous screen.
        if (direct.equals("yes"))
        {
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first, so the totals are re-fetched
        // after onCreate's load_cart as well.
        set_cart();
    }


    private void set_cart() {


        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=cps.getString("token","");

        String url ="https://manage.shop.example/shop_capi/get_cart";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Expected reply is "itemTotal#fee#grandTotal#details". The first three parts
                // refresh the views and the cached totals, and a details part of "0" leaves
                // c_details unchanged.
                String[] cno=response.split("#");

                item_total.setText(cno[0]);
                d_fee.setText(cno[1]);
                grand_total.setText(cno[2]);

                SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
                SharedPreferences.Editor cpEdit = cps.edit();
                cpEdit.putString("ctotal",cno[0]);
                cpEdit.putString("cdfee",cno[1]);
                cpEdit.putString("cgtotal",cno[2]);
                cpEdit.commit();

                if (cno[3].trim().equals("0")){
                    x=0;
                }else{
                    x=1;
                    c_details.setText(cno[3]);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(CartActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map <String,String> map=new HashMap<>();
                map.put("c_id", c_id);
                return map;
            }
        };

        RequestQueue requestQueue= AppQueue.get(this);
        requestQueue.add(stringRequest);

    }

    /**
     * The first confirmation step: OK hides corder and shows porder, and only porder's click calls
     * place_order. Cancel closes the dialog without changing anything.
     */
    public void confirm_order(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
        builder.setTitle("Please Confirm Order Placement?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                findViewById(R.id.corder).setVisibility(View.GONE);
                findViewById(R.id.porder).setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Stores Express as the slot that place_order will send, and checks its radio button.
     */
    public void express_delivery(View view) {
        SharedPreferences ps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        SharedPreferences.Editor patEdit = ps.edit();
        patEdit.putString("delivery_type","Express");
        patEdit.commit();
        ed.setChecked(true);
    }

    /**
     * Stores Tomorrow as the slot that place_order will send, and checks its radio button.
     */
    public void tomorrow_delivery(View view) {
        SharedPreferences ps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        SharedPreferences.Editor patEdit = ps.edit();
        patEdit.putString("delivery_type","Tomorrow");
        patEdit.commit();
        td.setChecked(true);
    }

    public void go_shopping(View view) {
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    public void update_sadd(View view) {
        // Request code 13 ties this launch to the branch in onActivityResult that shows the
        // returned address.
        startActivityForResult(new Intent(this, ShippingLocationActivity.class),13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 13 updates the label; the returned "s_adressX" text
        // is displayed but not written to preferences here.
        if(requestCode==13 && resultCode==RESULT_OK){
            String ret=data.getStringExtra("s_adressX");
            s_addx.setText(ret);
        }
    }

}
