package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.eldevel.rasoulitrading.model.Subcat;

import java.util.List;

/**
 * Adapter over a subcategory list. ActivityCategoryDetails only declares a field of this type.
 */
public class AdapterSubcategory extends ArrayAdapter<Subcat> {

    public AdapterSubcategory(Context context, int resource, List<Subcat> values) {
        super(context, resource, values);
    }
}
