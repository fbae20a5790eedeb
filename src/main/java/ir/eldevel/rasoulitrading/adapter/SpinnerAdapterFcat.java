/*
 * Labels final-level categories by fcat_name in a HintSpinnerAdapter, so the spinner lists the
 * hint first, then each Fcat.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;

import ir.eldevel.rasoulitrading.model.Fcat;

import java.util.List;

/**
 * Final-level category spinner. Item 0 is the hint, with fcat_id 0.
 */
public class SpinnerAdapterFcat extends HintSpinnerAdapter<Fcat> {

    /**
     * Builds the hint entry from the hint text.
     */
    public SpinnerAdapterFcat(Context context, int resource, List<Fcat> values, String hint) {
        super(context, resource, new Fcat(0L, hint, 0L), values);
    }

    @Override
    String label(Fcat item) {
        return item.fcat_name;
    }
}
