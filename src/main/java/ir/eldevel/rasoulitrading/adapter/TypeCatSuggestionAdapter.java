/*
 * Lists product-type suggestions for a search query. Each row's title combines the query with the
 * type name, its subtitle adds the type's group, and the type's product count is shown when
 * present. Rows are built up front as SuggestionItem values and handed in through setItems. A tap
 * passes the row's item to the listener given at construction.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.model.FilterOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter ساده برای نمایش پیشنهاد نوع کالا (TypeCat)
 * هر آیتم: عنوان، ساب‌تایتل و تعداد محصول
 */
public class TypeCatSuggestionAdapter extends RecyclerView.Adapter<TypeCatSuggestionAdapter.VH> {

    /**
     * The adapter owns this list, and setItems copies into it rather than keeping the caller's
     * list.
     */
    private final List<SuggestionItem> items   = new ArrayList<>();
    private final OnSuggestionClickListener listener;

    public interface OnSuggestionClickListener {
        void onSuggestionClick(SuggestionItem item);
    }

    /** داده‌های هر سطر پیشنهاد */
    public static class SuggestionItem {
        public final FilterOption option;   // آیتم فیلتر — نوع کالا
        public final String       query;    // متن جستجوی کاربر
        public final String       displayTitle;
        public final String       displaySubtitle;

        /**
         * Title and subtitle are computed once, here. option must be non-null because its name and
         * groupName are read. A null query appears in the title as the text "null", by Java string
         * concatenation.
         */
        public SuggestionItem(FilterOption option, String query) {
            this.option = option;
            this.query  = query;

            // عنوان: «جستجوی «عبارت» در نام نوع کالا»
            this.displayTitle    = "جستجوی «" + query + "» در " + option.name;

            // ساب‌تایتل: «نوع کالا · نام گروه» یا «نوع کالا»
            if (option.groupName != null && !option.groupName.isEmpty()
                    && !"بدون گروه".equals(option.groupName)) {
                // The group is added only when it is non-empty and differs from the fixed string
                // compared above. Otherwise the subtitle is the type label alone.
                this.displaySubtitle = "نوع کالا · " + option.groupName;
            } else {
                this.displaySubtitle = "نوع کالا";
            }
        }
    }

    public TypeCatSuggestionAdapter(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SuggestionItem> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_suggestion, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        SuggestionItem item = items.get(pos);
        h.tvTitle.setText(item.displayTitle);
        h.tvSubtitle.setText(item.displaySubtitle);

        String cnt = item.option.productCount;
        // The count label is hidden for a null, empty or "0" count; "12" shows 12 followed by the
        // fixed suffix. The check compares text, so "00" would still be shown.
        if (cnt != null && !cnt.isEmpty() && !"0".equals(cnt)) {
            h.tvCount.setVisibility(View.VISIBLE);
            h.tvCount.setText(cnt + " محصول");
        } else {
            h.tvCount.setVisibility(View.GONE);
        }

        // Set again on every bind so a recycled row reports its current item. A null listener
        // makes taps do nothing.
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onSuggestionClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvSubtitle;
        final TextView tvCount;

        VH(@NonNull View v) {
            super(v);
            tvTitle    = v.findViewById(R.id.tv_suggestion_title);
            tvSubtitle = v.findViewById(R.id.tv_suggestion_subtitle);
            tvCount    = v.findViewById(R.id.tv_suggestion_count);
        }
    }
}
