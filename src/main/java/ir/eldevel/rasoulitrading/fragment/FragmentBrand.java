/*
 * Fills a horizontal list of brands from one request made when the view is created, and reports
 * the outcome to the single MainActivity instance. onCreateView attaches an adapter that reads the
 * items field, then requestBrands enqueues the call. On success the reply's list replaces items
 * and the adapter redraws. A bad reply, or a failure that was not a cancel, hides the brand
 * section. The pending call is kept in callbackCall so that onDestroyView can cancel it.
 */
package ir.eldevel.rasoulitrading.fragment;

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
import ir.eldevel.rasoulitrading.activity.ActivityBrand;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackBrand;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.Brand;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home strip of the brands, from getBrands(). A tap opens the brand's products. The section is
 * shown only after a successful reply.
 */
public class FragmentBrand extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Starts empty so the adapter reports zero rows until the reply arrives; on success it is
     * replaced by the reply's list, not filled in place.
     */
    private List<Brand> items = new ArrayList<>();
    /**
     * Null until requestBrands runs; kept only so onDestroyView can cancel it.
     */
    private Call<CallbackBrand> callbackCall = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter must be attached before the request starts, because the reply calls
        // getAdapter().notifyDataSetChanged() and would find no adapter otherwise.
        recyclerView.setAdapter(new AdapterBrand());
        requestBrands();
        return root_view;
    }

    private void requestBrands() {
        callbackCall = RestAdapter.createAPI().getBrands();
        callbackCall.enqueue(new Callback<CallbackBrand>() {
            @Override
            public void onResponse(Call<CallbackBrand> call, Response<CallbackBrand> response) {
                CallbackBrand resp = response.body();
                // Retrofit gives a null body for a non-2xx reply, so that case and any status
                // other than exactly "success" both take the else branch.
                if (resp != null && resp.status.equals("success")) {
                    items = resp.brands;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The flag is set before showDataLoaded is called, so that call already counts
                    // this strip as loaded.
                    MainActivity.getInstance().brand_load = true;
                    MainActivity.getInstance().showDataLoaded();
                    MainActivity.getInstance().showbrand();
                } else {
                    // Unlike the category and slider strips, a bad reply here only hides the
                    // section and shows no failure dialog.
                    MainActivity.getInstance().hidebrand();
                }
            }

            @Override
            public void onFailure(Call<CallbackBrand> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // Retrofit also reports a cancel from onDestroyView here; it is skipped so that a
                // replaced screen gets no dialog.
                if (!call.isCanceled()) {
                    MainActivity.getInstance().hidebrand();
                    FragmentCategory.onFailRequest(getActivity());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh replaces this fragment; the old request must not report into the new screen.
        if (callbackCall != null) callbackCall.cancel();
    }

    private class AdapterBrand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous holder is enough because each bind looks its views up with
            // findViewById.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind sets a new click listener bound to this row's brand, so a recycled holder
            // opens the brand it now shows.
            final Brand brand = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(brand.name);
            Tools.displayImageOriginal(getActivity(), (ImageView) holder.itemView.findViewById(R.id.image), Constant.getURLimgBrand(brand.image));
            holder.itemView.setOnClickListener(v -> ActivityBrand.navigate(getActivity(), brand));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
