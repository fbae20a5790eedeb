package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.eldevel.rasoulitrading.model.Brand;

import java.util.List;

/**
 * Adapter over a brand list. ActivityCategoryDetails only declares a field of this type.
 */
public class SpinerAdapterBrand extends ArrayAdapter<Brand> {

    public SpinerAdapterBrand(Context context, int resource, List<Brand> values) {
        super(context, resource, values);
    }
}
