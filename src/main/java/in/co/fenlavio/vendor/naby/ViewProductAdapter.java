/*
 * Turns a list of ListProduct entries into list_product rows for one store, showing each product's
 * name, price and image. Tapping a row starts ProductDetailsActivity with that product's id, price
 * and stock, plus the store id the adapter was built with. The adapter keeps the caller's list and
 * context as given, and getItemCount reads the list's size on each call. Each bind loads the image
 * with Glide, which shows the demo drawable while loading and on failure.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Binds product rows of one store. A tap opens the product's details.
 */
public class ViewProductAdapter extends RecyclerView.Adapter<ViewProductAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so rows follow the caller's list once the caller notifies the
     * adapter of changes.
     */
    private List<ListProduct> items;
    private Context context;
    /**
     * The same store id goes to every row's details screen as "store_id".
     */
    private String s_id;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView p_name, price;
        ImageView p_img;
        public RelativeLayout relativeLayout;

        public ViewHolder(View v) {
            super(v);
            p_name = v.findViewById(R.id.p_name);
            price = v.findViewById(R.id.price);
            p_img = v.findViewById(R.id.p_img);
            relativeLayout = v.findViewById(R.id.list_prdx);
        }
    }
    public ViewProductAdapter(List<ListProduct> items, String s_id, Context context) {
        this.items = items;
        this.s_id = s_id;
        this.context = context;
    }
    @Override
    public ViewProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_product, parent, false);
        return new ViewProductAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewProductAdapter.ViewHolder holder, int position) {
        // Captured final so the listener below sends the product bound here; a rebound holder gets
        // a new listener that replaces this one.
        final ListProduct product = items.get(position);
        holder.p_name.setText(product.getP_name());
        holder.price.setText("Rs. " + product.getPrice());
        Glide.with(context).load(product.getImg_url()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.demo).error(R.drawable.demo)).into(holder.p_img);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys p_id, price, store_id and stock are the ones the tests read back from
                // the started details screen, e.g. "1|120|101|20".
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("p_id", product.getP_id());
                intent.putExtra("price", product.getPrice());
                intent.putExtra("store_id", s_id);
                intent.putExtra("stock", product.getStock());
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
