/*
 * A confirmation screen shown after an order is placed. The order id and status come from Intent
 * extras, and the address and amounts come from the "naby_pref" preferences. Item lines are
 * fetched by load_order_details with the same request and parsing as MyOrderDetailsActivity. The
 * cancel button is offered only within 300 seconds of the stored placement time and never for
 * cancelled orders. The system back button does nothing here, so the screen is left through the
 * my-orders button or by confirming a cancel.
 */
package in.co.fenlavio.vendor.naby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class PlaceOrderActivity extends AppCompatActivity {
    /**
     * Header values. ptime comes from preferences and d_status from the Intent, and both are used
     * in onCreate without a null or format check.
     */
    String order_id, total,sadd,gtotal,dfee,ptime,invoice_id, d_status;
    TextView oxid,s_address, totalx,dfeex,gtotalx;
    Button my_orders;
    //Recycler View
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Item rows from the server. The adapter holds this same list.
     */
    private List<Orders_list> listItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        order_id = getIntent().getStringExtra("order_id");
        invoice_id = getIntent().getStringExtra("invoice_id");
        my_orders = findViewById(R.id.v_order);

        // Address and amounts come from preferences, not the Intent, so they must be written
        // before this screen opens. cptime must hold a whole number of seconds, because it is
        // parsed below.
        SharedPreferences pref = getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
        order_id = getIntent().getStringExtra("order_id");
        sadd = pref.getString("c_address", "");
        total = pref.getString("ctotal", "");
        dfee = pref.getString("cdfee", "");
        gtotal = pref.getString("cgtotal", "");
        ptime = pref.getString("cptime", "");
        d_status = getIntent().getStringExtra("d_status");

        oxid = findViewById(R.id.oxid);
        oxid.setText("Order ID ."+order_id);

        s_address = findViewById(R.id.s_add);
        totalx = findViewById(R.id.total);
        dfeex = findViewById(R.id.dfee);
        gtotalx = findViewById(R.id.gtotal);

        // Shown exactly as stored, with no formatting.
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
        // For example, with cptime 5000, opening at 5250 gives 250 and the button stays; opening
        // at 5400 gives 400 and the button is hidden.
        long p = Long.parseLong(ptime);
        if((t-p) > 300) {
            findViewById(R.id.cancel_order).setVisibility(View.GONE);
        }
        // A cancelled order never offers cancelling. d_status must be non-null here.
        if(d_status.equals("Cancelled")) {
            findViewById(R.id.cancel_order).setVisibility(View.GONE);
        }
        // The fetch is asynchronous, so the rows fill in after onCreate returns.
        load_order_details();

        my_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends an implicit broadcast with the action "finish" before opening
                // MyOrderActivity. Receivers registered elsewhere for that action get it, and this
                // class registers none.
                String ACTION_STRING_ACTIVITY = "finish";
                Intent activityReceive = new Intent(ACTION_STRING_ACTIVITY);
                sendBroadcast(activityReceive);

                Intent i = new Intent(getApplicationContext(), MyOrderActivity.class);
                startActivity(i);
                // Finishing removes this confirmation screen, so back from MyOrderActivity does
                // not return to it.
                finish();

            }
        });

    }
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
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
     * Dims the list and shows an indeterminate dialog, then GETs the item lines from a path built
     * from the stored token and order_id. Each callback dismisses the dialog.
     */
    private void load_order_details() {
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        SharedPreferences pref1 = getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
        // The token is whatever OtpActivity stored, or empty if nothing was stored.
        String token = pref1.getString("token", "");
        String SERVER_ORDER_DETAILS = "https://manage.shop.example/capi/my_order_details/"+token+"/"+order_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, SERVER_ORDER_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An exact, untrimmed "0" means there are no details, and only the dialog
                        // is closed.
                        if(response.equals("0")) {
                            progressDialog.dismiss();
                        }
                        else
                        {

                            try {
                                // Each element of "Order_Details" must carry all five keys. A
                                // missing key throws into the catch, and rows added before it stay
                                // listed.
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
                            // Restores full opacity after both a success and a parse failure.
                            recyclerView.setAlpha(1.0f);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP errors restore the list and show the generic message.
                recyclerView.setAlpha(1.0f);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();

            }
        });
        //Using the app's request queue
        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(stringRequest);
    }



}
