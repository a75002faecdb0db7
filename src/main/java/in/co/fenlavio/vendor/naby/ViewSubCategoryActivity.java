package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

/**
 * Shows the subcategories of a store's category in a two-column grid.
 */
public class ViewSubCategoryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<ListSubCategory> listItems;
    private String s_id,s_name,cx_id;
    ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_sub_category);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Only cat_id goes into the request. The adapter reads store id and name from preferences,
        // which ViewStoreAdapter writes before opening this screen.
        s_id = getIntent().getStringExtra("s_id");
        cx_id = getIntent().getStringExtra("cat_id");
        s_name = getIntent().getStringExtra("s_name");
        img = findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon returns to the dashboard and finishes this screen.
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
                finish();
            }
        });
        recyclerView = findViewById(R.id.view_subcatx);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        listItems = new ArrayList<>();
        load_subcategory();
    }
    /**
     * There is no "0" check here. Any reply that is not a JSON object with a "SubCategory" array
     * raises JSONException, which is logged and shown as an error.
     */
    private void load_subcategory(){

        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // For example, category 5 gives get_subcategory/5; no location is sent.
        String tokenUrl = "https://manage.vendor.example/capi/get_subcategory/"+cx_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                tokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each element needs subcat_id, subcat_name and subcat_img; a missing key
                        // ends the loop with the items added so far.
                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            //we have the array named SubCategory inside the object
                            //so here we are getting that json array
                            JSONArray array = obj.getJSONArray("SubCategory");
                            //now looping through all the elements of the json array
                            for (int i = 0; i < array.length(); i++) {
                                //getting the json object of the particular index inside the array
                                JSONObject object = array.getJSONObject(i);
                                //creating a sub category item from the json object values
                                ListSubCategory listItem = new ListSubCategory( object.getString("subcat_id"),
                                        object.getString("subcat_name"),
                                        object.getString("subcat_img")
                                );
                                //adding the sub category to the list
                                listItems.add(listItem);
                                adapter = new ViewSubCategoryAdapter(listItems,ViewSubCategoryActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                        }
                        recyclerView.setAlpha(1f);
                        progressDialog.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        recyclerView.setAlpha(1f);
                        progressDialog.dismiss();
                        //displaying the error in toast if occurrs
                        Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });
        RequestQueue requestQueueToken = AppQueue.get(this);
        requestQueueToken.add(stringRequest);
    }

    //ANIMATION
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Reverse slide, matching the entry animation set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
