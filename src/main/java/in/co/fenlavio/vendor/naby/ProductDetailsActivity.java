/*
 * Shows one product's details and lets the user change its cart quantity through the layout-bound
 * handlers add_cart, del_cart and my_cart. onCreate reads p_id, price, store_id and stock from the
 * launching Intent, then calls load_details, which hides the main layout behind a progress bar
 * until the first get_product_details reply arrives. onResume then refreshes the cart summary via
 * set_cart and reloads the details in place via load_details_x. Every request sends the 'token'
 * preference as c_id, and replies are '#'-separated strings whose field 0 is the cart quantity.
 * add_cart and del_cart change the counter before the server answers, roll it back on failure, and
 * adjust the cxcart counter in naby_pref on success; a 'finish' broadcast closes the screen.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends AppCompatActivity {
    /**
     * Intent extras read in onCreate; stock is parsed only when add_cart checks availability, so
     * it must hold an integer string by then, and pricex is sent unchanged as the 'price'
     * parameter.
     */
    String p_id, stock, pricex, store_id;
    TextView  mrp, save, price, p_name, c_desc, c_details, qty,  p_desc, d_time;
    private String  c_id;
    ImageView imageView;
    RatingBar prate;
    LinearLayout ll;
    BroadcastReceiver broadcast_reciever;
    ProgressBar progressBar;
    /**
     * cqty holds the quantity parsed from field 0 of the last details reply.
     */
    int cqty,x;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        c_details = findViewById(R.id.c_details);
        qty = findViewById(R.id.cart_qty);
        prate = findViewById(R.id.pRate);
        // The rating is set to 4 here and nothing in this class changes it afterwards.
        prate.setRating(4);
        cqty=0;
        p_id = getIntent().getStringExtra("p_id");
        pricex = getIntent().getStringExtra("price");
        store_id = getIntent().getStringExtra("store_id");
        stock = getIntent().getStringExtra("stock");
        p_name = findViewById(R.id.p_name);
        c_desc = findViewById(R.id.c_desc);
        p_desc = findViewById(R.id.p_desc);
        price = findViewById(R.id.price);
        mrp = findViewById(R.id.mrp);
        d_time = findViewById(R.id.d_time);
        save = findViewById(R.id.save);
        imageView = findViewById(R.id.p_img);
        progressBar = findViewById(R.id.pbar);
        // onResume also runs right after onCreate, so on first open both load_details and
        // load_details_x request the same details.
        load_details(p_id);
        broadcast_reciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter passed at registration admits only the 'finish' action, so this check
                // matches every delivered broadcast.
                if (intent.getAction().equals("finish")) {
                    finish();
                }
            }
        };
        // Registered here and unregistered in onDestroy, so any 'finish' broadcast sent while this
        // activity exists closes it.
        registerReceiver(broadcast_reciever, new IntentFilter("finish"));
    }
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets super.onDestroy still run.
        try {
            unregisterReceiver(broadcast_reciever);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example back from CartActivity, so the summary
        // and counter reflect cart changes made elsewhere.
        set_cart();
        load_details_x(p_id);
    }
    private void set_cart(){
        SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
        // c_id is re-read from the 'token' preference before each request, so a token saved after
        // this activity started is still used.
        c_id=prefs.getString("token", "");
        StringRequest sr = new  StringRequest(Request.Method.POST, "https://manage.shop.example/shop_capi/get_cart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply needs at least four '#'-separated fields; field 3 is the cart summary,
                // where '0' leaves c_details as it is and any other text replaces it.
                String[] rsplit = response.split("#");
                if(rsplit[3].trim().equals("0")){
                    x = 0;
                }else{
                    x = 1;
                    c_details.setText(rsplit[3]);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProductDetailsActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("c_id", c_id);
                return params;
            }
        };
        AppQueue.get(ProductDetailsActivity.this).add(sr);
    }
    private void load_details(final String p_id){
        // The detail layout stays hidden until one of the two listeners below shows it again and
        // hides the progress bar.
        findViewById(R.id.main).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=prefs.getString("token", "");
        // p_id and c_id become path segments, e.g. p_id '17' with token 'abc' ends the path in
        // get_product_details/17/abc.
        String url = "https://manage.shop.example/shop_capi/get_product_details/"+p_id+"/"+c_id;
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String[] rsplit = response.split("#");
                // Field 0 is the cart quantity for this product and must parse as an integer.
                cqty = Integer.parseInt(rsplit[0]);
                // Only a positive quantity swaps the 'cart_table' view for 'cart_table1' with the
                // counter; zero leaves both views as they are.
                if(cqty > 0){
                    findViewById(R.id.cart_table1).setVisibility(View.VISIBLE);
                    findViewById(R.id.cart_table).setVisibility(View.GONE);
                    qty.setText(String.valueOf(cqty));
                }
                try {
                    // Field 1 is a JSON object whose 'pDetails' array holds the product; every
                    // element writes to the same views, so with several elements the last one
                    // wins.
                    JSONObject j = new JSONObject(rsplit[1]);
                    JSONArray m_jArry = j.getJSONArray("pDetails");
                    for(int i=0;i<m_jArry.length();i++){
                        JSONObject nj = m_jArry.getJSONObject(i);
                        p_name.setText(nj.getString("p_name"));
                        c_desc.setText(nj.getString("p_name") + " " +nj.getString("sunit") + " "+nj.getString("unit"));
                        p_desc.setText(nj.getString("p_desc"));
                        price.setText("Rs. " + nj.getString("aprice"));
                        mrp.setText("Rs. "+ nj.getString("mrp"));
                        // OR-ing keeps the existing paint flags and adds the strike-through, so
                        // the MRP appears crossed out beside the actual price.
                        mrp.setPaintFlags(mrp.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                        d_time.setText("Delivered within " + nj.getString("dtime"));
                        // 'saving' must be an integer string: e.g. '12' shows '12 % OFF', while
                        // '0' or a negative value hides the badge, and nothing here shows it again
                        // on later reloads.
                        if(Integer.parseInt(nj.getString("saving")) > 0){
                            save.setText(nj.getString("saving") + " % OFF");
                        }else{
                            save.setVisibility(View.GONE);
                        }
                        // Center-crops the image, caches it on disk, and shows R.drawable.demo
                        // both while loading and on failure.
                        RequestOptions options = new RequestOptions();
                        options.centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.demo)
                                .error(R.drawable.demo);
                        Glide.with(ProductDetailsActivity.this).load(nj.getString("img_url")).apply(options).into(imageView);
                    }

                } catch (JSONException e) {
                    // A missing or malformed field stops the remaining view updates, but the
                    // layout is still shown after the catch.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                }
                findViewById(R.id.main).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.main).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
        AppQueue.get(this).add(sr);
    }
    /**
     * Parses the reply the same way as load_details but never hides the layout or shows the
     * progress bar, so it can refresh in place after cart changes and on resume; it loads the
     * image with Picasso, and a JSON error is only logged.
     */
    private void load_details_x(String p_id){
        SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=prefs.getString("token", "");
        String url = "https://manage.shop.example/shop_capi/get_product_details/"+p_id+"/"+c_id;
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String[] rsplit = response.split("#");
                cqty = Integer.parseInt(rsplit[0]);
                // A quantity of 0 does not switch back to 'cart_table'; del_cart makes that switch
                // itself before sending.
                if(cqty > 0){
                    findViewById(R.id.cart_table1).setVisibility(View.VISIBLE);
                    findViewById(R.id.cart_table).setVisibility(View.GONE);
                    qty.setText(String.valueOf(cqty));
                }
                try {
                    JSONObject j = new JSONObject(rsplit[1]);
                    JSONArray m_jArry = j.getJSONArray("pDetails");
                    for(int i=0;i<m_jArry.length();i++){
                        JSONObject nj = m_jArry.getJSONObject(i);
                        p_name.setText(nj.getString("p_name"));
                        c_desc.setText(nj.getString("p_name") + " " +nj.getString("sunit") + " "+nj.getString("unit"));
                        p_desc.setText(nj.getString("p_desc"));
                        price.setText("Rs. " + nj.getString("aprice"));
                        mrp.setText("Rs. "+ nj.getString("mrp"));
                        mrp.setPaintFlags(mrp.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                        d_time.setText("Delivered within " + nj.getString("dtime"));
                        if(Integer.parseInt(nj.getString("saving")) > 0){
                            save.setText(nj.getString("saving") + " % OFF");
                        }else{
                            save.setVisibility(View.GONE);
                        }
                        Picasso.with(ProductDetailsActivity.this).load(nj.getString("img_url")).placeholder(R.drawable.demo).error(R.drawable.demo).into(imageView);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the layout and hides the progress bar even though this method never
                // changed them, which also reveals the screen if load_details is still pending.
                findViewById(R.id.main).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
        // Sent through the app's RequestQueue.
        AppQueue.get(this).add(sr);
    }
    /**
     * Button handler bound from the layout: computes the next quantity from the shown counter,
     * enforces a cap of 5 and the stock extra, shows the new value before the server answers, and
     * reverts it on a '0' reply or a network error.
     */
    public void add_cart (View view){
        // A new random UUID is generated for each tap and sent as the 'checksum' parameter.
        final String ran = UUID.randomUUID().toString();
        // The counter text must be an integer; e.g. a counter of 4 gives pqty 5, which passes the
        // cap, while 5 gives 6 and only shows the limit toast.
        int pqty = Integer.parseInt(qty.getText().toString())+1;
        if(pqty > 5){
            Toast.makeText(this, "Maximum cart limit is 5" , Toast.LENGTH_LONG).show();
        }else {
            // With stock '3' and a counter of 3, pqty 4 exceeds the stock, so only the 'Stock not
            // Available' toast is shown.
            if(Integer.parseInt(stock)>=pqty) {
                qty.setText(String.valueOf(pqty));
                if (pqty > 0) {
                    findViewById(R.id.cart_table1).setVisibility(View.VISIBLE);
                    findViewById(R.id.cart_table).setVisibility(View.GONE);
                }
                // Dims the layout and shows a modal spinner until a listener restores alpha 1.0
                // and dismisses the dialog.
                findViewById(R.id.main).setAlpha(0.5f);
                final ProgressDialog progressDialog = new ProgressDialog(this,
                        R.style.MyTheme);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
                c_id=prefs.getString("token", "");
                StringRequest sr = new StringRequest(Request.Method.POST, "https://manage.shop.example/shop_capi/add_cart", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response.trim().equals("0")){
                            findViewById(R.id.main).setAlpha(1.0f);
                            progressDialog.dismiss();
                            // pqty is never reassigned, so the listener can capture it and restore
                            // the previous count, e.g. 5 back to 4.
                            qty.setText(String.valueOf(pqty - 1));
                            Toast.makeText(ProductDetailsActivity.this, "Not Accepting Order right now! Please Try Again", Toast.LENGTH_LONG).show();
                        }else{
                            x = 1;
                            // Any reply other than '0' counts as success and is shown as the cart
                            // summary text.
                            c_details.setText(response);
                            findViewById(R.id.main).setAlpha(1.0f);
                            SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
                            // cxcart goes up by one for each accepted add, and cxcart_s records
                            // this store; the floor at 1 covers a stored negative value, e.g. -3 +
                            // 1 = -2 becomes 1.
                            int cxcount = prefs.getInt("cxcart", 0);
                            cxcount =cxcount + 1;
                            if (cxcount < 1){
                                cxcount = 1;
                            }
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("cxcart", cxcount);
                            editor.putString("cxcart_s", store_id);
                            // commit writes synchronously, so the preferences are saved before
                            // load_details_x is queued.
                            editor.commit();
                            // Reloading replaces the optimistic counter with the quantity the
                            // server reports.
                            load_details_x(p_id);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.main).setAlpha(1.0f);
                        progressDialog.dismiss();
                        qty.setText(String.valueOf(pqty - 1));
                        Toast.makeText(ProductDetailsActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("p_id", p_id);
                        // Each request changes the cart by one unit; the counter value itself is
                        // never sent.
                        params.put("qty", "1");
                        params.put("price", pricex);
                        params.put("c_id", c_id);
                        params.put("v_id", store_id);
                        params.put("checksum", ran);
                        return params;
                    }
                };
                AppQueue.get(this).add(sr);
            }else{
                Toast.makeText(this, "Stock not Available" , Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Mirrors add_cart: decrements the shown counter with no lower bound or stock check, swaps
     * back to 'cart_table' once it drops below 1, and adds the 1 back on a '0' reply or a network
     * error.
     */
    public void del_cart (View view){
        final String ran = UUID.randomUUID().toString();
        int pqty = Integer.parseInt(qty.getText().toString())-1;
            qty.setText(String.valueOf(pqty));
            if(pqty < 1){
                findViewById(R.id.cart_table).setVisibility(View.VISIBLE);
                findViewById(R.id.cart_table1).setVisibility(View.GONE);
            }
        findViewById(R.id.main).setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
        c_id=prefs.getString("token", "");
        StringRequest sr = new StringRequest(Request.Method.POST, "https://manage.shop.example/shop_capi/del_cart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("0")){
                    findViewById(R.id.main).setAlpha(1.0f);
                    progressDialog.dismiss();
                    qty.setText(String.valueOf(pqty + 1));
                    Toast.makeText(ProductDetailsActivity.this, "Not Accepting Order right now! Please Try Again", Toast.LENGTH_LONG).show();
                }else{
                    x = 1;
                    c_details.setText(response);
                    SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    // cxcart drops by one with a floor of 0, and reaching 0 also clears cxcart_s;
                    // e.g. 1 - 1 = 0 clears the store, while 2 - 1 = 1 keeps it.
                    int cxcount = prefs.getInt("cxcart", 0);
                    cxcount =cxcount - 1;
                    if (cxcount < 0){
                        cxcount = 0;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("cxcart", cxcount);
                    if (cxcount < 1) {
                        editor.putString("cxcart_s", "");
                    }
                    editor.commit();
                    findViewById(R.id.main).setAlpha(1.0f);
                    load_details_x(p_id);
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.main).setAlpha(1.0f);
                progressDialog.dismiss();
                qty.setText(String.valueOf(pqty + 1));
                Toast.makeText(ProductDetailsActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("p_id", p_id);
                params.put("qty", "1");
                params.put("price", pricex);
                params.put("c_id", c_id);
                params.put("v_id", store_id);
                params.put("checksum", ran);
                return params;
            }
        };
        AppQueue.get(this).add(sr);
    }
    /**
     * Opens CartActivity for this store_id, passing 'direct' as 'no'.
     */
    public void my_cart(View view){
        final Intent i = new Intent(getApplicationContext(), CartActivity.class);
        i.putExtra("s_id", store_id);
        i.putExtra("direct", "no");
        startActivity(i);
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Applied after super.onBackPressed so the exit uses the right-slide animation, matching
        // the left-slide one set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
