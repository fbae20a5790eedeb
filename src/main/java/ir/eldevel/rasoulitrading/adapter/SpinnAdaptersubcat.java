package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.model.Subcat;

import java.util.List;

/**
 * Subcategory spinner. Item 0 is the hint, with subcat_id 0, which opens nothing.
 */
public class SpinnAdaptersubcat extends ArrayAdapter<Subcat> {

    public SpinnAdaptersubcat(Context context, int resource, List<Subcat> values, String hint) {
        super(context, resource);
        add(new Subcat(0L, hint, 0L));
        addAll(values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View view, int position) {
        ((TextView) view).setText(getItem(position).subcat_name);
        return view;
    }
}
