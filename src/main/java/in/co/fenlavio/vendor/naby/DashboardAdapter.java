/*
 * Binds each category to a grid cell showing its name and image. Glide loads the image
 * center-cropped, with the demo drawable shown both while loading and when loading fails. On a
 * tap, the category's id and name travel to ViewStoreActivity as the cat_id and vcat extras.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Grid cells for the categories of the home screen. A tap opens the stores of that category.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    private List<ListCategory> items;
    /**
     * Used both as Glide's lifecycle owner and to start the store screen; DashboardActivity passes
     * itself.
     */
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cat_name;
        public ImageView cat_img;
        public LinearLayout linearLayout;

        public ViewHolder(View v) {
            super(v);
            cat_name = v.findViewById(R.id.subcat_name);
            cat_img = v.findViewById(R.id.subcat_img);
            linearLayout = v.findViewById(R.id.list_subcatx);
        }
    }
    public DashboardAdapter(List<ListCategory> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public DashboardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_subcat, parent, false);
        return new DashboardAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final DashboardAdapter.ViewHolder holder, int position) {
        // Final so the click listener captures this row's category. A recycled holder gets a new
        // listener on its next bind, which replaces the old one.
        final ListCategory category = items.get(position);
        holder.cat_name.setText(category.getCat_name());
        Glide.with(context).load(category.getCat_img()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.demo).error(R.drawable.demo)).into(holder.cat_img);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewStoreActivity.class);
                intent.putExtra("cat_id", category.getCat_id());
                intent.putExtra("vcat", category.getCat_name());
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
