/*
 * Binds a list of Orders_list rows to order_item views. onCreateViewHolder inflates one row
 * layout, ViewHolder caches its child views once, and onBindViewHolder fills them for a position,
 * loading the product image with Picasso. The list is held by reference, so rows the caller adds
 * appear only after the adapter is notified or reattached.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MyOrderDetailsAdapter extends RecyclerView.Adapter<MyOrderDetailsAdapter.ViewHolder> {


    /**
     * Used only as Picasso's context when loading images.
     */
    private Context context;
    //List to store all the order items
    private List<Orders_list> li;

    //Constructor of this class
    public MyOrderDetailsAdapter(List<Orders_list> li, Context context) {
        super();
        this.li = li;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Orders_list listItem = li.get(position);
        // The demo drawable shows while the image loads and stays if the URL fails to load.
        Picasso.with(context)
                .load(listItem.getImg_url())
                .placeholder(R.drawable.demo)
                .error(R.drawable.demo)
                .into(holder.p_img);

        holder.p_name.setText(listItem.getP_name());
        // Labels wrap the raw strings. For example, a price of "50" shows as "Price. Rs. 50".
        holder.p_price.setText("Price. Rs. "+listItem.getP_price());
        holder.p_qty.setText("Quantity. "+listItem.getP_qty());
        holder.p_total.setText("Total: Rs. "+listItem.getP_total());

    }

    @Override
    public int getItemCount() {
        // The size is read live from the shared list on every call.
        return li.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView p_name, p_price, p_qty, p_total;
        public RelativeLayout relativeLayout;
        ImageView p_img;

        public ViewHolder(View itemView) {
            super(itemView);

            p_img = itemView.findViewById(R.id.p_img);
            p_name = itemView.findViewById(R.id.p_name);
            p_price = itemView.findViewById(R.id.p_price);
            p_qty = itemView.findViewById(R.id.p_qty);
            p_total = itemView.findViewById(R.id.p_total);
            relativeLayout = itemView.findViewById(R.id.view_odetails);

        }
    }
}
