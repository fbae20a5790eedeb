package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;

import ir.eldevel.rasoulitrading.model.Lastcat;

import java.util.List;

/**
 * Last-level category spinner. Item 0 is the hint, with lastcat_id 0, which opens nothing.
 */
public class SpinnerAdapterLastcat extends HintSpinnerAdapter<Lastcat> {

    public SpinnerAdapterLastcat(Context context, int resource, List<Lastcat> values, String hint) {
        super(context, resource, new Lastcat(0L, hint, 0L), values);
    }

    @Override
    String label(Lastcat item) {
        return item.lastcat_name;
    }
}
