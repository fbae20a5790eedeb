package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.model.Tags;

import java.util.List;

/**
 * Tag (product group) spinner. Item 0 is the hint, with id -1: no tag filter.
 */
public class SpinerAdapterTags extends ArrayAdapter<Tags> {

    public SpinerAdapterTags(Context context, int resource, List<Tags> values, String hint) {
        super(context, resource);
        add(new Tags(-1L, hint));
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
        ((TextView) view).setText(getItem(position).name);
        return view;
    }
}
