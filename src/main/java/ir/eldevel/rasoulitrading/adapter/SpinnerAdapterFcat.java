package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.model.Fcat;

import java.util.List;

/**
 * Final-level category spinner. Item 0 is the hint, with fcat_id 0.
 */
public class SpinnerAdapterFcat extends ArrayAdapter<Fcat> {

    public SpinnerAdapterFcat(Context context, int resource, List<Fcat> values, String hint) {
        super(context, resource);
        add(new Fcat(0L, hint, 0L));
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
        ((TextView) view).setText(getItem(position).fcat_name);
        return view;
    }
}
