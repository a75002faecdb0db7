/*
 * Loads the products of the store and subcategory given by the s_id and subcat_id extras with one
 * GET, and lists them vertically under the store name from the s_name extra. A reply of exactly
 * "0" hides the list and shows the not-found view. Otherwise the Product array is turned into
 * ListProduct objects and handed to ViewProductAdapter together with the store id. The back
 * control opens a new dashboard, while the system back key just finishes with a right-slide
 * transition.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
 * Lists the products of store s_id in subcategory subcat_id ("nai" for all of the store's).
 */
public class ViewProductActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<ListProduct> listItems;
    String s_id, subcat_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Both ids must be read before load_product runs, since it builds its URL from them. A
        // missing extra becomes the text "null" in the path.
        s_id = getIntent().getStringExtra("s_id");
        subcat_id = getIntent().getStringExtra("subcat_id");
        ((TextView) findViewById(R.id.s_name)).setText(getIntent().getStringExtra("s_name"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
            }
        });
        recyclerView = findViewById(R.id.view_prdx);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listItems = new ArrayList<>();
        load_product();
    }

    private void load_product() {
        // Dimmed until a reply parses; a parse error leaves the list at half opacity with no
        // adapter.
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // For s_id 12 and subcat_id nai the path ends in /12/nai.
        String url = "https://manage.vendor.example/capi/get_product/" + s_id + "/" + subcat_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (response.equals("0")) {
                            recyclerView.setVisibility(View.GONE);
                            findViewById(R.id.nfx).setVisibility(View.VISIBLE);
                            return;
                        }
                        try {
                            // Each product needs all five keys as strings. One missing key throws
                            // JSONException, which drops the whole list, since the adapter is set
                            // only after the loop.
                            JSONArray array = new JSONObject(response).getJSONArray("Product");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                listItems.add(new ListProduct(object.getString("p_id"), object.getString("p_name"),
                                        object.getString("price"), object.getString("img_url"), object.getString("stock")));
                            }
                            recyclerView.setAdapter(new ViewProductAdapter(listItems, s_id, ViewProductActivity.this));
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

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the call after it replaces the default exit animation
        // with the right-slide one.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
