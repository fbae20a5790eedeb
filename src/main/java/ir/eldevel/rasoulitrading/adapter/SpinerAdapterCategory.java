package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;

import ir.eldevel.rasoulitrading.model.Category;

import java.util.List;

/**
 * Category spinner of a brand. Item 0 is the hint, with cat_id -1, which triggers no reload.
 */
public class SpinerAdapterCategory extends HintSpinnerAdapter<Category> {

    public SpinerAdapterCategory(Context context, int resource, List<Category> values, String hint) {
        super(context, resource, new Category(-1L, hint), values);
    }

    @Override
    String label(Category item) {
        return item.cat_name;
    }
}
