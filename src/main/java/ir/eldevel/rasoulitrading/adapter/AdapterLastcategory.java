package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.eldevel.rasoulitrading.model.Lastcat;

import java.util.List;

/**
 * Adapter over a last-level category list. ActivityCategoryDetails only declares a field of this type.
 */
public class AdapterLastcategory extends ArrayAdapter<Lastcat> {

    public AdapterLastcategory(Context context, int resource, List<Lastcat> values) {
        super(context, resource, values);
    }
}
