/*
 * Shows a list of Havale records as item_havale cards with the number, creation date and sum, and
 * tints each card with the record's color field. setItems swaps the list and resetListData empties
 * it, and both redraw all rows. A tap passes the record and its current adapter position to the
 * OnAccept listener.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.model.Havale;

import java.util.List;

/**
 * Dispatch records (havale) of a customer code: number, date and sum on a card coloured with the
 * record's own colour. A tap is reported through OnAccept.
 */
public class AdapterHavale extends RecyclerView.Adapter<AdapterHavale.ViewHolder> {

    private final Context ctx;
    private List<Havale> items;
    private OnAccept onAccept;

    public interface OnAccept {
        void onItemClick(View view, Havale obj, int position);
    }

    public void setOnItemClickListener(OnAccept onAccept) {
        this.onAccept = onAccept;
    }

    public AdapterHavale(Context ctx, List<Havale> items) {
        this.ctx = ctx;
        this.items = items;
    }

    public void setItems(List<Havale> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void resetListData() {
        // Clears the list object that is held, which is the one the caller passed in or set, not a
        // copy.
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_havale, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Havale h = items.get(position);
        // Color.parseColor throws IllegalArgumentException when h.color is not a colour string it
        // accepts, such as "#RRGGBB".
        holder.cardhavale.setCardBackgroundColor(Color.parseColor(h.color));
        holder.havalenumber.setText("حواله " + h.number);
        holder.havaledate.setText(h.created_at);
        holder.sum.setText(h.sum);
        holder.itemView.setOnClickListener(v -> {
            if (onAccept != null) {
                // The position is read at tap time rather than bind time, so it stays correct
                // after inserts or removals. It is -1 (NO_POSITION) while the row is being
                // removed.
                onAccept.onItemClick(v, h, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardhavale;
        TextView havalenumber, havaledate, sum;

        ViewHolder(View v) {
            super(v);
            // The inflated root itself is cast, so the root element of item_havale must be a
            // CardView.
            cardhavale = (CardView) v;
            havalenumber = v.findViewById(R.id.havalenumber);
            havaledate = v.findViewById(R.id.havaledate);
            sum = v.findViewById(R.id.sum);
        }
    }
}
