/*
 * Loads the main categories once when the view is created and shows them in a horizontal list,
 * reporting to the single MainActivity instance. The reply replaces the items list the adapter
 * reads and triggers a redraw, then sets category_load and calls showDataLoaded. A bad reply and a
 * failure that was not a cancel both go to onFailRequest. That static helper is also called by
 * FragmentBrand and FragmentTopSlider, so all three strips show the same dialog. The call is held
 * so that onDestroyView can cancel it.
 */
package ir.eldevel.rasoulitrading.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.ActivityCategoryDetails;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackCategory;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.Category;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home strip of the main categories, from getCategories(). A tap opens the category's products
 * at level 1.
 */
public class FragmentCategory extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Empty until a successful reply, so getItemCount returns 0 and no row is bound before then.
     */
    private List<Category> items = new ArrayList<>();
    private Call<CallbackCategory> callbackCall = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Attached before requestCategories so that the reply's notifyDataSetChanged has an
        // adapter to reach.
        recyclerView.setAdapter(new AdapterCategory());
        requestCategories();
        return root_view;
    }

    private void requestCategories() {
        callbackCall = RestAdapter.createAPI().getCategories();
        callbackCall.enqueue(new Callback<CallbackCategory>() {
            @Override
            public void onResponse(Call<CallbackCategory> call, Response<CallbackCategory> response) {
                CallbackCategory resp = response.body();
                // A null body, as Retrofit gives for a non-2xx reply, or any status other than
                // exactly "success" counts as a failure.
                if (resp != null && resp.status.equals("success")) {
                    items = resp.categories;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    MainActivity.getInstance().category_load = true;
                    MainActivity.getInstance().showDataLoaded();
                } else {
                    // Here a reply without "success" is handled exactly like a network failure.
                    onFailRequest(getActivity());
                }
            }

            @Override
            public void onFailure(Call<CallbackCategory> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // A cancel from onDestroyView also lands in onFailure; it is ignored so that the
                // old request raises no dialog.
                if (!call.isCanceled()) onFailRequest(getActivity());
            }
        });
    }

    /** The home page's failure dialog, shared by the home strips. */
    static void onFailRequest(Context context) {
        // The message is chosen from connectivity at the moment of failure: a connected device
        // gets msg_failed_load_data, no network gets no_internet_text.
        if (NetworkCheck.isConnect(context)) {
            MainActivity.getInstance().showDialogFailed(R.string.msg_failed_load_data);
        } else {
            MainActivity.getInstance().showDialogFailed(R.string.no_internet_text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh replaces this fragment; the old request must not report into the new screen.
        if (callbackCall != null) callbackCall.cancel();
    }

    private class AdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind sets a listener for this row's category, so a recycled holder never opens
            // the previous one.
            final Category category = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(category.cat_name);
            Tools.displayImageOriginal(getActivity(), (ImageView) holder.itemView.findViewById(R.id.image), Constant.getURLimgCategory(category.cat_image));
            // Only the category and the final 1 are passed; the three middle arguments are null.
            holder.itemView.setOnClickListener(v -> ActivityCategoryDetails.navigate(getActivity(), category, null, null, null, 1));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
