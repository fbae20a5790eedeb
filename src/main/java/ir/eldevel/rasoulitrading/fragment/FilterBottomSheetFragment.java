/*
 * Shows a bottom sheet where the user picks one option from a list, with live text search and a
 * clear button, and reports the pick to a listener. newInstance packs a title, the options, the
 * selected id and a filter key into the arguments. onCreate unpacks them and copies the options
 * into filteredOptions, and onViewCreated builds the adapter over that same filteredOptions
 * object. Typing refills filteredOptions in place and refreshes the adapter. Choosing a row or
 * clearing calls the listener, if one is set, and then dismisses the sheet either way.
 */
package ir.eldevel.rasoulitrading.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.model.FilterOption;

import java.util.ArrayList;
import java.util.List;

public class FilterBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * newInstance writes these keys and onCreate reads the same ones back, so the two must stay in
     * step.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_OPTIONS = "options";
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_FILTER_KEY = "filter_key";

    private String title;
    private String filterKey;
    /**
     * options is the full list and is not changed after onCreate; filteredOptions is the list the
     * adapter shows, and filterOptions mutates it in place.
     */
    private List<FilterOption> options = new ArrayList<>();
    private List<FilterOption> filteredOptions = new ArrayList<>();
    /**
     * Id of the option to show as checked; it is empty when none was passed.
     */
    private String selectedId = "";

    private EditText etSearch;
    private FilterAdapter adapter;
    /**
     * Set only through setOnFilterSelectedListener and not kept in the arguments, so a recreated
     * sheet has no listener until the setter is called again. Until then, selections just dismiss.
     */
    private OnFilterSelectedListener listener;

    public interface OnFilterSelectedListener {
        // filterKey: کلید لیست
        // brandId: شناسه گزینه انتخاب شده
        // brandName: نام گزینه انتخاب شده
        // guaranteeNumber: متن داخل آخرین پرانتز نام، در صورت وجود
        void onFilterSelected(String filterKey, String brandId, String brandName, String guaranteeNumber);
    }

    /**
     * options is copied into a new ArrayList because the Bundle stores an ArrayList of Parcelable
     * FilterOption items. onCreate reads the options back from this argument bundle.
     */
    public static FilterBottomSheetFragment newInstance(String title, List<FilterOption> options, String selectedId, String filterKey) {
        FilterBottomSheetFragment fragment = new FilterBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_OPTIONS, new ArrayList<>(options));
        args.putString(ARG_SELECTED_ID, selectedId);
        args.putString(ARG_FILTER_KEY, filterKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            filterKey = getArguments().getString(ARG_FILTER_KEY);
            options = getArguments().getParcelableArrayList(ARG_OPTIONS);
            selectedId = getArguments().getString(ARG_SELECTED_ID, "");

            // filteredOptions starts as a copy rather than the same list, so clearing it during a
            // search leaves options intact.
            if (options != null) {
                filteredOptions = new ArrayList<>(options);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvTotalCount = view.findViewById(R.id.tv_total_count);
        etSearch = view.findViewById(R.id.et_search);
        RecyclerView rvOptions = view.findViewById(R.id.rv_options);
        View btnClearFilter = view.findViewById(R.id.btn_clear_filter);

        // تنظیم عنوان
        tvTitle.setText(title != null ? title : "انتخاب گزینه");

        // The count uses the size of the full options list, so it stays the same while a search
        // narrows the rows.
        if (options != null) {
            tvTotalCount.setText(String.format("(%d مورد)", options.size()));
        }

        // تنظیم RecyclerView
        rvOptions.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter keeps a reference to filteredOptions, so filterOptions must mutate this list
        // and never reassign the field; otherwise search results would not appear.
        adapter = new FilterAdapter(filteredOptions, selectedId, filterKey, option -> {
            if (listener != null) {
                String brandId = option.id;
                String brandName = option.name;

                // اگر متنی در پرانتز آخر نام است: "نام (شماره)" -> استخراج شماره
                String guaranteeNumber = null;
                // Trace: "Brand (123)" gives start 6 and end 10, so the number is "123". A name
                // that starts with "(" fails start > 0, and a last ")" that comes before the last
                // "(" fails end > start; both leave the number null.
                if (option.name.contains("(") && option.name.contains(")")) {
                    int start = option.name.lastIndexOf("(");
                    int end = option.name.lastIndexOf(")");
                    if (start > 0 && end > start) {
                        guaranteeNumber = option.name.substring(start + 1, end);
                    }
                }

                listener.onFilterSelected(filterKey, brandId, brandName, guaranteeNumber);
            }
            // Dismisses even when no listener is set, in which case the choice is dropped.
            dismiss();
        });
        rvOptions.setAdapter(adapter);

        // جستجو
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, so the list is refiltered with each keystroke.
                filterOptions(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // پاک کردن فیلتر
        btnClearFilter.setOnClickListener(v -> {
            if (listener != null) {
                // An empty id and name with a null number tell the listener that the filter was
                // cleared.
                listener.onFilterSelected(filterKey, "", "", null);
            }
            dismiss();
        });
    }

    /**
     * Rebuilds filteredOptions from options. An empty query restores every option; otherwise an
     * option is kept when the query is a case-insensitive substring of its name, so "sam" matches
     * "Samsung". Results keep the order of options.
     */
    private void filterOptions(String query) {
        filteredOptions.clear();

        if (query.isEmpty()) {
            filteredOptions.addAll(options);
        } else {
            String lowerQuery = query.toLowerCase();
            for (FilterOption option : options) {
                if (option.name.toLowerCase().contains(lowerQuery)) {
                    filteredOptions.add(option);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    // Adapter داخلی
    private static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        /**
         * items is the fragment's filteredOptions object and is read on every bind, so in-place
         * changes show after notifyDataSetChanged.
         */
        private final List<FilterOption> items;
        /**
         * Fixed at construction and used only to check the radio button whose option id matches.
         */
        private final String selectedId;
        private final String filterKey;
        private final OnItemSelectedListener listener;

        public FilterAdapter(List<FilterOption> items, String selectedId, String filterKey, OnItemSelectedListener listener) {
            this.items = items;
            this.selectedId = selectedId;
            this.filterKey = filterKey;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_option, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FilterOption option = items.get(position);

            holder.tvName.setText(option.name);

            // نمایش تعداد کالا در یک خط (مثلاً: "(245)")
            if (option.getProductCountAsInt() > 0) {
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText(String.format("(%d)", option.getProductCountAsInt()));
            } else {
                holder.tvCount.setVisibility(View.GONE);
            }

            // تنظیم RadioButton
            holder.radioButton.setChecked(option.id.equals(selectedId));

            // کلیک روی آیتم - انتخاب گزینه
            holder.itemView.setOnClickListener(v -> listener.onItemSelected(option));

            // کلیک روی RadioButton - انتخاب گزینه
            holder.radioButton.setOnClickListener(v -> listener.onItemSelected(option));

            // کلیک روی nameText - انتخاب گزینه
            holder.tvName.setOnClickListener(v -> listener.onItemSelected(option));

            // کلیک روی countText - انتخاب گزینه
            holder.tvCount.setOnClickListener(v -> listener.onItemSelected(option));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the three row views once per holder, so each bind reuses them.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvCount;
            RadioButton radioButton;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_option_name);
                tvCount = itemView.findViewById(R.id.tv_option_count);
                radioButton = itemView.findViewById(R.id.radio_option);
            }
        }

        /**
         * Carries a row tap back to the fragment's lambda, which extracts the number from the
         * name, calls the listener and dismisses the sheet.
         */
        interface OnItemSelectedListener {
            void onItemSelected(FilterOption option);
        }
    }
}
