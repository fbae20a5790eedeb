/*
 * Runs a product search screen that merges a debounced text query, eight filter chips, three sort
 * chips and an in-stock chip into one parameter map, sends it to the search API and pages the
 * results into a two-column grid. At start, intent extras seed the filters, then the full filter
 * catalogue is fetched, followed by the counts of filters still available and the first page of
 * results. Each later change to the parameter map ends in resetSearch, and most also re-request
 * the available filters. Those lists enable or disable the chips and feed the type-category
 * suggestion dropdown under the search box. State is shared through currentFilters,
 * availableOptions and the paging flags, and Retrofit delivers every callback on the main thread.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.ProductAdapter;
import ir.eldevel.rasoulitrading.adapter.TypeCatSuggestionAdapter;
import ir.eldevel.rasoulitrading.connection.API;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.FilterResponse;
import ir.eldevel.rasoulitrading.connection.callbacks.InitialFilterResponse;
import ir.eldevel.rasoulitrading.connection.callbacks.SearchResponse;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.fragment.FilterBottomSheetFragment;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.FilterOption;
import ir.eldevel.rasoulitrading.model.Products;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySearchAdvance extends AppCompatActivity {

    private static final String TAG = "SearchAdvance";
    /**
     * Upper bound for the suggestion list, in dp, converted to pixels when the list is laid out.
     * With a density of 3.0 it becomes 720 px.
     */
    private static final int SUGGESTIONS_MAX_HEIGHT_DP = 240;

    // Views
    private Toolbar toolbar;
    private TextView tvEmpty, tvTotalProducts, tvLoadingMore;
    private ProgressBar progressBar, progressMore;
    private RecyclerView rvSearchSuggestions, recyclerProducts;
    private FrameLayout progressMoreContainer;
    private LinearLayout filterChipsContainer;
    private SwipeRefreshLayout swipeRefresh;

    // Suggestion
    private View suggestionsContainer;
    private TypeCatSuggestionAdapter suggestionAdapter;
    /**
     * The query most recently passed to updateTypeCatSuggestions, recorded even when suggestions
     * are suppressed. Filter responses compare against it so that a reply for an older query does
     * not redraw the dropdown.
     */
    private String lastSuggestionQuery = "";
    /**
     * The pending debounced search. Each keystroke removes it from searchHandler before posting a
     * new one, so only the last edit within 400 ms runs.
     */
    private Runnable searchRunnable;

    // Adapters & API
    private ProductAdapter productAdapter;
    /**
     * Created in onCreate before the first network call; any method that enqueues a request
     * assumes it is already set.
     */
    private API api;

    // Filters
    private Map<String, Object> currentFilters = new HashMap<>();
    /**
     * Options per filter key, such as "brand_id" or "color", shown in the bottom sheet and used to
     * enable chips. parseAndStoreAllFilters rebuilds it and parseAndStoreAvailableFilters empties
     * and refills it, so a key with an empty list means the current filters leave nothing to pick.
     */
    private Map<String, List<FilterOption>> availableOptions = new HashMap<>();
    /**
     * Display names of the chosen filter values, keyed like currentFilters. Kept in step with
     * currentFilters wherever a filter is added or removed, and read only by the summary toast.
     */
    private Map<String, String> selectedFilterNames = new HashMap<>();

    // Products list
    private List<Products> productList = new ArrayList<>();
    /**
     * Page number as reported by the last successful response, not as requested. loadMoreProducts
     * asks for currentPage + 1.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    /**
     * True from the moment a search is sent until its response or non-cancelled failure arrives.
     * It blocks further scroll-triggered loads and tells searchProducts that searchCall is still
     * in flight.
     */
    private boolean isLoading = false;
    private Call<SearchResponse> searchCall;
    /**
     * Set when the server reports currentPage >= totalPages or a later page comes back empty, and
     * cleared by resetSearch.
     */
    private boolean isLastPage = false;

    // Search
    private Handler searchHandler = new Handler();
    /**
     * Gates the suggestion dropdown. Typing or focusing the box sets it, while an explicit search,
     * a sort or stock change, a chip removal or a picked suggestion clears it, so a late filter
     * response cannot reopen the dropdown after those actions.
     */
    private boolean allowSuggestions = true;

    // Filter titles and keys
    private final String[] filterTitles = {
            "دسته‌بندی اصلی", "نوع کالا", "برند", "رنگ",
            "ظرفیت", "طرح", "سایز", "تعداد در بسته"
    };

    /**
     * Parallel to filterTitles: index i pairs a chip title with the request key it sets.
     * addFilterChips, getFilterTitle and resetAllFilters all rely on the two arrays having the
     * same length and order.
     */
    private final String[] filterKeys = {
            "main_cat_id", "type_cat_id", "brand_id", "color",
            "capacity", "pattern", "size", "quantity"
    };

    // ================== Static Methods ==================

    public static void navigateWithBrand(Context ctx, String brandId, String brandName) {
        // The extras written here are read by processIntentFilters, which turns the id into a
        // brand filter and the name into chip text. A null or empty id leaves the filter unset.
        Intent intent = new Intent(ctx, ActivitySearchAdvance.class);
        intent.putExtra("filter_brand_id", brandId);
        intent.putExtra("filter_brand_name", brandName);
        ctx.startActivity(intent);
    }

    /**
     * Opens the screen pre-filtered by a main category. The id becomes the "main_cat_id" filter
     * when the screen starts.
     */
    public static void navigateWithCategory(Context ctx, String catId, String catName) {
        Intent intent = new Intent(ctx, ActivitySearchAdvance.class);
        intent.putExtra("filter_category_id", catId);
        intent.putExtra("filter_category_name", catName);
        ctx.startActivity(intent);
    }

    /**
     * The group extra is only shown on the chip as "name (group)". It is not sent as a filter.
     */
    public static void navigateWithTypeCategory(Context ctx, String typeCatId,
                                                String typeCatName, String typeCatGroup) {
        Intent intent = new Intent(ctx, ActivitySearchAdvance.class);
        intent.putExtra("filter_type_cat_id", typeCatId);
        intent.putExtra("filter_type_cat_name", typeCatName);
        intent.putExtra("filter_type_cat_group", typeCatGroup);
        ctx.startActivity(intent);
    }

    // ================== Lifecycle ==================

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Ordering in onCreate: views and listeners first, then the API client, then the intent
     * filters, then loadAllFilters. As a result, the first search, fired from loadAllFilters,
     * already carries any filters passed in the intent.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search_advance);

        // Lays content behind the system bars: API 30 and above use WindowCompat, while older
        // versions set the equivalent layout flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // initComponent must come before processIntentFilters, because
        // updateChipTextWithoutOpeningSheet looks up chips that addFilterChips creates there. api
        // is set before loadAllFilters, the first call that uses it.
        initComponent();
        setupToolbar();

        // Assigned after initComponent has attached listeners that call the API. This works only
        // because none of them can fire before onCreate returns.
        api = RestAdapter.createAPI();

        // Filters seeded here go into currentFilters before any request is made. The catalogue
        // load that follows does not clear currentFilters, so they survive it.
        processIntentFilters();
        loadAllFilters();
    }

    // ================== Intent Processing ==================

    private void processIntentFilters() {
        Intent intent = getIntent();

        String brandId = intent.getStringExtra("filter_brand_id");
        String brandName = intent.getStringExtra("filter_brand_name");
        // An empty id is treated like a missing one. When the name is missing, a generic label is
        // stored as the display name, but the chip text is built from the raw name and can show
        // "null".
        if (brandId != null && !brandId.isEmpty()) {
            currentFilters.put("brand_id", brandId);
            selectedFilterNames.put("brand_id", brandName != null ? brandName : "برند");
            updateChipTextWithoutOpeningSheet("brand_id", "برند", brandName, null);
        }

        String categoryId = intent.getStringExtra("filter_category_id");
        String categoryName = intent.getStringExtra("filter_category_name");
        if (categoryId != null && !categoryId.isEmpty()) {
            currentFilters.put("main_cat_id", categoryId);
            selectedFilterNames.put("main_cat_id", categoryName != null ? categoryName : "دسته‌بندی");
            updateChipTextWithoutOpeningSheet("main_cat_id", "دسته‌بندی اصلی", categoryName, null);
        }

        String typeCatId = intent.getStringExtra("filter_type_cat_id");
        String typeCatName = intent.getStringExtra("filter_type_cat_name");
        String typeCatGroup = intent.getStringExtra("filter_type_cat_group");
        // The group only changes the chip text. For example, name "Mug" with group "Kitchen" shows
        // "title: Mug (Kitchen)".
        if (typeCatId != null && !typeCatId.isEmpty()) {
            currentFilters.put("type_cat_id", typeCatId);
            selectedFilterNames.put("type_cat_id", typeCatName != null ? typeCatName : "نوع کالا");
            updateChipTextWithoutOpeningSheet("type_cat_id", "نوع کالا", typeCatName, typeCatGroup);
        }
    }

    // ================== Search Listener ==================

    private void setupSearchListener() {
        // All three listeners below work on this one text field and share searchHandler,
        // searchRunnable and allowSuggestions with the rest of the activity.
        TextInputEditText etSearch = findViewById(R.id.et_search);

        // Each change does two things. It filters the cached type categories for suggestions at
        // once, and after 400 ms of no further typing it writes the query into the filters and
        // runs a search.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancels the search scheduled by the previous keystroke. Typing "abc" quickly
                // therefore runs a single search for "abc", not three.
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                // Typing always re-enables suggestions, even after a search or a selection turned
                // them off.
                allowSuggestions = true;
                final String query = s.toString().trim();

                // Uses whatever type-category options are already cached; the debounced request
                // below refreshes them for this query.
                updateTypeCatSuggestions(query);

                // Captures the trimmed query at the time of the keystroke. A cleared box removes
                // "search" from the filters, so the next search is unfiltered by text.
                searchRunnable = () -> {
                    Log.d(TAG, "اجرای جستجو با عبارت: " + query);

                    if (!query.isEmpty()) {
                        currentFilters.put("search", query);
                    } else {
                        currentFilters.remove("search");
                    }

                    loadAvailableFiltersForSuggestions(query);
                    resetSearch();
                };

                // Posts on the handler the activity was constructed with. The runnable therefore
                // runs on the main thread, where it may touch views and currentFilters.
                searchHandler.postDelayed(searchRunnable, 400);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The keyboard's search action runs the search at once without waiting for the debounce,
        // and turns suggestions off so the dropdown stays closed.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Drops any pending debounced search first, so the same query is not searched
                // twice.
                searchHandler.removeCallbacks(searchRunnable);
                allowSuggestions = false;
                hideSuggestions();

                String query = etSearch.getText().toString().trim();
                if (!query.isEmpty()) {
                    currentFilters.put("search", query);
                } else {
                    currentFilters.remove("search");
                }
                // Unlike the debounced path, this reloads available filters reading the query back
                // from the text field, not from a captured value.
                loadAvailableFilters();
                resetSearch();
                return true;
            }
            return false;
        });

        // Losing focus hides the dropdown after 150 ms rather than at once. Regaining focus
        // re-enables suggestions and shows them again for any text already in the box.
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchHandler.postDelayed(this::hideSuggestions, 150);
            } else {
                allowSuggestions = true;
                String query = etSearch.getText() != null ?
                        etSearch.getText().toString().trim() : "";
                if (!query.isEmpty()) {
                    updateTypeCatSuggestions(query);
                }
            }
        });
    }

    // ================== Suggestions ==================

    private void setupSuggestionsRecycler() {
        // The container may be absent from the layout. The visibility code therefore checks it for
        // null, while the recycler itself is assumed to exist.
        suggestionsContainer = findViewById(R.id.suggestions_container);
        rvSearchSuggestions = findViewById(R.id.rv_search_suggestions);

        rvSearchSuggestions.setLayoutManager(new LinearLayoutManager(this));
        rvSearchSuggestions.setNestedScrollingEnabled(true);

        // A tap on a suggestion row is delivered to onTypeCatSuggestionSelected.
        suggestionAdapter = new TypeCatSuggestionAdapter(this::onTypeCatSuggestionSelected);
        rvSearchSuggestions.setAdapter(suggestionAdapter);
    }

    /**
     * Shows up to 12 type categories whose name or group contains q, ignoring case. It hides the
     * dropdown when suggestions are off, q is empty, no type categories are cached, or nothing
     * matches.
     */
    private void updateTypeCatSuggestions(String q) {
        // Recorded before any early return, so filter responses can check whether they still
        // belong to the latest text.
        lastSuggestionQuery = q;

        // Suppressed state wins over any query; this is how a late filter response is kept from
        // reopening the dropdown.
        if (!allowSuggestions) {
            hideSuggestions();
            return;
        }

        if (q == null || q.length() < 1) {
            hideSuggestions();
            return;
        }

        // This list is empty after the initial catalogue load and is only filled by an
        // available-filters response. Until one arrives, no suggestions appear.
        List<FilterOption> typeCats = availableOptions.get("type_cat_id");
        if (typeCats == null || typeCats.isEmpty()) {
            hideSuggestions();
            return;
        }

        // Lowercasing uses the default locale on both sides. A match in the group alone is enough:
        // query "kit" matches any option whose group contains "kit".
        String lowerQ = q.toLowerCase();
        List<TypeCatSuggestionAdapter.SuggestionItem> filtered = new ArrayList<>();

        for (FilterOption option : typeCats) {
            if (option == null || option.name == null) continue;

            String name = option.name.toLowerCase();
            String group = (option.groupName != null) ? option.groupName.toLowerCase() : "";

            if (name.contains(lowerQ) || group.contains(lowerQ)) {
                filtered.add(new TypeCatSuggestionAdapter.SuggestionItem(option, q));
            }
            // The cap is checked after each option, so the list stops at exactly 12 entries.
            if (filtered.size() >= 12) break;
        }

        if (filtered.isEmpty()) {
            hideSuggestions();
            return;
        }

        suggestionAdapter.setItems(filtered);

        if (suggestionsContainer != null) {
            suggestionsContainer.setVisibility(View.VISIBLE);
        }
        rvSearchSuggestions.setVisibility(View.VISIBLE);

        // Deferred until the list has been laid out, so that getHeight reflects the new items.
        rvSearchSuggestions.post(() -> {
            int maxHeightPx = (int) (SUGGESTIONS_MAX_HEIGHT_DP *
                    getResources().getDisplayMetrics().density);

            int contentHeight = rvSearchSuggestions.getHeight();
            ViewGroup.LayoutParams lp = rvSearchSuggestions.getLayoutParams();

            // More than five items, or content taller than the limit, pins the height to the limit
            // so the list scrolls. Three short rows use WRAP_CONTENT. The filtered list is
            // captured at the time of this call.
            if (contentHeight > maxHeightPx || filtered.size() > 5) {
                lp.height = maxHeightPx;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            rvSearchSuggestions.setLayoutParams(lp);
        });
    }

    /**
     * Every view is null-checked because focus and filter callbacks may call this before or after
     * the views exist.
     */
    private void hideSuggestions() {
        if (suggestionsContainer != null) {
            suggestionsContainer.setVisibility(View.GONE);
        }
        if (rvSearchSuggestions != null) {
            rvSearchSuggestions.setVisibility(View.GONE);
        }
        if (suggestionAdapter != null) {
            suggestionAdapter.clear();
        }
    }

    /**
     * Applies the tapped type category as a filter and searches at once. The pending debounced
     * search is dropped and suggestions are turned off, so the dropdown does not reappear from the
     * response.
     */
    private void onTypeCatSuggestionSelected(TypeCatSuggestionAdapter.SuggestionItem item) {
        if (item == null || item.option == null) return;

        Log.d(TAG, "===== SUGGESTION CLICK =====");
        Log.d(TAG, "query: " + item.query);
        Log.d(TAG, "type_cat id: " + item.option.id);
        Log.d(TAG, "type_cat name: " + item.option.name);
        Log.d(TAG, "group: " + item.option.groupName);

        // Removes the debounced search first, so it cannot run afterwards and overwrite the
        // filters set here.
        searchHandler.removeCallbacks(searchRunnable);
        hideSuggestions();
        allowSuggestions = false;

        FilterOption option = item.option;
        String query = item.query;

        // The chosen category replaces any earlier type category. "type_cat_group" is removed as
        // well, although every request copy also strips it.
        currentFilters.put("type_cat_id", option.id);
        currentFilters.remove("type_cat_group");

        selectedFilterNames.put("type_cat_id", option.name);
        updateChipTextWithoutOpeningSheet("type_cat_id", "نوع کالا",
                option.name, option.groupName);

        // The typed text stays part of the search. An empty query leaves any existing "search"
        // value as it was.
        if (query != null && !query.isEmpty()) {
            currentFilters.put("search", query);
        }

        Log.d(TAG, "filters FINAL: " + currentFilters.toString());

        // Clearing focus triggers the focus listener, which hides the dropdown again after 150 ms.
        TextInputEditText etSearch = findViewById(R.id.et_search);
        if (etSearch != null) {
            etSearch.clearFocus();
        }

        loadAvailableFilters();
        resetSearch();
    }

    /**
     * Marks the chip for key as checked with "title: value" text, without opening the bottom
     * sheet. It works by detaching the chip's listener before setChecked(true) and then installing
     * a replacement, which permanently takes the place of the listener added in addFilterChips.
     * The chip must already exist, so addFilterChips has to have run.
     */
    private void updateChipTextWithoutOpeningSheet(String key, String title,
                                                   String value, String groupName) {
        for (int i = 0; i < filterChipsContainer.getChildCount(); i++) {
            View child = filterChipsContainer.getChildAt(i);

            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                if (key.equals(chip.getTag())) {
                    String displayText = value;
                    // Adds the group in parentheses unless it is empty or the label
                    // parseAndStoreAvailableFilters uses for items without a group. For example,
                    // "Cup" in "Kitchen" becomes "Cup (Kitchen)".
                    if (groupName != null && !groupName.isEmpty()
                            && !groupName.equals("بدون گروه")) {
                        displayText = value + " (" + groupName + ")";
                    }

                    // Without this, setChecked(true) would run the old listener and open the
                    // filter sheet.
                    chip.setOnCheckedChangeListener(null);
                    chip.setText(title + ": " + displayText);
                    chip.setChecked(true);
                    chip.setChipBackgroundColorResource(R.color.chip_selected_bg);
                    chip.setTextColor(0xFFFFFFFF);

                    // Checking the chip again opens the sheet. Unchecking it removes the filter
                    // and reloads only if the key is still set, so a chip unchecked after its
                    // filter was already removed only changes colour.
                    chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            chip.setChipBackgroundColorResource(R.color.chip_selected_bg);
                            chip.setTextColor(0xFFFFFFFF);
                            showFilterBottomSheet(title, (String) chip.getTag());
                        } else {
                            // The key comes from the chip tag, which addFilterChips set to the
                            // matching filterKeys entry.
                            String filterKey = (String) chip.getTag();
                            if (currentFilters.containsKey(filterKey)) {
                                currentFilters.remove(filterKey);
                                selectedFilterNames.remove(filterKey);
                                chip.setText(title);

                                loadAvailableFilters();
                                resetSearch();
                            }
                            chip.setChipBackgroundColorResource(R.color.chip_filter_bg);
                            chip.setTextColor(getResources().getColor(R.color.grey_90));
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Fetches filter counts for the debounced query. It works on a copy of currentFilters, so
     * stripping "type_cat_group" or setting "search" here never changes the filters a search
     * sends.
     */
    private void loadAvailableFiltersForSuggestions(String query) {
        Log.d(TAG, "========== loadAvailableFiltersForSuggestions ==========");

        // Copied so the removal below applies to this request only.
        Map<String, Object> countFilters = new HashMap<>(currentFilters);
        countFilters.remove("type_cat_group");

        if (query != null && !query.isEmpty()) {
            countFilters.put("search", query);
        }

        api.getAvailableFilters(countFilters).enqueue(new Callback<FilterResponse>() {
            @Override
            public void onResponse(Call<FilterResponse> call, Response<FilterResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    FilterResponse filterResponse = response.body();
                    if ("success".equals(filterResponse.status)) {
                        parseAndStoreAvailableFilters(filterResponse);
                        updateChipsAvailability();

                        // Refreshes the dropdown only if the text has not changed since this
                        // request was sent. A reply for "ab" that arrives after the user typed
                        // "abc" updates the chips but not the suggestions.
                        if (query != null && query.equals(lastSuggestionQuery)) {
                            updateTypeCatSuggestions(query);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FilterResponse> call, Throwable t) {
                Log.e(TAG, "onFailure available filters (suggestions): " + t.getMessage(), t);
            }
        });
    }

    // ================== Toolbar ==================

    private void setupToolbar() {
        // The toolbar becomes the action bar, so menu and title calls go through it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    // ================== Init Components ==================

    private void initComponent() {
        // A start search icon and an end clear-text icon, both tinted grey. Clearing the text
        // fires the text watcher like any other edit.
        TextInputLayout searchInputLayout = findViewById(R.id.search_input_layout);
        searchInputLayout.setStartIconDrawable(R.drawable.ic_search);
        searchInputLayout.setStartIconTintList(
                ColorStateList.valueOf(getResources().getColor(R.color.grey_700))
        );
        searchInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        searchInputLayout.setEndIconTintList(
                ColorStateList.valueOf(getResources().getColor(R.color.grey_700))
        );

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());

        // These setup calls attach listeners only; none of them fires a request during startup.
        setupSuggestionsRecycler();
        setupSortChips();
        setupSearchListener();

        progressMoreContainer = findViewById(R.id.progress_more_container);
        progressMore = findViewById(R.id.progress_more);
        tvLoadingMore = findViewById(R.id.tv_loading_more);

        filterChipsContainer = findViewById(R.id.filterChipsContainer);
        ImageButton btnReset = findViewById(R.id.btn_reset_filters);
        btnReset.setOnClickListener(v -> resetAllFilters());

        tvTotalProducts = findViewById(R.id.tv_total_products);
        recyclerProducts = findViewById(R.id.recycler_products);
        // Two columns, so scroll positions below count single products, not rows.
        recyclerProducts.setLayoutManager(new GridLayoutManager(this, 2));
        productAdapter = new ProductAdapter(this, productList);
        recyclerProducts.setAdapter(productAdapter);
        recyclerProducts.setVisibility(View.VISIBLE);

        // Logs the list's size and adapter state once after the first layout pass.
        recyclerProducts.post(() -> {
            Log.d(TAG, "========== اطلاعات RecyclerView ==========");
            Log.d(TAG, "RecyclerView visibility: " + recyclerProducts.getVisibility());
            Log.d(TAG, "RecyclerView height: " + recyclerProducts.getHeight());
            Log.d(TAG, "RecyclerView width: " + recyclerProducts.getWidth());
            Log.d(TAG, "RecyclerView adapter: " +
                    (recyclerProducts.getAdapter() != null ? "دارد" : "ندارد"));
            Log.d(TAG, "Adapter item count: " +
                    (recyclerProducts.getAdapter() != null ?
                            recyclerProducts.getAdapter().getItemCount() : 0));
            Log.d(TAG, "==========================================");
        });

        // Loads the next page when scrolling down reaches the last item. For example, with 40
        // items and the last visible position at 39, both checks pass and page currentPage + 1 is
        // requested.
        recyclerProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Upward and horizontal-only scrolls never trigger a load.
                if (dy <= 0) return;

                GridLayoutManager layoutManager =
                        (GridLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Both flags are checked here and again in loadMoreProducts, so an in-flight
                // request or a final page stops a repeat load.
                if (!isLoading && !isLastPage) {
                    if (lastVisibleItemPosition >= totalItemCount - 1) {
                        if (totalItemCount - lastVisibleItemPosition <= 2) {
                            loadMoreProducts();
                        }
                    }
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh re-runs page 1 with the current filters. The refreshing spinner stops in
        // either search callback.
        swipeRefresh.setOnRefreshListener(this::resetSearch);

        progressBar = findViewById(R.id.progress_bar);
        tvEmpty = findViewById(R.id.tv_empty);

        // Creates the eight filter chips that the intent processing and availability updates look
        // up by tag.
        addFilterChips();

        // A tapped product opens its detail screen.
        productAdapter.setOnProductClickListener(new ProductAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(Products products) {
                ActivityProductShow.navigate(
                        ActivitySearchAdvance.this, products, false);
                Log.e(TAG, "befor: " + products.title);
            }
        });

        // The cart button on each product card goes through addProductToCart.
        productAdapter.setOnAddToCartClickListener(product -> {
            addProductToCart(product);
        });
    }

    /**
     * Adds a product to the local cart database once. It refuses products with no stock and
     * products already in the cart, then builds a Cart with null prices turned into 0, refreshes
     * that product's card and updates the badge. product.id must be a numeric string, since it is
     * parsed as a long.
     */
    private void addProductToCart(Products product) {
        // A null quantity counts as out of stock, just like zero or a negative value.
        if (product.qty == null || product.qty <= 0) {
            Toast.makeText(this, "محصول موجود نیست", Toast.LENGTH_SHORT).show();
            return;
        }

        DatabaseHandler db = new DatabaseHandler(this);
        // Lookup by product id; a non-null result means the item is already in the cart, and it is
        // not added twice or merged.
        Cart existingCart = db.getCart(Long.parseLong(product.id));
        if (existingCart != null) {
            Toast.makeText(this, "محصول در سبد خرید وجود دارد", Toast.LENGTH_SHORT).show();
            return;
        }

        // The pack size defaults to 1. It comes from the product only when is_pack is "1" and pack
        // parses as an integer: "6" gives 6, while "six" or "6.5" leaves 1.
        int pack = 1;
        if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
            try {
                pack = Integer.parseInt(product.pack);
            } catch (Exception ignored) {
            }
        }

        // Each missing price becomes 0, so the Cart is always built with concrete numbers.
        double price = product.price != null ? product.price : 0;
        double priceDiscount = product.price_discount != null ? product.price_discount : 0;
        double hamprice = product.hamprice != null ? product.hamprice : 0;
        double hampriceDiscount = product.hamprice_discount != null ? product.hamprice_discount : 0;

        // Stamped with the current time in milliseconds. The image, unit and barcode default to
        // empty strings and the quantity to 0.
        Cart cart = new Cart(Long.valueOf(product.id), product.title, product.image != null ? product.image : "",
                pack,
                price,
                priceDiscount,
                hampriceDiscount,
                hamprice,
                System.currentTimeMillis(),
                product.qty != null ? product.qty : 0,
                product.unit != null ? product.unit : "",
                product.barcode != null ? product.barcode : "");

        Log.d("CART_DEBUG", "=== BEFORE SAVE ===");
        Log.d("CART_DEBUG", "cart.price_item: " + cart.price_item);
        Log.d("CART_DEBUG", "cart.naghdiprice: " + cart.naghdiprice);
        Log.d("CART_DEBUG", "cart.chekprice: " + cart.chekprice);
        Log.d("CART_DEBUG", "cart.oldprice_item: " + cart.oldprice_item);
        Log.d("CART_DEBUG", "===================");

        db.saveCart(cart);

        // Reads the row back after saving and logs its prices to check what was stored.
        Cart savedCart = db.getCart(Long.parseLong(product.id));
        if (savedCart != null) {
            Log.d("CART_DEBUG", "=== AFTER SAVE ===");
            Log.d("CART_DEBUG", "savedCart.price_item: " + savedCart.price_item);
            Log.d("CART_DEBUG", "savedCart.naghdiprice: " + savedCart.naghdiprice);
            Log.d("CART_DEBUG", "savedCart.chekprice: " + savedCart.chekprice);
            Log.d("CART_DEBUG", "savedCart.oldprice_item: " + savedCart.oldprice_item);
            Log.d("CART_DEBUG", "===================");
        }

        Toast.makeText(this, "به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show();

        // indexOf uses equality on Products. If the product is not in the current list, no card is
        // redrawn.
        int position = productList.indexOf(product);
        if (position != -1) {
            productAdapter.notifyItemChanged(position);
        }

        updateCartBadge();
    }

    // ================== Filter Chips ==================

    private void addFilterChips() {
        // Builds one checkable chip per entry in filterTitles and tags it with the matching
        // filterKeys entry. Every later lookup finds a chip through that tag.
        for (int i = 0; i < filterTitles.length; i++) {
            final String title = filterTitles[i];
            final String key = filterKeys[i];

            Log.d(TAG, "ایجاد چیپ: " + title + " با کلید: " + key);

            Chip chip = new Chip(this);
            chip.setText(title);
            chip.setTag(key);
            // The chip is checkable, but its check mark is hidden; the checked state shows only
            // through colours. The close icon is a down arrow with no click action.
            chip.setCheckable(true);
            chip.setCheckedIconVisible(false);
            chip.setCloseIconResource(R.drawable.ic_arrow_down);
            chip.setCloseIconTintResource(R.color.grey_80);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(null);
            chip.setChipBackgroundColorResource(R.color.chip_filter_bg);
            chip.setChipStrokeColorResource(R.color.chip_filter_stroke);
            chip.setChipStrokeWidth(1f);
            chip.setTypeface(ResourcesCompat.getFont(this, R.font.newyekan));
            chip.setTextColor(getColorStateListForChip());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A 12-pixel end margin, in raw pixels rather than dp.
            params.setMarginEnd(12);
            chip.setLayoutParams(params);

            // Checking a chip opens the bottom sheet of that filter's options. Unchecking clears
            // the filter if one is set and restores the neutral look.
            chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    chip.setChipBackgroundColorResource(R.color.chip_selected_bg);
                    chip.setTextColor(0xFFFFFFFF);
                    chip.setChipIconTintResource(R.color.white);
                    showFilterBottomSheet(title, (String) chip.getTag());
                } else {
                    String filterKey = (String) chip.getTag();
                    // Removing a set filter turns suggestions off, then reloads the available
                    // filters and page 1. If the filter was never set, only the colours change.
                    if (currentFilters.containsKey(filterKey)) {
                        currentFilters.remove(filterKey);
                        selectedFilterNames.remove(filterKey);
                        chip.setText(title);
                        allowSuggestions = false;
                        hideSuggestions();
                        loadAvailableFilters();
                        resetSearch();
                    }
                    chip.setChipBackgroundColorResource(R.color.chip_filter_bg);
                    chip.setTextColor(getResources().getColor(R.color.grey_90));
                    chip.setChipIconTintResource(R.color.grey_80);
                }
            });

            filterChipsContainer.addView(chip);
        }
    }

    // ================== Sort Chips ==================

    private void setupSortChips() {
        // The three sort chips act as a single-choice group through one shared click listener,
        // while the in-stock chip toggles on its own.
        Chip chipSortAll = findViewById(R.id.chip_sort_all);
        Chip chipSortCheapest = findViewById(R.id.chip_sort_cheapest);
        Chip chipSortExpensive = findViewById(R.id.chip_sort_expensive);
        Chip chipOnlyAvailable = findViewById(R.id.chip_only_available);

        // Checks only the chip that was clicked. "All" removes "sort", while the other two set
        // "price_asc" or "price_desc", and page 1 is reloaded.
        View.OnClickListener sortListener = v -> {
            chipSortAll.setChecked(v.getId() == R.id.chip_sort_all);
            chipSortCheapest.setChecked(v.getId() == R.id.chip_sort_cheapest);
            chipSortExpensive.setChecked(v.getId() == R.id.chip_sort_expensive);

            if (v.getId() == R.id.chip_sort_all) {
                currentFilters.remove("sort");
            } else if (v.getId() == R.id.chip_sort_cheapest) {
                currentFilters.put("sort", "price_asc");
            } else if (v.getId() == R.id.chip_sort_expensive) {
                currentFilters.put("sort", "price_desc");
            }

            // A sort change does not reload the available filters, because it leaves the set of
            // matching products unchanged.
            allowSuggestions = false;
            hideSuggestions();
            resetSearch();
        };

        chipSortAll.setOnClickListener(sortListener);
        chipSortCheapest.setOnClickListener(sortListener);
        chipSortExpensive.setOnClickListener(sortListener);

        // The in-stock filter is sent as the integer 1, not a string. It is the only non-string
        // value in currentFilters.
        chipOnlyAvailable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                currentFilters.put("in_stock", 1);
            } else {
                currentFilters.remove("in_stock");
            }
            allowSuggestions = false;
            hideSuggestions();
            resetSearch();
        });
    }

    /**
     * White text when checked and grey otherwise. The empty state array matches every state, so it
     * must come last.
     */
    private ColorStateList getColorStateListForChip() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                0xFFFFFFFF,
                getResources().getColor(R.color.grey_90)
        };
        return new ColorStateList(states, colors);
    }

    // ================== Filter Loading ==================

    private void loadAllFilters() {
        // The full-screen loader stays up until the catalogue request answers or fails.
        showLoading(true);

        api.getAllFilters().enqueue(new Callback<InitialFilterResponse>() {
            @Override
            public void onResponse(Call<InitialFilterResponse> call,
                                   Response<InitialFilterResponse> response) {
                showLoading(false);

                if (response.isSuccessful() && response.body() != null) {
                    InitialFilterResponse filterResponse = response.body();

                    // Only on success does the chain go on, first to the counts of available
                    // filters and then to page 1. On any failure neither runs, and the list stays
                    // empty.
                    if ("success".equals(filterResponse.status)) {
                        parseAndStoreAllFilters(filterResponse);
                        loadAvailableFilters();
                        searchProducts(1);
                    } else {
                        showError("خطا در لود فیلترها");
                    }
                } else {
                    showError("خطا در دریافت اطلاعات");
                }
            }

            @Override
            public void onFailure(Call<InitialFilterResponse> call, Throwable t) {
                showLoading(false);
                showError("اتصال ناموفق");
                Log.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Rebuilds availableOptions from the full catalogue. Brands and main categories always get a
     * list, possibly empty; each attribute key gets its values; type categories start empty.
     * Attribute groups are only logged.
     */
    private void parseAndStoreAllFilters(InitialFilterResponse response) {
        if (response == null || response.data == null) {
            Log.e(TAG, "پاسخ یا data خالی است");
            return;
        }

        InitialFilterResponse.Data data = response.data;
        // Replaces every key. Options from an earlier available-filters response do not survive a
        // catalogue reload.
        availableOptions.clear();

        if (data.brands != null && !data.brands.isEmpty()) {
            List<FilterOption> brandOptions = new ArrayList<>();
            for (InitialFilterResponse.SimpleItem item : data.brands) {
                brandOptions.add(new FilterOption(item.id, item.name, item.productCount));
            }
            availableOptions.put("brand_id", brandOptions);
            Log.d(TAG, "برندها لود شد: " + brandOptions.size());
        } else {
            // An empty list, not a missing key, so the brand chip is later disabled and not left
            // without an entry.
            availableOptions.put("brand_id", new ArrayList<>());
        }

        if (data.mainCategories != null && !data.mainCategories.isEmpty()) {
            List<FilterOption> catOptions = new ArrayList<>();
            for (InitialFilterResponse.SimpleItem item : data.mainCategories) {
                catOptions.add(new FilterOption(item.id, item.name, item.productCount));
            }
            availableOptions.put("main_cat_id", catOptions);
            Log.d(TAG, "دسته اصلی لود شد: " + catOptions.size());
        } else {
            availableOptions.put("main_cat_id", new ArrayList<>());
        }

        if (data.attributeGroups != null && !data.attributeGroups.isEmpty()) {
            for (InitialFilterResponse.AttributeGroup group : data.attributeGroups) {
                Log.d(TAG, "گروه ویژگی: " + group.name + " (" + group.slug + ")");
            }
        }

        if (data.attributesValues != null && !data.attributesValues.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : data.attributesValues.entrySet()) {
                String key = entry.getKey();
                List<FilterOption> options = new ArrayList<>();

                for (String value : entry.getValue()) {
                    // Attribute values carry no separate id, so the value serves as both id and
                    // name, with a count of "0".
                    options.add(new FilterOption(value, value, "0"));
                }

                availableOptions.put(key, options);
                Log.d(TAG, "ویژگی " + key + " لود شد: " + options.size());
            }
        }

        // Type categories are filled only from the available-filters response, so the type chip
        // and suggestions have nothing until that arrives.
        availableOptions.put("type_cat_id", new ArrayList<>());

        Log.d(TAG, "کل دسته‌های ذخیره‌شده: " + availableOptions.size());
        Log.d(TAG, "کلیدهای موجود: " + availableOptions.keySet().toString());
    }

    /**
     * Requests the options still available under the current filters plus the text in the search
     * box, then updates the chip states. If a suggestion query is recorded, it also recomputes the
     * dropdown, which still respects allowSuggestions.
     */
    private void loadAvailableFilters() {
        Map<String, Object> countFilters = new HashMap<>(currentFilters);
        countFilters.remove("type_cat_group");

        // The query is read straight from the field, so text typed but not yet searched is already
        // counted here.
        TextInputEditText etSearch = findViewById(R.id.et_search);
        String query = etSearch.getText().toString().trim();

        if (!query.isEmpty()) {
            countFilters.put("search", query);
        }

        Log.d(TAG, "درخواست فیلترهای موجود با: " + countFilters.toString());

        api.getAvailableFilters(countFilters).enqueue(new Callback<FilterResponse>() {
            @Override
            public void onResponse(Call<FilterResponse> call, Response<FilterResponse> response) {
                Log.d(TAG, "پاسخ available filters دریافت شد. کد: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    FilterResponse filterResponse = response.body();
                    Log.d(TAG, "وضعیت: " + filterResponse.status);

                    if ("success".equals(filterResponse.status)) {
                        parseAndStoreAvailableFilters(filterResponse);
                        updateChipsAvailability();

                        // Unlike the suggestion-only request, this one does not check that the
                        // text is unchanged; it redraws for whatever query was recorded last.
                        if (lastSuggestionQuery != null && !lastSuggestionQuery.isEmpty()) {
                            updateTypeCatSuggestions(lastSuggestionQuery);
                        }
                    }
                } else {
                    Log.e(TAG, "خطا در دریافت پاسخ available filters");
                }
            }

            @Override
            public void onFailure(Call<FilterResponse> call, Throwable t) {
                Log.e(TAG, "onFailure available filters: " + t.getMessage(), t);
            }
        });
    }

    /**
     * Enables each filter chip that has at least one option and dims unavailable ones to half
     * opacity. A checked chip always stays enabled so it can be unchecked.
     */
    private void updateChipsAvailability() {
        for (int i = 0; i < filterChipsContainer.getChildCount(); i++) {
            View child = filterChipsContainer.getChildAt(i);
            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                String key = (String) chip.getTag();
                boolean isSelected = chip.isChecked();

                // Checked chips keep whatever alpha they last had.
                if (isSelected) {
                    chip.setEnabled(true);
                } else {
                    List<FilterOption> options = availableOptions.get(key);
                    boolean hasOptions = (options != null && !options.isEmpty());

                    chip.setEnabled(hasOptions);

                    // A key that is missing counts the same as an empty list.
                    if (!hasOptions) {
                        chip.setAlpha(0.5f);
                    } else {
                        chip.setAlpha(1.0f);
                    }
                }
            }
        }
    }

    /**
     * Empties every option list in place and refills only the kinds present in the response. Any
     * kind the response leaves out or sends empty stays empty, and its chip is disabled. It also
     * updates the product total.
     */
    private void parseAndStoreAvailableFilters(FilterResponse response) {
        if (response == null || response.data == null) {
            Log.e(TAG, "پاسخ یا data خالی است");
            return;
        }

        FilterResponse.Data data = response.data;

        // Clearing in place keeps every key from the catalogue load, so a chip's key never
        // disappears, only its options.
        for (String key : availableOptions.keySet()) {
            availableOptions.get(key).clear();
        }

        // The count arrives as a string. "1234" shows as "1,234" in an English locale, with the
        // grouping separator of the default locale. Any parse failure shows zero.
        try {
            int count = Integer.parseInt(data.productCount);
            tvTotalProducts.setText(String.format("%,d محصول", count));
        } catch (Exception e) {
            tvTotalProducts.setText("0 محصول");
        }

        // Items of all groups are flattened into one list, each remembering its group. A null
        // group name becomes a fixed label, which the chip text code then leaves out.
        if (data.typeCategoriesGrouped != null && !data.typeCategoriesGrouped.isEmpty()) {
            List<FilterOption> typeCatOptions = new ArrayList<>();

            for (FilterResponse.TypeCategoryGroup group : data.typeCategoriesGrouped) {
                String groupName = (group.groupName != null) ? group.groupName : "بدون گروه";

                for (FilterResponse.SimpleFilterItem item : group.items) {
                    typeCatOptions.add(new FilterOption(
                            item.id, item.name, item.productCount, groupName));
                }
            }

            availableOptions.put("type_cat_id", typeCatOptions);
            Log.d(TAG, "نوع کالا به‌روز شد: " + typeCatOptions.size() + " گزینه");
        }

        // Brands and main categories replace the cleared lists with fresh ones, now carrying
        // per-option product counts.
        if (data.brands != null && !data.brands.isEmpty()) {
            List<FilterOption> brandOptions = new ArrayList<>();
            for (FilterResponse.SimpleFilterItem item : data.brands) {
                brandOptions.add(new FilterOption(item.id, item.name, item.productCount));
            }
            availableOptions.put("brand_id", brandOptions);
            Log.d(TAG, "برندها به‌روز شد: " + brandOptions.size());
        }

        if (data.mainCategories != null && !data.mainCategories.isEmpty()) {
            List<FilterOption> catOptions = new ArrayList<>();
            for (FilterResponse.SimpleFilterItem item : data.mainCategories) {
                catOptions.add(new FilterOption(item.id, item.name, item.productCount));
            }
            availableOptions.put("main_cat_id", catOptions);
            Log.d(TAG, "دسته اصلی به‌روز شد: " + catOptions.size());
        }

        // Each attribute key from the server replaces or adds its list. Keys here need not match
        // filterKeys, but only matching keys affect a chip.
        if (data.attributes != null && !data.attributes.isEmpty()) {
            for (Map.Entry<String, List<FilterResponse.AttributeValue>> entry :
                    data.attributes.entrySet()) {

                String attrKey = entry.getKey();
                List<FilterOption> options = new ArrayList<>();

                for (FilterResponse.AttributeValue attr : entry.getValue()) {
                    options.add(new FilterOption(
                            attr.value,
                            attr.value,
                            attr.productCount));
                }

                availableOptions.put(attrKey, options);
                Log.d(TAG, "ویژگی " + attrKey + " به‌روز شد: " + options.size());
            }
        }

        Log.d(TAG, "به‌روزرسانی کامل شد. کلیدهای موجود: " + availableOptions.keySet().toString());
    }

    // ================== Product Search ==================

    private void searchProducts(int page) {
        // A request still in flight is cancelled, so the list follows the latest filters and no
        // page of an older query is appended; a cancelled call's callback changes nothing.
        // isLoading is cleared in both callbacks.
        if (isLoading) searchCall.cancel();

        // Set before the request is built, so a scroll event during this call cannot start a
        // second load.
        isLoading = true;

        // Page 1 empties the grid and shows the full-screen loader. Later pages keep the list and
        // show the footer loader.
        if (page == 1) {
            productList.clear();
            productAdapter.notifyDataSetChanged();
            showLoading(true);
            progressMoreContainer.setVisibility(View.GONE);
        } else {
            progressMoreContainer.setVisibility(View.VISIBLE);
            progressMore.setVisibility(View.VISIBLE);
            tvLoadingMore.setVisibility(View.VISIBLE);
        }

        // A copy of currentFilters with paging added, so "page" and "limit" never leak into the
        // stored filters. For example, page 2 sends the filters plus page=2 and limit=20.
        Map<String, Object> searchParams = new HashMap<>(currentFilters);
        searchParams.remove("type_cat_group");
        searchParams.put("page", page);
        searchParams.put("limit", 20);

        Log.d(TAG, "SEARCH PARAMS: " + searchParams.toString());
        Log.d(TAG, "ارسال درخواست جستجو - صفحه: " + page + ", فیلترها: " + searchParams.toString());

        // Kept in a field so the next call can cancel it while isLoading is still true.
        searchCall = api.searchProducts(searchParams);
        searchCall.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                isLoading = false;
                progressMoreContainer.setVisibility(View.GONE);
                showLoading(false);
                swipeRefresh.setRefreshing(false);

                Log.d(TAG, "پاسخ دریافت شد - کد: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    SearchResponse searchResponse = response.body();

                    Log.d(TAG, "وضعیت: " + searchResponse.status);

                    // The server's page number and total drive paging. Page 3 of 3 sets
                    // isLastPage, which stops further scroll loads.
                    if ("success".equals(searchResponse.status)) {
                        currentPage = searchResponse.data.page;
                        totalPages = searchResponse.data.totalPages;
                        isLastPage = (currentPage >= totalPages);

                        // Cleared again here so a page-1 response replaces whatever the list held
                        // at that moment.
                        if (page == 1) {
                            productList.clear();
                        }

                        if (searchResponse.data.products != null
                                && !searchResponse.data.products.isEmpty()) {

                            int positionStart = productList.size();
                            productList.addAll(searchResponse.data.products);

                            // Page 1 redraws the whole grid. A later page inserts only the new
                            // range, for example 20 items starting at position 20.
                            if (page == 1) {
                                productAdapter.notifyDataSetChanged();
                            } else {
                                productAdapter.notifyItemRangeInserted(
                                        positionStart,
                                        searchResponse.data.products.size()
                                );
                            }

                            recyclerProducts.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);

                            Log.d(TAG, "محصولات اضافه شد. تعداد کل: " + productList.size()
                                    + ", صفحه: " + currentPage + "/" + totalPages);
                        } else {
                            if (page == 1) {
                                recyclerProducts.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }

                            // An empty later page ends paging even if the server reported more
                            // pages.
                            if (page > 1) {
                                isLastPage = true;
                            }
                        }

                        // Recomputed after every successful response, so the empty message matches
                        // the list however it got there.
                        tvEmpty.setVisibility(productList.isEmpty() ? View.VISIBLE : View.GONE);

                        tvTotalProducts.setText(String.format("%,d محصول", searchResponse.data.total));

                    } else {
                        showError("خطا در جستجو");
                    }
                } else {
                    // A non-2xx response is only logged, with no toast, and the current list stays
                    // as it is.
                    try {
                        String errorBody = response.errorBody() != null ?
                                response.errorBody().string() : "بدون خطا";
                        Log.e(TAG, "خطا در پاسخ: " + errorBody);
                    } catch (Exception e) {
                        Log.e(TAG, "خطا در خواندن errorBody", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                // isLoading is left as the newer search set it, since a newer call has usually
                // replaced this one.
                if (call.isCanceled()) return;
                isLoading = false;
                progressMoreContainer.setVisibility(View.GONE);
                showLoading(false);
                swipeRefresh.setRefreshing(false);
                showError("خطا در ارتباط");
                Log.e(TAG, "onFailure: " + t.getMessage(), t);
            }
        });
    }

    /**
     * Requests page currentPage + 1 unless a load is running or paging has ended. At the end, it
     * turns a visible footer into an end-of-list message.
     */
    private void loadMoreProducts() {
        if (isLoading) {
            Log.d(TAG, "در حال لود... صبر کنید");
            return;
        }

        // The end message appears only if the footer is already showing. It is removed after two
        // seconds.
        if (isLastPage) {
            Log.d(TAG, "به آخرین صفحه رسیده‌ایم");

            if (progressMoreContainer.getVisibility() == View.VISIBLE) {
                progressMore.setVisibility(View.GONE);
                tvLoadingMore.setText("پایان لیست");
                tvLoadingMore.setVisibility(View.VISIBLE);

                progressMoreContainer.postDelayed(() -> {
                    progressMoreContainer.setVisibility(View.GONE);
                }, 2000);
            }
            return;
        }

        // Checked again here in case totalPages changed without isLastPage being set.
        if (currentPage < totalPages) {
            Log.d(TAG, "لود صفحه بعد: " + (currentPage + 1) + " از " + totalPages);
            searchProducts(currentPage + 1);
        } else {
            Log.d(TAG, "صفحه بعدی وجود ندارد");
            isLastPage = true;
        }
    }

    /**
     * Resets the paging flags before requesting page 1. Otherwise a previous final page would keep
     * isLastPage true and block scrolling on the new results.
     */
    private void resetSearch() {
        currentPage = 1;
        isLastPage = false;
        searchProducts(1);
    }

    // ================== Bottom Sheet ==================

    private void showFilterBottomSheet(String title, String key) {
        Log.d(TAG, "showFilterBottomSheet - عنوان: " + title + ", کلید از tag: " + key);

        // A key with no entry is treated like an empty list.
        List<FilterOption> options = availableOptions.getOrDefault(key, new ArrayList<>());
        Log.d(TAG, "گزینه‌های موجود برای " + key + ": " + options.size());

        // With nothing to choose, the sheet is not shown and the chip is unchecked again, which
        // runs its unchecked listener.
        if (options.isEmpty()) {
            uncheckChipByKey(key);
            return;
        }

        // The current selection is passed as a String cast. Every chip key holds a string value in
        // currentFilters, and an unset filter passes "".
        FilterBottomSheetFragment bottomSheet = FilterBottomSheetFragment.newInstance(
                title,
                options,
                currentFilters.containsKey(key) ? (String) currentFilters.get(key) : "",
                key
        );

        bottomSheet.setOnFilterSelectedListener((filterKey, filterValue, filterName, groupName) -> {
            // An empty value from the sheet means the selection was cleared. The filter and its
            // display name are dropped, and the chip goes back to its bare title, unchecked.
            if (filterValue.isEmpty()) {
                currentFilters.remove(filterKey);
                selectedFilterNames.remove(filterKey);
                updateChipText(filterKey, title, "", null);
            } else {
                currentFilters.put(filterKey, filterValue);
                selectedFilterNames.put(filterKey, filterName);
                updateChipText(filterKey, title, filterName, groupName);
            }

            loadAvailableFilters();
            resetSearch();
        });

        bottomSheet.show(getSupportFragmentManager(), "filter_bottom_sheet");
    }

    /**
     * Sets a filter chip's text and checked state from a sheet result. An empty value restores the
     * bare title and unchecks it; otherwise the text becomes "title: value" and the chip is
     * checked.
     */
    private void updateChipText(String key, String title, String value, String groupName) {
        for (int i = 0; i < filterChipsContainer.getChildCount(); i++) {
            View child = filterChipsContainer.getChildAt(i);

            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                if (key.equals(chip.getTag())) {
                    String displayText = value;
                    if (groupName != null && !groupName.isEmpty()
                            && !groupName.equals("بدون گروه")) {
                        displayText = value + " (" + groupName + ")";
                    }

                    // The group is added only when it is set and is not the no-group label, for
                    // example "Brand: Acme" or "Type: Cup (Kitchen)".
                    chip.setText(value.isEmpty() ? title : title + ": " + displayText);
                    // Checking a chip that is already checked fires no listener, so the sheet does
                    // not reopen. Unchecking fires the unchecked branch, which finds the filter
                    // already removed and only resets the colours.
                    chip.setChecked(!value.isEmpty());
                    break;
                }
            }
        }
    }

    /**
     * Unchecks the chip tagged with key. Its listener removes the filter and reloads only if that
     * key is set.
     */
    private void uncheckChipByKey(String key) {
        for (int i = 0; i < filterChipsContainer.getChildCount(); i++) {
            View child = filterChipsContainer.getChildAt(i);

            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                if (key.equals(chip.getTag())) {
                    chip.setChecked(false);
                    break;
                }
            }
        }
    }

    // ================== Utility Methods ==================

    private void resetAllFilters() {
        // Cleared before the chips are unchecked, so their listeners find no filters to remove and
        // start no extra searches.
        currentFilters.clear();
        selectedFilterNames.clear();

        for (int i = 0; i < filterChipsContainer.getChildCount(); i++) {
            View child = filterChipsContainer.getChildAt(i);

            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                // The title is taken by position i, in the order addFilterChips added the chips.
                chip.setText(filterTitles[i]);
                chip.setChecked(false);
            }
        }
        // The sort chips go back to "all" and the in-stock chip is unchecked, as their filters
        // were cleared above. A checked in-stock chip starts its own search here, which the
        // search below replaces.
        ((Chip) findViewById(R.id.chip_sort_all)).setChecked(true);
        ((Chip) findViewById(R.id.chip_sort_cheapest)).setChecked(false);
        ((Chip) findViewById(R.id.chip_sort_expensive)).setChecked(false);
        ((Chip) findViewById(R.id.chip_only_available)).setChecked(false);

        // The catalogue reload runs a page-1 search of its own when it succeeds. That search
        // cancels the one started by resetSearch below if it is still in flight.
        loadAllFilters();
        resetSearch();

        Toast.makeText(this, "فیلترها ریست شدند", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one long toast listing each chosen filter as "title: name", one per line. With none
     * chosen it shows a short notice.
     */
    private void showAllFiltersSummary() {
        if (selectedFilterNames.isEmpty()) {
            Toast.makeText(this, "هیچ فیلتری انتخاب نشده", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder summary = new StringBuilder();
        summary.append("فیلترهای فعال:\n");

        for (Map.Entry<String, String> entry : selectedFilterNames.entrySet()) {
            String title = getFilterTitle(entry.getKey());
            summary.append("• ").append(title).append(": ").append(entry.getValue()).append("\n");
        }

        Toast.makeText(this, summary.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a filter key to its chip title through the parallel arrays. An unknown key is returned
     * as it is.
     */
    private String getFilterTitle(String key) {
        for (int i = 0; i < filterKeys.length; i++) {
            if (filterKeys[i].equals(key)) {
                return filterTitles[i];
            }
        }
        return key;
    }

    /**
     * While loading, both the grid and the empty message are hidden. Afterwards the grid is shown,
     * and the empty message only when the list is empty.
     */
    private void showLoading(boolean is_loading) {
        progressBar.setVisibility(is_loading ? View.VISIBLE : View.GONE);

        if (!is_loading) {
            recyclerProducts.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(productList.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            recyclerProducts.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Every error path here reports through a short toast; no retry is offered.
     */
    private void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void updateCartBadge() {
    }
}
