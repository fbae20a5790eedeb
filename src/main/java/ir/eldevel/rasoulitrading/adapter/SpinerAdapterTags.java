package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;

import ir.eldevel.rasoulitrading.model.Tags;

import java.util.List;

/**
 * Tag (product group) spinner. Item 0 is the hint, with id -1: no tag filter.
 */
public class SpinerAdapterTags extends HintSpinnerAdapter<Tags> {

    public SpinerAdapterTags(Context context, int resource, List<Tags> values, String hint) {
        super(context, resource, new Tags(-1L, hint), values);
    }

    @Override
    String label(Tags item) {
        return item.name;
    }
}
