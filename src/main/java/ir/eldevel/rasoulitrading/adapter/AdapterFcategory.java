package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.eldevel.rasoulitrading.model.Fcat;

import java.util.List;

/**
 * Adapter over a final-level category list. ActivityCategoryDetails only declares a field of this type.
 */
public class AdapterFcategory extends ArrayAdapter<Fcat> {

    public AdapterFcategory(Context context, int resource, List<Fcat> values) {
        super(context, resource, values);
    }
}
