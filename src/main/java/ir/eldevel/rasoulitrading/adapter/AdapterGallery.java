/*
 * Binds a list of Gallery records to item_gallery rows showing the barcode, the cash and cheque
 * prices, and the product image loaded by URL. The caller may swap the list with setItems, which
 * redraws every row. The caller may also attach a click listener, but only rows of an adapter
 * built with clickable true report taps to it.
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
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.List;
import java.util.Locale;

/**
 * Saved gallery items: image, barcode and the partner cash and cheque prices. Rows report clicks
 * only when built with clickable true.
 */
public class AdapterGallery extends RecyclerView.Adapter<AdapterGallery.ViewHolder> {

    private final Context ctx;
    private final boolean clickable;
    private List<Gallery> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Gallery obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterGallery(Context ctx, boolean clickable, List<Gallery> items) {
        this.ctx = ctx;
        this.clickable = clickable;
        this.items = items;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show only after another
     * notify call.
     */
    public void setItems(List<Gallery> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Gallery g = items.get(position);
        holder.barcode.setText(g.barcode);
        // With Locale.US and "%,.0f", a value of 1234567.6 prints as 1,234,568: grouped with
        // commas, rounded, with no decimals.
        holder.naghdprice.setText("نقدی: " + String.format(Locale.US, "%,.0f", g.naghdiprice));
        holder.chekprice.setText("چکی: " + String.format(Locale.US, "%,.0f", g.chekiprice));
        Tools.displayImageOriginal(ctx, holder.image, Constant.getURLimgProduct(g.image));
        // clickable is final, so every row of one adapter gets the same treatment and recycled
        // rows never carry a listener from a differently configured row.
        if (clickable) {
            holder.itemView.setOnClickListener(v -> {
                // The listener is read at tap time, so a listener set after binding still applies.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, g);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView barcode, naghdprice, chekprice;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            barcode = v.findViewById(R.id.barcode);
            naghdprice = v.findViewById(R.id.naghdprice);
            chekprice = v.findViewById(R.id.chekprice);
        }
    }
}
