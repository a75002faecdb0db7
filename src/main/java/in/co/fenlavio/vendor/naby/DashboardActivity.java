/*
 * Checks connectivity first, then loads the category list from the server and shows it in a
 * two-column grid. Without a connection it hands over to NoInternetActivity and ends before any
 * worker is scheduled or any request is sent. The category reply also carries two delivery-time
 * values, which are saved to the naby_pref preferences. The cart button reads the same preferences
 * to pick the store to open.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: the categories in a two-column grid, with the cart and My Orders.
 */
public class DashboardActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<ListCategory> listItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // The early return matters: finish() does not stop onCreate, so without it the worker and
        // the request would still be started.
        if (!new IsConnected(getApplicationContext()).isConnectingToInternet()) {
            startActivity(new Intent(getApplicationContext(), NoInternetActivity.class));
            finish();
            return;
        }
        // Enqueued on every creation of this screen, so each new dashboard adds another one-time
        // MyWorker run.
        WorkManager.getInstance(getApplicationContext()).enqueue(OneTimeWorkRequest.from(MyWorker.class));
        recyclerView = findViewById(R.id.view_catx);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // load_category only appends to this list, so it must start empty, and the load runs once
        // per onCreate.
        listItems = new ArrayList<>();
        load_category();
    }

    private void load_category() {
        // The list is dimmed while loading and set back to full opacity only after the whole reply
        // parses; on a parse error it stays dimmed.
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://manage.vendor.example/capi/get_category",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject reply = new JSONObject(response);
                            // commit() writes synchronously. Both time keys must be present in the
                            // reply, or getString throws and no category is shown.
                            SharedPreferences.Editor cpEdit = getSharedPreferences("naby_pref", MODE_PRIVATE).edit();
                            cpEdit.putString("dlv_time", reply.getString("dlv_time"));
                            cpEdit.putString("tm_dlv_time", reply.getString("tm_dlv_time"));
                            cpEdit.commit();
                            JSONArray array = reply.getJSONArray("Category");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                listItems.add(new ListCategory(object.getString("cat_id"), object.getString("cat_name"), object.getString("cat_img")));
                            }
                            // The adapter is set once, after the whole array is read, so a bad
                            // entry part way through leaves the grid empty.
                            recyclerView.setAdapter(new DashboardAdapter(listItems, DashboardActivity.this));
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
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
        AppQueue.get(this).add(stringRequest);
    }

    /**
     * Opens the cart for the store id saved under cxcart_s, or an empty id when none was saved. It
     * also finishes the dashboard, so it is no longer in the back stack behind the cart.
     */
    public void my_cart(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("naby_pref", MODE_PRIVATE);
        Intent intent = new Intent(getApplicationContext(), CartActivity.class);
        intent.putExtra("s_id", sharedPreferences.getString("cxcart_s", ""));
        intent.putExtra("direct", "yes");
        startActivity(intent);
        finish();
    }

    public void my_orders(View view) {
        startActivity(new Intent(getApplicationContext(), MyOrderActivity.class));
    }
}
