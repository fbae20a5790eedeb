/*
 * Loads the app's main categories from the REST API when the view is created and shows them in a
 * three-column grid. Tapping a category opens the advanced search screen with that category's id
 * and name. Three helpers switch between the spinner, the grid and a message text, and each
 * request outcome ends in exactly one of them. A non-empty successful load also sets a flag on
 * MainActivity and calls its showDataLoaded. The pending request is kept in a field so onDestroy
 * can cancel it.
 */
package ir.eldevel.rasoulitrading.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.ActivitySearchAdvance;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.adapter.AdapterCategoryNew;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackCategoryNew;
import ir.eldevel.rasoulitrading.model.CategoryNew;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCategoryNew extends Fragment {

    /**
     * Set first in onCreateView; initViews looks up the child views through it, so it must be
     * assigned before that call.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private AdapterCategoryNew adapter;
    /**
     * Held only so onDestroy can cancel the request; it stays null when the offline check returns
     * early.
     */
    private Call<CallbackCategoryNew> callbackCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_new, container, false);
        
        // Order matters: the views must be found before the adapter is attached, and the adapter
        // must exist before loading, because the response handler calls adapter.setItems.
        initViews();
        setupRecyclerView();
        loadCategories();
        
        return rootView;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_category);
        progressBar = rootView.findViewById(R.id.progress_loading);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
    }

    private void setupRecyclerView() {
        // Three columns per row.
        GridLayoutManager lyt = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(lyt);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        
        // Starts with an empty list; the items arrive later from the response through setItems.
        adapter = new AdapterCategoryNew(getContext(), new ArrayList<>());
        
        // کلیک روی دسته‌بندی - ارسال category_name
        adapter.setOnItemClickListener(new AdapterCategoryNew.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CategoryNew category) {
                // ارسال شناسه و نام دسته‌بندی به ActivitySearchAdvance
                ActivitySearchAdvance.navigateWithCategory(
                    getActivity(), 
                    category.getId(), 
                        category.getName()
                );
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void loadCategories() {
        // When offline no request is made, so callbackCall stays null and only the message text is
        // shown.
        if (!NetworkCheck.isConnect(getContext())) {
            showEmptyView("اتصال اینترنت برقرار نیست");
            return;
        }

        showLoading(true);
        callbackCall = RestAdapter.createAPI().getMainCategories();
        callbackCall.enqueue(new Callback<CallbackCategoryNew>() {
            @Override
            public void onResponse(Call<CallbackCategoryNew> call, Response<CallbackCategoryNew> response) {
                // This reveals the grid right away; each branch below then settles the final
                // state, either content or the message.
                showLoading(false);
                CallbackCategoryNew resp = response.body();
                // There are three outcomes: success with items shows the grid, success with a null
                // or empty list shows "not found", and a null body or any other status shows an
                // error.
                if (resp != null && resp.status.equals("success")) {
                    if (resp.categories != null && !resp.categories.isEmpty()) {
                        adapter.setItems(resp.categories);
                        showContent();
                        // The flag and the showDataLoaded call happen only on a non-empty success,
                        // not on empty or error results.
                        MainActivity.getInstance().category_load = true;
                        MainActivity.getInstance().showDataLoaded();

                    } else {
                        showEmptyView("دسته‌بندی یافت نشد");
                    }
                } else {
                    showEmptyView("خطا در دریافت اطلاعات");
                }
            }

            @Override
            public void onFailure(Call<CallbackCategoryNew> call, Throwable t) {
                showLoading(false);
                Log.e("CategoryNew", "Error: " + t.getMessage());
                // When onDestroy cancels the call, the failure arrives here, and this check stops
                // the error text from being set on a fragment that is going away.
                if (!call.isCanceled()) {
                    showEmptyView("خطا در ارتباط با سرور");
                }
            }
        });
    }

    /**
     * With true the spinner is shown and the grid hidden, with false the opposite; the message
     * text is hidden either way. The null checks let it run even if a view was not found.
     */
    private void showLoading(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * The message replaces both the spinner and the grid.
     */
    private void showEmptyView(String message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (tvEmpty != null) {
            tvEmpty.setText(message);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the request makes its onFailure run with isCanceled true, so no view state is
        // changed.
        if (callbackCall != null) {
            callbackCall.cancel();
        }
    }
}
