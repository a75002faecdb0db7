/*
 * Fetches the current customer's orders with a GET whose path ends in the token saved in
 * naby_pref, and shows them in a vertical list. A reply of exactly "0" means there is nothing to
 * show, so the list is hidden and the empty-state view revealed. Any other reply is parsed as an
 * object holding an Orders array, which MyOrderAdapter binds directly.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in customer's orders, newest first.
 */
public class MyOrderActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dashboard is started rather than just finishing, so it reloads its
                // categories and checks the connection again.
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
            }
        });
        recyclerView = findViewById(R.id.view_orders);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        load_orders();
    }

    private void load_orders() {
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        SharedPreferences pref = getSharedPreferences("naby_pref", MODE_PRIVATE);
        // With no saved token the path ends in an empty segment; the token is appended to the URL
        // without encoding.
        String url = "https://manage.shop.example/capi/my_orders/" + pref.getString("token", "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Exact match on the whole body. This check must come before parsing,
                        // because "0" is not a JSON object.
                        if (response.equals("0")) {
                            recyclerView.setVisibility(View.GONE);
                            findViewById(R.id.nox).setVisibility(View.VISIBLE);
                            return;
                        }
                        try {
                            // The JSONArray is handed over as is rather than turned into a list. A
                            // missing Orders key or a malformed body leaves the list dimmed and
                            // empty.
                            recyclerView.setAdapter(new MyOrderAdapter(new JSONObject(response).getJSONArray("Orders"), MyOrderActivity.this));
                            recyclerView.setAlpha(1f);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });
        AppQueue.get(this).add(stringRequest);
    }
}
