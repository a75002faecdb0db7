/*
 * Shows the stores of one category as a list filled from a server reply; the category comes from
 * the "cat_id" and "vcat" extras. onCreate sets up the views and runs load_store once, and each
 * edit of the search box then runs search_store through filter. Both loaders parse the same
 * "Store" JSON array into the shared listItems and show it through a ViewStoreAdapter. A reply of
 * "0" hides the list and shows the nfx view instead. The adapter calls back into clear_cart when
 * the user picks a different store while the cart holds items, and a broadcast with action
 * "finish" closes the activity.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ViewStoreActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * One list shared by both loaders and handed by reference to each new ViewStoreAdapter, so
     * adding to it or clearing it changes what the adapter shows; load_store only appends,
     * search_store clears first.
     */
    private List<ListStore> listItems;
    TextView vcat;
    EditText editTextSearch;
    ImageView img;
    /**
     * cx_id is read once from the "cat_id" extra and reused by every search, so all searches stay
     * inside the category this screen was opened with.
     */
    String cx_id,vcat_name;
    BroadcastReceiver broadcast_reciever;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_store);
        // Plays the entering slide pair; onBackPressed plays the reverse pair on the way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        img = findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow opens DashboardActivity and finishes this one instead of popping
                // the back stack, so it skips onBackPressed and its exit animation.
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
                finish();
            }
        });
        cx_id = getIntent().getStringExtra("cat_id");
        vcat_name = getIntent().getStringExtra("vcat");
        vcat = findViewById(R.id.vcat);
        vcat.setText(vcat_name);
        editTextSearch=findViewById(R.id.editTextSearch);
        recyclerView = findViewById(R.id.view_storex);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listItems = new ArrayList<>();
        // load_store appends without clearing, so it relies on listItems having just been created
        // empty on the line above.
        load_store(cx_id);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every keystroke, so each character typed starts its own request; the
                // replies still due to the earlier ones are dropped.
                filter(editable.toString(),cx_id);
            }
        });

        //FINISH ACTIVITY FROM BROADCAST
        broadcast_reciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter below only admits "finish", so this check repeats it; any other
                // action would be ignored.
                if(intent.getAction().equals("finish"))
                {
                    finish();
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance.
        registerReceiver(broadcast_reciever,new IntentFilter("finish"));
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets super.onDestroy still run.
            unregisterReceiver(broadcast_reciever);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The text goes first, so search_store receives the search text and then the category id.
     */
    private void filter(String text,String cat_id)
    {
        search_store(text,cat_id);
    }

    /**
     * First load for category cat_id. The list is dimmed to half opacity and a progress dialog is
     * shown until the request ends.
     */
    private void load_store(String cat_id){
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The stored coordinates under "clat" and "clng" become the last two path segments, e.g.
        // category 7 at 12.9, 77.6 gives .../get_store/7/12.9/77.6.
        final SharedPreferences sharedPreferences = getSharedPreferences("naby_pref", MODE_PRIVATE);
        String tokenUrl = "https://manage.vendor.example/capi/get_store/"+cat_id+"/"+sharedPreferences.getString("clat","")+"/"+sharedPreferences.getString("clng","");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                tokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server answers the literal "0" when there are no stores; it is
                        // checked before parsing because "0" is not a JSON object and would throw.
                        if(response.equals("0"))
                        {
                            recyclerView.setVisibility(View.GONE);
                            // nfx stays visible until a later search gets a reply other than "0".
                            findViewById(R.id.nfx).setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                        else{
                            // getString throws JSONException when a key is missing, which ends the
                            // loop at that store.
                            try {
                                //getting the whole json object from the response
                                JSONObject obj = new JSONObject(response);
                                //we have the array named Store inside the object
                                //so here we are getting that json array
                                JSONArray array = obj.getJSONArray("Store");
                                //now looping through all the elements of the json array
                                for (int i = 0; i < array.length(); i++) {
                                    //getting the json object of the particular index inside the array
                                    JSONObject object = array.getJSONObject(i);
                                    //creating a store item from the json object values
                                    ListStore listItem = new ListStore( object.getString("v_id"),
                                            object.getString("v_name"),
                                            object.getString("v_address"),
                                            object.getString("offer"),
                                            object.getString("s_time"),
                                            object.getString("logo_url"),
                                            object.getString("otime"),
                                            object.getString("ctime"),
                                            object.getString("cat_id"),
                                            object.getString("sub")
                                    );
                                    //adding the store to the list
                                    listItems.add(listItem);
                                    // The adapter is attached again after each store, so the
                                    // screen holds every store parsed so far even when a later
                                    // item fails.
                                    adapter = new ViewStoreAdapter(listItems,ViewStoreActivity.this);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after the catch too, so a malformed reply still undims the list
                            // and closes the dialog.
                            recyclerView.setAlpha(1f);
                            progressDialog.dismiss();
                        }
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
        // Every call shares the app's one request queue.
        RequestQueue requestQueueToken = AppQueue.get(this);
        // The tag lets search_store's cancelAll(this) drop this first load if the user searches
        // before it returns.
        stringRequest.setTag(this);
        requestQueueToken.add(stringRequest);
    }

    /**
     * Search request for the text in category cat_id. It clears the list before refilling it,
     * unlike load_store.
     */
    private void search_store(String text,String cat_id){
        final SharedPreferences sharedPreferences = getSharedPreferences("naby_pref", MODE_PRIVATE);
        // Uri.encode keeps the search text inside one path segment, e.g. "tea shop/2" becomes
        // "tea%20shop%2F2"; cat_id and the coordinates are added as they are.
        String tokenUrl = "https://manage.vendor.example/capi/get_store1/"+Uri.encode(text)+"/"+cat_id+"/"+sharedPreferences.getString("clat","")+"/"+sharedPreferences.getString("clng","");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                tokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // No progress dialog is shown for searches, and a "0" reply here also
                        // hides the results of an earlier search.
                        if(response.equals("0"))
                        {
                            recyclerView.setVisibility(View.GONE);
                            findViewById(R.id.nfx).setVisibility(View.VISIBLE);
                        }
                        else {
                            // A reply other than "0" undoes an earlier empty state: the list comes
                            // back fully opaque and nfx is hidden.
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAlpha(1f);
                            findViewById(R.id.nfx).setVisibility(View.GONE);
                            try {
                                // The list is cleared before parsing, so a reply that fails
                                // partway leaves listItems holding only the stores read before the
                                // failure.
                                listItems.clear();
                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("Store");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    ListStore listItem = new ListStore( object.getString("v_id"),
                                            object.getString("v_name"),
                                            object.getString("v_address"),
                                            object.getString("offer"),
                                            object.getString("s_time"),
                                            object.getString("logo_url"),
                                            object.getString("otime"),
                                            object.getString("ctime"),
                                            object.getString("cat_id"),
                                            object.getString("sub")
                                    );
                                    listItems.add(listItem);
                                    adapter = new ViewStoreAdapter(listItems,ViewStoreActivity.this);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //displaying the error in toast if occurrs
                        Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });
        RequestQueue requestQueueToken = AppQueue.get(this);
        // The cancel runs before this request is tagged and added, so it drops older searches and
        // a pending first load but never the new request.
        requestQueueToken.cancelAll(this);
        stringRequest.setTag(this);
        requestQueueToken.add(stringRequest);
    }

    //ANIMATION
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity; overridePendingTransition has to follow it to
        // replace the exit animation with the right-slide pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    //CLEAR CART
    public void clear_cart(){
        // Invoked from ViewStoreAdapter's confirm dialog, which starts the next screen right after
        // this call without waiting for the reply.
        recyclerView.setAlpha(0.5f);
        final ProgressDialog progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        SharedPreferences sharedPreferences = getSharedPreferences("naby_pref", MODE_PRIVATE);
        // The stored "token" is the only parameter, sent as the last path segment.
        String tokenUrl = "https://manage.vendor.example/capi/clear_cart/"+sharedPreferences.getString("token","");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                tokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the literal "1" counts as success; any other body, "0" included,
                        // falls through to the toast.
                        if (response.equals("1")) {
                            final SharedPreferences sharedPreferences = getSharedPreferences("naby_pref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Resets the count that ViewStoreAdapter reads as "cxcart" to decide
                            // whether to ask before switching stores; commit writes it
                            // synchronously before the activity is left.
                            editor.putInt("cxcart", 0);
                            editor.commit();
                            // onBackPressed finishes this activity with the exit animation; the
                            // alpha and dialog lines after it still run, because finishing does
                            // not stop the current callback.
                            onBackPressed();
                            recyclerView.setAlpha(1f);
                            progressDialog.dismiss();
                        }else {
                            recyclerView.setAlpha(1f);
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "oops!! Something went wrong", Toast.LENGTH_LONG).show();
                        }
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
        // No tag is set, so search_store's cancelAll leaves a pending cart clear alone.
        requestQueueToken.add(stringRequest);
    }

    //INTENT
    public void up_locx(View view) {
        // Opening the location screen finishes this one, so returning from there does not land
        // here again.
        Intent intent = new Intent(getApplicationContext(), UpdateLocationActivity.class);
        startActivity(intent);
        finish();
    }
}
