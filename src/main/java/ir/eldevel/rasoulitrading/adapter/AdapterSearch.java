package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;

import ir.eldevel.rasoulitrading.model.Havale;

import java.util.List;

/**
 * Havale search results, shown as AdapterHavale rows. Activityhavaledetail only declares a field
 * of this type.
 */
public class AdapterSearch extends AdapterHavale {

    public AdapterSearch(Context ctx, List<Havale> items) {
        super(ctx, items);
    }
}
