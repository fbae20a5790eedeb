/*
 * Shows a list of category entries in a RecyclerView, each with a name and an image, and reports
 * taps on an entry to one optional listener. On each bind, a non-empty image path goes through
 * Constant's category URL builder and is loaded with Glide; an empty path shows a placeholder
 * drawable. The list can be replaced, appended to or cleared, and each change posts the matching
 * RecyclerView notification.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.CategoryNew;

import java.util.ArrayList;
import java.util.List;

/** Adapter ساده برای نمایش دسته‌بندی‌های جدید با تصویر و نام */
public class AdapterCategoryNew extends RecyclerView.Adapter<AdapterCategoryNew.ViewHolder> {

    /**
     * Backing list. The constructor and setItems store the caller's list itself, not a copy, so
     * addItems and clear change that same list object.
     */
    private List<CategoryNew> items = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view, CategoryNew obj);
    }

    /**
     * Optional; while it is null, taps do nothing. It can be set before or after binding because
     * the click lambda reads it at tap time.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        this.onItemClickListener=onItemClickListener;
    }

    private Context context;

    public AdapterCategoryNew(Context context, List<CategoryNew> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and the append methods never meet
        // null.
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_new, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryNew m = items.get(position);
        holder.tvName.setText(m.getName());

        // بارگذاری تصویر از Constant.getURLimgCategory
        String imagePath = m.getImage();
        // The else branch has to set the placeholder itself, because a recycled holder's ImageView
        // would otherwise keep the previous row's picture.
        if (imagePath != null && !imagePath.isEmpty()) {
            String fullUrl = Constant.getURLimgCategory(imagePath); // ساخت URL کامل
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk. The
            // same placeholder is shown while loading and after a failure.
            Glide.with(context)
                    .load(fullUrl) // فقط رشته URL
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_category_placeholder) // موقع لود
                            .error(R.drawable.ic_category_placeholder) // در صورت خطا
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.ivImage);
        } else {
            // اگر تصویر خالی باشه، تصویر پیش‌فرض نمایش داده بشه
            holder.ivImage.setImageResource(R.drawable.ic_category_placeholder);
        }

        // کلیک روی کل آیتم
        holder.lytParent.setOnClickListener(v -> {
            // The listener is set again on every bind and captures this row's item, so a recycled
            // view reports the entry it currently shows.
            if (onItemClickListener!=null){
                onItemClickListener.onItemClick(v,m);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<CategoryNew> newItems) {
        this.items = newItems != null ? newItems : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addItems(List<CategoryNew> newItems) {
        // Append new items to existing ones
        int startPosition = items.size();
        // Example: with 10 existing items and 5 new ones, startPosition is 10 and positions 10
        // through 14 are announced as inserted, so only the new rows animate in. newItems must be
        // non-null.
        items.addAll(newItems);
        notifyItemRangeInserted(startPosition, newItems.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivImage;
        MaterialRippleLayout lytParent;

        public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_category_name);
            ivImage = v.findViewById(R.id.iv_category_image);
            lytParent = v.findViewById(R.id.lyt_parent);
        }
    }
}
