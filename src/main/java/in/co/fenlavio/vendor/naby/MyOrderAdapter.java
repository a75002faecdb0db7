/*
 * Binds each element of the orders array to a row with its id, grand total, delivery status and
 * order time. Fields are read with optString, so a missing key shows as an empty string. Tapping a
 * row copies every key of that order into string extras for MyOrderDetailsActivity, so the details
 * screen sees whatever fields the server sent.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the customer's orders. A tap opens the order's details with each field of the order as
 * an extra of the same name.
 */
public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
    private JSONArray orders;
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView oxid, gtotal, d_status, ord_time;
        public RelativeLayout relativeLayout;

        public ViewHolder(View v) {
            super(v);
            oxid = v.findViewById(R.id.oxid);
            gtotal = v.findViewById(R.id.gtotal);
            d_status = v.findViewById(R.id.d_status);
            ord_time = v.findViewById(R.id.ord_time);
            relativeLayout = v.findViewById(R.id.list_orderx);
        }
    }
    public MyOrderAdapter(JSONArray orders, Context context) {
        this.orders = orders;
        this.context = context;
    }
    @Override
    public MyOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_order, parent, false);
        return new MyOrderAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final MyOrderAdapter.ViewHolder holder, int position) {
        final JSONObject order = orders.optJSONObject(position);
        // For order_id 57 and gtotal 450 the row reads "Order ID .57" and "Rs. 450".
        holder.oxid.setText("Order ID ." + order.optString("order_id"));
        holder.gtotal.setText("Rs. " + order.optString("gtotal"));
        holder.d_status.setText(order.optString("d_status"));
        holder.ord_time.setText(order.optString("ord_time"));
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyOrderDetailsActivity.class);
                // Keys are read at tap time from this row's JSONObject, so the extras match the
                // bound row. Non-string values such as numbers or nested objects are passed as
                // their text form from optString.
                Iterator<String> keys = order.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    intent.putExtra(key, order.optString(key));
                }
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        return orders.length();
    }
}
