package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.model.Lastcat;

import java.util.List;

/**
 * Last-level category spinner. Item 0 is the hint, with lastcat_id 0, which opens nothing.
 */
public class SpinnerAdapterLastcat extends ArrayAdapter<Lastcat> {

    public SpinnerAdapterLastcat(Context context, int resource, List<Lastcat> values, String hint) {
        super(context, resource);
        add(new Lastcat(0L, hint, 0L));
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
        ((TextView) view).setText(getItem(position).lastcat_name);
        return view;
    }
}
