/*
 * Shows each question string as a button, in list order, and forwards a tap on any button to the
 * one listener given at construction.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;

import java.util.List;

/**
 * One button per ready-made chat question; a tap hands its text to the listener.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    private final List<String> items;
    private final OnSuggestionClickListener listener;

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String suggestion);
    }

    public SuggestionAdapter(List<String> items, OnSuggestionClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs item_suggestion_button's root to be a Button, or a ClassCastException is
        // thrown here.
        return new ViewHolder((Button) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_suggestion_button, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String suggestion = items.get(position);
        holder.button.setText(suggestion);
        // The lambda captures the text bound now, not the position, and calls the listener without
        // a null check, so the listener passed in must not be null.
        holder.button.setOnClickListener(v -> listener.onSuggestionClick(suggestion));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        ViewHolder(Button button) {
            super(button);
            this.button = button;
        }
    }
}
