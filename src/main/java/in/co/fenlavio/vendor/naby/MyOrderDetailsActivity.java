/*
 * Shows one past order: the header fields and totals come from the launching Intent's extras, and
 * the item lines are fetched from the server by load_order_details and shown through
 * MyOrderDetailsAdapter. The delivery status in d_status and the placement time in ptime decide
 * which extra controls appear: the cancel button, the invoice and rating controls, or the
 * delivery-person panel with a dial button. cancel_order, call_dlvx, invoice and getRating have
 * the public View-parameter signature Android uses for layout onClick handlers, and nothing in
 * this class calls them. Every field is filled once in onCreate, and the handlers only read it.
 */
package in.co.fenlavio.vendor.naby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailsActivity extends AppCompatActivity {
    /**
     * Values copied from the Intent extras. ptime must hold whole seconds since the epoch and
     * d_status must be non-null, because onCreate parses and compares them without a check.
     */
    String order_id,ord_time, total,sadd,gtotal,dfee,ptime,dlv_time,d_id,d_name,d_phone,d_status;
    /**
     * Views for those values. d_statusx is looked up only when the status calls for the delivery
     * panel.
     */
    TextView oxid,s_address, totalx,ord_timex,dfeex,gtotalx,d_statusx;

    TextView xyz;
    ImageView img;
    RatingBar ratingBar;
    //Recycler View
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Item rows parsed from the server response. The adapter is given this same list object.
     */
    private List<Orders_list> listItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        img = findViewById(R.id.back);
        // The back arrow always opens DashboardActivity and finishes this screen, whichever screen
        // launched it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
                finish();
            }
        });

        ratingBar = findViewById(R.id.rating);
        // Any rating change hides the bar and shows a thank-you toast, whether the user or code
        // made it. The rating value is not used in this listener.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setVisibility(View.GONE);
                Toast.makeText(MyOrderDetailsActivity.this, "Thank you for your Rating", Toast.LENGTH_LONG).show();

            }
        });
        //Getting values from previous activity
        order_id = getIntent().getStringExtra("order_id");
        total = getIntent().getStringExtra("total");
        dfee = getIntent().getStringExtra("dfee");
        gtotal = getIntent().getStringExtra("gtotal");
        sadd = getIntent().getStringExtra("s_add");
        ptime = getIntent().getStringExtra("ptime");
        d_status = getIntent().getStringExtra("d_status");
        d_id = getIntent().getStringExtra("d_id");
        d_name = getIntent().getStringExtra("d_name");
        d_phone = getIntent().getStringExtra("d_phone");
        ord_time = getIntent().getStringExtra("ord_time");
        dlv_time = getIntent().getStringExtra("dlv_time");


        oxid = findViewById(R.id.oxid);
        oxid.setText("Order ID ."+order_id);
        ord_timex = findViewById(R.id.ord_time);
        ord_timex.setText("Ordered on ."+ord_time);
        xyz = findViewById(R.id.xyz);

        s_address = findViewById(R.id.s_add);
        totalx = findViewById(R.id.total);
        dfeex = findViewById(R.id.dfee);
        gtotalx = findViewById(R.id.gtotal);

        // Amounts and address are shown exactly as the strings received, with no formatting or
        // arithmetic.
        s_address.setText(sadd);
        totalx.setText(total);
        dfeex.setText(dfee);
        gtotalx.setText(gtotal);

        //recycler view
        //Initializing Views
        recyclerView = findViewById(R.id.order_details);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        listItems = new ArrayList<>();

        // Cancelling is only offered within 300 seconds of placing the order
        long t = (System.currentTimeMillis()/1000);
        // t and p must share the unit of seconds. For example, with an order placed at 1000 and
        // the screen opened at 1301, the difference is 301 > 300, so the cancel button is hidden;
        // at 1300 the difference is exactly 300 and the button stays.
        long p = Long.parseLong(ptime);
        if((t-p) > 300) {
            findViewById(R.id.cancel_order).setVisibility(View.GONE);
        }
        // A cancelled order never offers cancelling, whatever its age. This comparison and the
        // ones below are exact and case-sensitive.
        if(d_status.equals("Cancelled")) {
            findViewById(R.id.cancel_order).setVisibility(View.GONE);
        }
        // Delivered orders put the status text in xyz and reveal the invoice and rating controls.
        // The cancel button is left to the time rule above.
        if(d_status.equals("Delivered")) {
            xyz.setText(d_status);
            findViewById(R.id.invoice).setVisibility(View.VISIBLE);
            findViewById(R.id.rating).setVisibility(View.VISIBLE);
        }
        // The request is asynchronous, so the status checks below run before any item row arrives.
        load_order_details();

        // "Out for Delivery" and "Can not Reach Customer" take identical steps: status text,
        // delivery panel, and the dial button labelled with the delivery person's name after a
        // leading space.
        if(d_status.equals("Out for Delivery")) {
            d_statusx = findViewById(R.id.d_status);
            d_statusx.setText(d_status);
            findViewById(R.id.dlvx).setVisibility(View.VISIBLE);
            Button b = findViewById(R.id.call_d);
            b.setText(" "+d_name);

        }

        if(d_status.equals("Can not Reach Customer")) {
            d_statusx = findViewById(R.id.d_status);
            d_statusx.setText(d_status);
            findViewById(R.id.dlvx).setVisibility(View.VISIBLE);
            Button b = findViewById(R.id.call_d);
            b.setText(" "+d_name);

        }


    }

    /**
     * Dims the list and shows a progress dialog, then GETs the order's item lines from a path
     * built from the stored token and order_id. Volley delivers the reply later on the main
     * thread, and every callback path dismisses the dialog.
     */
    private void load_order_details() {
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        SharedPreferences pref1 = getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
        // OtpActivity stores the entered mobile number under this key in the same preferences
        // file. The value is empty if nothing was stored.
        String token = pref1.getString("token", "");
        String SERVER_ORDER_DETAILS = "https://manage.shop.example/capi/my_order_details/"+token+"/"+order_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, SERVER_ORDER_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body of exactly "0", untrimmed, means there are no details. Only the
                        // dialog is dismissed, and the list is left as it was.
                        if(response.equals("0")) {
                            progressDialog.dismiss();
                        }
                        else
                        {

                            try {
                                // Expects an object whose "Order_Details" array holds objects with
                                // img_url, p_name, p_price, p_qty and p_total. A missing key
                                // throws JSONException into the catch, and rows already added are
                                // kept.
                                JSONObject obj = new JSONObject(response);
                                JSONArray dataArary = obj.getJSONArray("Order_Details");
                                for (int i = 0; i < dataArary.length(); i++) {
                                    JSONObject dataobj = dataArary.getJSONObject(i);
                                    Orders_list temp = new Orders_list(dataobj.getString("img_url"), dataobj.getString("p_name"), dataobj.getString("p_price"), dataobj.getString("p_qty"), dataobj.getString("p_total"));

                                    listItems.add(temp);

                                    adapter = new MyOrderDetailsAdapter(listItems, getApplicationContext());
                                    recyclerView.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                            }
                            // Runs after both a successful parse and a JSONException, restoring
                            // full opacity.
                            recyclerView.setAlpha(1.0f);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures restore the list and show the same message as a parse
                // failure.
                recyclerView.setAlpha(1.0f);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();

            }
        });
        //Using the app's request queue
        RequestQueue requestQueue = AppQueue.get(this);
        // Adding the request starts it, and this method returns at once.
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Unlike the back arrow, the system back button returns to whatever screen is below.
        super.onBackPressed();
    }

    /**
     * Asks for confirmation first. OK hands order_id to CancelOrderActivity and finishes this
     * screen, and Cancel only closes the dialog.
     */
    public void cancel_order(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("Are you Sure Cancel this Order??");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), CancelOrderActivity.class);
                intent.putExtra("order_id", order_id);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Opens the dialer with d_phone filled in. ACTION_DIAL places no call by itself; the user
     * still presses call.
     */
    public void call_dlvx(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + d_phone));
        startActivity(intent);
    }

    /**
     * Opens WebActivity with "wb" set to "invoice" plus the order id. What it loads is decided by
     * WebActivity.
     */
    public void invoice(View view) {

        Intent i = new Intent(getApplicationContext(), WebActivity.class);
        i.putExtra("wb","invoice");
        i.putExtra("order_id",order_id);
        startActivity(i);

        }
    /**
     * Only shows the current rating as text, for example "4.0" for four stars.
     */
    public void getRating(View view) {
        Toast.makeText(this, Float.toString(ratingBar.getRating()), Toast.LENGTH_LONG).show();
    }
}
