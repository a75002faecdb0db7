/*
 * Shows one row per cartItem with its description, quantity and total. The + and − listeners
 * change only the row's own text through show, not the cartItem. They then forward a one-unit
 * string to the hosting activity, so the context given to the constructor must be a CartActivity
 * or the cast throws.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds the cart's rows. + and − hand CartActivity "qty#p_id#price" for one unit of the row's
 * product, and the row shows the new quantity and total at once.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    private List<cartItem> items;
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cdesc, qty, total;
        public Button plus, minus;

        public ViewHolder(View v) {
            super(v);
            cdesc = v.findViewById(R.id.cdesc);
            qty = v.findViewById(R.id.qty);
            total = v.findViewById(R.id.total);
            plus = v.findViewById(R.id.plus);
            minus = v.findViewById(R.id.minus);
        }
    }
    public CartAdapter(List<cartItem> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public CartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item, parent, false);
        return new CartAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final CartAdapter.ViewHolder holder, int position) {
        final cartItem item = items.get(position);
        holder.cdesc.setText(item.getCdesc());
        holder.qty.setText(item.getQty());
        holder.total.setText(item.getTotal());
        // Built once per bind. Its leading 1 makes + and − send the same string, e.g. "1#17#40"
        // for p_id 17 with amount 40.
        final String q = "1#" + item.getP_id() + "#" + item.getAmount();
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(holder, item, 1);
                ((CartActivity) context).add_cart(q);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The displayed quantity is the guard: at 0 the tap does nothing, so the row never
                // shows a negative count and del_cart is not called.
                if (Integer.parseInt(holder.qty.getText().toString()) > 0) {
                    show(holder, item, -1);
                    ((CartActivity) context).del_cart(q);
                }
            }
        });
    }
    /**
     * Reads the quantity from the row's text rather than from the item, adds change and recomputes
     * the total as quantity times amount. For example, qty "2", amount "40" and change 1 give 3
     * and 120. Non-numeric text in either throws NumberFormatException.
     */
    private void show(CartAdapter.ViewHolder holder, cartItem item, int change) {
        int n = Integer.parseInt(holder.qty.getText().toString()) + change;
        holder.qty.setText(String.valueOf(n));
        holder.total.setText(String.valueOf(n * Integer.parseInt(item.getAmount())));
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
