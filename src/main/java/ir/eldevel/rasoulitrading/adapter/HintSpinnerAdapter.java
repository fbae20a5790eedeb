/*
 * Fills a spinner adapter with a hint entry at position 0 followed by the values, and routes both
 * the closed view and each drop-down row through the subclass's label. Real values therefore sit
 * one position later than in the list passed in.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The spinners' common form: item 0 is the hint item, then the values, each shown by its name.
 */
abstract class HintSpinnerAdapter<T> extends ArrayAdapter<T> {

    HintSpinnerAdapter(Context context, int resource, T hint, List<T> values) {
        super(context, resource);
        add(hint);
        addAll(values);
    }

    abstract String label(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast requires the row layout's root to be a TextView.
     */
    private View label(View view, int position) {
        ((TextView) view).setText(label(getItem(position)));
        return view;
    }
}
