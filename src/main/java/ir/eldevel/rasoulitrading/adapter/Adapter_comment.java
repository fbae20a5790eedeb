/*
 * Binds Comment objects to item_comment rows, one per list entry; setItems swaps in a new list and
 * redraws every row.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.model.Comment;

import java.util.List;

/**
 * Product comments: author, date and text.
 */
public class Adapter_comment extends RecyclerView.Adapter<Adapter_comment.ViewHolder> {

    private final Context ctx;
    /**
     * Not final, since setItems replaces it; it must never be null because getItemCount calls size
     * on it.
     */
    private List<Comment> items;

    public Adapter_comment(Context ctx, List<Comment> items) {
        this.ctx = ctx;
        this.items = items;
    }

    /**
     * Replaces the reference rather than copying it, and notifyDataSetChanged rebinds all rows
     * with no per-item animation.
     */
    public void setItems(List<Comment> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment c = items.get(position);
        holder.name.setText(c.name);
        // created_at is shown exactly as received, with no date formatting.
        holder.date.setText(c.created_at);
        holder.comment.setText(c.detail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, comment;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            date = v.findViewById(R.id.date);
            comment = v.findViewById(R.id.comment);
        }
    }
}
