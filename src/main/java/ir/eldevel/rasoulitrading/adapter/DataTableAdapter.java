/*
 * Binds DataModel entries to item_data_table rows; setItems swaps in a new list, while
 * resetListData empties the current list object in place, and both redraw every row.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.model.DataModel;

import java.util.List;

/**
 * One row per month of the account analysis: month, sum, returned cheques, returns and the
 * month's result, on the row's own colour when it has one.
 */
public class DataTableAdapter extends RecyclerView.Adapter<DataTableAdapter.ViewHolder> {

    /**
     * Must not be null, because getItemCount and resetListData use it directly.
     */
    private List<DataModel> items;
    private final Context ctx;

    public DataTableAdapter(List<DataModel> items, Context ctx) {
        this.items = items;
        this.ctx = ctx;
    }

    public void setItems(List<DataModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears the list object itself, so any other code holding the same list, such as the one
     * passed to the constructor, sees it empty too.
     */
    public void resetListData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_data_table, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataModel m = items.get(position);
        holder.mah.setText(m.getMah());
        holder.jamf.setText(m.getJamf());
        holder.retch.setText(m.getRetch());
        holder.ret.setText(m.getRet());
        holder.tahlil.setText(m.getTahlil());
        // The background is set on every bind, transparent when no colour is given, because
        // holders are recycled and would otherwise keep a previous row's colour. Color.parseColor
        // takes forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // anything it cannot parse.
        holder.itemView.setBackgroundColor(m.getColor() != null ? Color.parseColor(m.getColor()) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mah, jamf, retch, ret, tahlil;

        ViewHolder(View v) {
            super(v);
            mah = v.findViewById(R.id.mah);
            jamf = v.findViewById(R.id.jamf);
            retch = v.findViewById(R.id.retch);
            ret = v.findViewById(R.id.ret);
            tahlil = v.findViewById(R.id.tahlil);
        }
    }
}
