/*
 * Shows sub-categories as tiles with a name and an image, and opens the product screen for the one
 * tapped. The tapped tile supplies the sub-category id and name. The store id and name come from
 * "store_idx" and "store_namex" in the "naby_pref" preferences, which ViewStoreAdapter writes
 * before it opens ViewSubCategoryActivity.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ViewSubCategoryAdapter extends RecyclerView.Adapter<ViewSubCategoryAdapter.ViewHolder> {
    private List<ListSubCategory> items;
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subcat_name,subcat_desc;
        public ImageView subcat_img;
        public LinearLayout linearLayout;

        public ViewHolder(View v) {
            super(v);
            subcat_name = v.findViewById(R.id.subcat_name);
            subcat_img = v.findViewById(R.id.subcat_img);
            linearLayout = v.findViewById(R.id.list_subcatx);
        }
    }
    public ViewSubCategoryAdapter(List<ListSubCategory> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public ViewSubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_subcat, parent, false);
        return new ViewSubCategoryAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewSubCategoryAdapter.ViewHolder holder, int position) {
        final ListSubCategory category = items.get(position);
        holder.subcat_name.setText(category.getSubcat_name());
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.placeholder(R.drawable.demo);
        requestOptions.error(R.drawable.demo);
        // Same Glide setup as the store logos: centre-cropped, with the demo drawable shown while
        // loading and on failure.
        Glide.with(context).load(category.getSubcat_img()).apply(requestOptions).into(holder.subcat_img);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
                Intent intent = new Intent(context, ViewProductActivity.class);
                intent.putExtra("subcat_id", category.getSubcat_id());
                intent.putExtra("subcat_name", category.getSubcat_name());
                // The store extras come from preferences rather than from the item, so they
                // reflect the store saved last, which is the one tapped to reach this list.
                intent.putExtra("s_id", sharedPreferences.getString("store_idx",""));
                intent.putExtra("s_name", sharedPreferences.getString("store_namex",""));
                // Adds FLAG_ACTIVITY_NEW_TASK, as ViewStoreAdapter does when it opens the
                // sub-category screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
