package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.model.Category;

import java.util.List;

/**
 * Category spinner of a brand. Item 0 is the hint, with cat_id -1, which triggers no reload.
 */
public class SpinerAdapterCategory extends ArrayAdapter<Category> {

    public SpinerAdapterCategory(Context context, int resource, List<Category> values, String hint) {
        super(context, resource);
        add(new Category(-1L, hint));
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
        ((TextView) view).setText(getItem(position).cat_name);
        return view;
    }
}
