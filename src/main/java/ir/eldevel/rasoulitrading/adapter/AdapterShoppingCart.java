/*
 * Turns each Cart into an item_shopping_cart row, with the price field and currency fixed once per
 * adapter from SharedPref in the constructor. Each bind writes all five views. In clickable mode
 * it also attaches a listener that looks up the target only when tapped, so setOnItemClickListener
 * may be called before or after rows are bound.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.List;
import java.util.Locale;

/**
 * Cart lines: image, name, unit price, amount and line total. Partners see the cash (naghdi)
 * price and others the retail price, the same prices ActivityCheckout sums. Rows report clicks
 * only when built with clickable true (the cart screen), not in the checkout summary.
 */
public class AdapterShoppingCart extends RecyclerView.Adapter<AdapterShoppingCart.ViewHolder> {

    private final Context ctx;
    private final boolean clickable;
    private final List<Cart> items;
    private final boolean ishamkar;
    private final String currency;
    /**
     * Stays null until set; a click with no listener set does nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Cart obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The user type and currency are read once here, so an adapter built before the user's type
     * changes keeps showing the old price field until a new adapter is made.
     */
    public AdapterShoppingCart(Context ctx, boolean clickable, List<Cart> items) {
        this.ctx = ctx;
        this.clickable = clickable;
        this.items = items;
        SharedPref sharedPref = new SharedPref(ctx);
        ishamkar = sharedPref.ishamkar();
        currency = sharedPref.getInfoData().currency;
    }

    /**
     * Returns the list given to the constructor, the same object the rows are drawn from; editing
     * it needs a notify call before the rows change.
     */
    public List<Cart> getItem() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_shopping_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Cart c = items.get(position);
        // One field serves both the unit price and the line total, so the two always agree.
        double price = ishamkar ? c.naghdiprice : c.price_item;
        holder.name.setText(c.product_name);
        holder.price.setText(money(price));
        holder.amount.setText("تعداد: " + c.amount);
        // The line total is amount times the chosen unit price, e.g. amount 3 at 12000 gives
        // 36000, shown as "36,000" followed by the currency.
        holder.price_total.setText(money(c.amount * price));
        Tools.displayImageOriginal(ctx, holder.image, Constant.getURLimgProduct(c.image));
        // In non-clickable mode no holder of this adapter ever gets a listener, so recycled rows
        // cannot carry one.
        if (clickable) {
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // Reads the holder's position at tap time, since the bound position may be
                    // stale after inserts or removals; it can be RecyclerView.NO_POSITION while
                    // the row is being removed.
                    onItemClickListener.onItemClick(v, c, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Locale.US gives comma grouping and Latin digits, and %.0f rounds half-up to whole units, so
     * 1234567.6 becomes "1,234,568", then a space and the currency.
     */
    private String money(double value) {
        return String.format(Locale.US, "%,.0f", value) + " " + currency;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price, amount, price_total;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            price = v.findViewById(R.id.price);
            amount = v.findViewById(R.id.amount);
            price_total = v.findViewById(R.id.price_total);
        }
    }
}
