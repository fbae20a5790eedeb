package ir.eldevel.rasoulitrading.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.model.Product;

import java.util.List;

/**
 * The horizontal product strips (new, sale and same-category products): AdapterProduct's rows,
 * listeners and insertData in a narrower card, without paging or share button.
 */
public class AdapterSameProduct extends AdapterProduct {

    public AdapterSameProduct(Activity activity, RecyclerView view, List<Product> items) {
        super(activity, view, items, 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_product, parent, false);
        return new OriginalViewHolder(v);
    }
}
