package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;

import ir.eldevel.rasoulitrading.model.Subcat;

import java.util.List;

/**
 * Subcategory spinner. Item 0 is the hint, with subcat_id 0, which opens nothing.
 */
public class SpinnAdaptersubcat extends HintSpinnerAdapter<Subcat> {

    public SpinnAdaptersubcat(Context context, int resource, List<Subcat> values, String hint) {
        super(context, resource, new Subcat(0L, hint, 0L), values);
    }

    @Override
    String label(Subcat item) {
        return item.subcat_name;
    }
}
