/*
 * Binds each ListStore to a row showing name, address, logo and open state, and decides what a tap
 * on the row does. A tap on an open store records it as the chosen store in the "naby_pref"
 * preferences and opens either the sub-category screen or the product screen, depending on its sub
 * field. When the tapped store differs from the stored one and the stored cart count is above
 * zero, the user must confirm first, and the cart is cleared through the owning ViewStoreActivity.
 * ViewSubCategoryAdapter later reads the stored store id and name back.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ViewStoreAdapter extends RecyclerView.Adapter<ViewStoreAdapter.ViewHolder> {
    /**
     * The same list object the activity fills, held by reference, so getItemCount follows it as it
     * grows or is cleared.
     */
    private List<ListStore> items;
    /**
     * Must be a ViewStoreActivity: the confirm dialog casts it to call clear_cart. It also themes
     * the dialog, starts the next screens and loads images.
     */
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView s_name,s_time,s_add;
        ImageView logo_urlx;
        public RelativeLayout relativeLayout;

        public ViewHolder(View v) {
            super(v);
            s_name = v.findViewById(R.id.s_name);
            s_time = v.findViewById(R.id.s_time);
            s_add= v.findViewById(R.id.s_add);
            logo_urlx= v.findViewById(R.id.store_img);
            relativeLayout = v.findViewById(R.id.list_storex);
        }
    }
    public ViewStoreAdapter(List<ListStore> items,Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public ViewStoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_store, parent, false);
        return new ViewStoreAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewStoreAdapter.ViewHolder holder, final int position) {
        final ListStore store = items.get(position);
        holder.s_name.setText(store.getS_name());
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.placeholder(R.drawable.demo);
        requestOptions.error(R.drawable.demo);
        // Glide shows the demo drawable while the logo loads and when the load fails; loading into
        // the holder's view again on each bind replaces whatever a recycled row showed before.
        Glide.with(context).load(store.getLogo_url()).apply(requestOptions).into(holder.logo_urlx);
        // Only the exact value "Closed" turns the time red; any other takes the row's plain text
        // colour back. Either way " Now" is appended, e.g. "Open" shows "Open Now".
        if(store.getS_time().equals("Closed"))
        {
            holder.s_time.setText(store.getS_time() + " Now");
            holder.s_time.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        else
        {
            holder.s_time.setText(store.getS_time() + " Now");
            // s_add's colours are copied because a recycled holder may still carry the red from a
            // closed store.
            holder.s_time.setTextColor(holder.s_add.getTextColors());
        }
        holder.s_add.setText(store.getS_add());

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact value "Open" lets the tap through; any other value, even one not
                // shown in red, gets the "Store Closed" toast.
                if(store.getS_time().equals("Open")) {
                    final SharedPreferences sharedPreferences = context.getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
                        // clear_cart sets this stored count back to 0 after a successful reply.
                        int cartvaluex = sharedPreferences.getInt("cxcart", 0);

                        // Three cases, in order: the tapped store is already the stored one, so it
                        // opens without a question; a different store while cxcart is above 0 asks
                        // to clear the cart first; otherwise the store is saved and opened at
                        // once. For example, with store_idx "12" and cxcart 3, tapping store "15"
                        // shows the dialog.
                        if(store.getS_id().equals(sharedPreferences.getString("store_idx","")))
                        {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Rewrites the same id and refreshes store_namex with the current
                            // name.
                            editor.putString("store_idx", store.getS_id());
                            editor.putString("store_namex", store.getS_name());
                            editor.commit();
                            // A sub value of exactly "yes" routes to the sub-category screen,
                            // which also gets cat_id; any other value opens products directly.
                            if(store.getSub().equals("yes")) {
                                Intent intent = new Intent(context, ViewSubCategoryActivity.class);
                                intent.putExtra("s_id", store.getS_id());
                                intent.putExtra("s_name", store.getS_name());
                                intent.putExtra("cat_id", store.getCat_id());
                                // Only the sub-category launch adds FLAG_ACTIVITY_NEW_TASK; the
                                // product launch below does not.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(context, ViewProductActivity.class);
                                // The product screen gets the literal "nai" for both sub-category
                                // extras, whereas ViewSubCategoryAdapter passes a real
                                // sub-category id and name.
                                intent.putExtra("subcat_id", "nai");
                                intent.putExtra("subcat_name", "nai");
                                intent.putExtra("s_id", store.getS_id());
                                intent.putExtra("s_name", store.getS_name());
                                context.startActivity(intent);
                            }
                        }
                        else if(cartvaluex>0)
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                            dialog.setTitle("Are you Sure to clear Cart Items?");
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((ViewStoreActivity) context).clear_cart();
                                    SharedPreferences sharedPreferences1 = context.getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences1.edit();
                                    editor.putString("store_idx", store.getS_id());
                                    editor.putString("store_namex", store.getS_name());
                                    editor.commit();
                                     if(store.getSub().equals("yes"))
                                     {
                                         Intent intent = new Intent(context, ViewSubCategoryActivity.class);
                                         intent.putExtra("s_id", store.getS_id());
                                         intent.putExtra("s_name", store.getS_name());
                                         intent.putExtra("cat_id", store.getCat_id());
                                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                         context.startActivity(intent);
                                     }
                                    else
                                     {
                                       Intent intent = new Intent(context, ViewProductActivity.class);
                                       intent.putExtra("subcat_id", "nai");
                                       intent.putExtra("subcat_name", "nai");
                                       intent.putExtra("s_id", store.getS_id());
                                       intent.putExtra("s_name", store.getS_name());
                                       context.startActivity(intent);
                                            }
                                }
                            });
                            // Cancel only closes the dialog, so the stored store and cart count
                            // stay unchanged.
                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                            // With no cart count to lose, the tapped store becomes the stored one
                            // without asking.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("store_idx", store.getS_id());
                            editor.putString("store_namex", store.getS_name());
                            editor.commit();

                            if(store.getSub().equals("yes") )
                            {
                                Intent i = new Intent(context, ViewSubCategoryActivity.class);
                                i.putExtra("s_id", store.getS_id());
                                i.putExtra("s_name", store.getS_name());
                                i.putExtra("cat_id", store.getCat_id());
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                            else {
                                Intent intent = new Intent(context, ViewProductActivity.class);
                                intent.putExtra("subcat_id", "nai");
                                intent.putExtra("subcat_name", "nai");
                                intent.putExtra("s_id", store.getS_id());
                                intent.putExtra("s_name", store.getS_name());
                                context.startActivity(intent);
                            }
                        }

                }
                else
                {
                    Toast.makeText(context, "Store Closed",Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
