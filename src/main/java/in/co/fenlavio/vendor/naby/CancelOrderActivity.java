/*
 * Cancels one order as soon as the screen opens: onCreate reads the "order_id" extra and passes it
 * straight to cancel_order, which sends a GET request with the id appended to the cancel_order
 * path. A progress dialog covers the wait. Either outcome, server reply or network error,
 * dismisses it, shows a toast and routes through onBackPressed. That sends the user on to
 * MyOrderActivity.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class CancelOrderActivity extends AppCompatActivity {

    String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Intent in=getIntent();
        // No validation happens here, so a missing extra becomes the text "null" in the request
        // path.
        order_id=in.getStringExtra("order_id");

        cancel_order(order_id);

    }


    private void cancel_order(String oid) {


        final ProgressDialog mprogress = new ProgressDialog(this, R.style.MyTheme);
        mprogress.setIndeterminate(true);
        mprogress.show();

        String url = "https://manage.shop.example/shop_capi/cancel_order/"+oid;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                 mprogress.dismiss();
                 // Shows the server's reply text verbatim, so whatever message the endpoint
                 // returns is what the user reads.
                 Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
                 // The isFinishing check stops the navigation in onBackPressed from running again
                 // if the activity is already closing when the reply arrives.
                 if (!isFinishing()) onBackPressed();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mprogress.dismiss();
                Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                if (!isFinishing()) onBackPressed();

            }
        });
        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, it always opens MyOrderActivity and finishes this
        // screen.
        startActivity(new Intent(getApplicationContext(), MyOrderActivity.class));
        finish();
    }
}
