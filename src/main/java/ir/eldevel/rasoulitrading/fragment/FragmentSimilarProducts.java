/*
 * Shows a horizontal list of products similar to one product, using the category, product and
 * brand ids handed in through newInstance. onCreateView opens the local database, reads the ids
 * from the arguments, builds the list with a click listener, and then requests similar products.
 * The results fill the adapter, and the spinner, list and message text are switched the same way
 * as in the category screen. Tapping a card or its image opens the product page. Adding to the
 * cart checks stock, an existing cart row and a pack minimum before it saves a Cart row. If the
 * host is MainActivity, its navigation is then refreshed.
 */
package ir.eldevel.rasoulitrading.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.ActivityProductShow;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.adapter.AdapterSimilarProducts;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProducts;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Products;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSimilarProducts extends Fragment {

    /**
     * These argument keys are written by newInstance and read back in onCreateView, so both sides
     * must use the same constants.
     */
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_PRODUCT_ID = "product_id";
    private static final String ARG_BRAND_ID = "brand_id";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    
    /**
     * These stay null if the fragment has no arguments, and are passed to the request as they are.
     */
    private String categoryId;
    private String productId;
    private String brandId;

    private AdapterSimilarProducts adapter;
    private Call<CallbackProducts> callbackCall;
    /**
     * Created in onCreateView, before the adapter exists; addToCart depends on it being set.
     */
    private DatabaseHandler db;

    /**
     * The ids go through the arguments Bundle, which Android keeps when it recreates the fragment,
     * while plain fields would be lost.
     */
    public static FragmentSimilarProducts newInstance(String categoryId, String productId, String brandId) {
        FragmentSimilarProducts fragment = new FragmentSimilarProducts();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_PRODUCT_ID, productId);
        args.putString(ARG_BRAND_ID, brandId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_similar_products, container, false);
        
        db = new DatabaseHandler(getContext());
        
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            productId = getArguments().getString(ARG_PRODUCT_ID);
            brandId = getArguments().getString(ARG_BRAND_ID);
        }
        
        initViews(rootView);
        setupRecyclerView();
        loadSimilarProducts();
        
        return rootView;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_similar_products);
        progressBar = view.findViewById(R.id.progress_loading);
        tvEmpty = view.findViewById(R.id.tv_empty);
    }

    private void setupRecyclerView() {
        // A single horizontal row, not reversed.
        LinearLayoutManager lyt = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lyt);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        
        adapter = new AdapterSimilarProducts(getContext());
        adapter.setListener(new AdapterSimilarProducts.OnProductClickListener() {
            @Override
            public void onProductClick(Products product) {
                // After the fragment is detached getActivity returns null, and the click is then
                // ignored.
                if (getActivity() != null) {
                    ActivityProductShow.navigate(getActivity(), product, false);
                }
            }
            
            @Override
            public void onAddToCartClick(Products product) {
                addToCart(product);
            }
            
            @Override
            public void onProductImageClick(Products product) {
                if (getActivity() != null) {
                    ActivityProductShow.navigate(getActivity(), product, false);
                }
            }
        });
        
        recyclerView.setAdapter(adapter);
    }
    
    private void addToCart(Products product) {
        // Null or non-positive stock is rejected. Checking qty for null first keeps the comparison
        // from unboxing a null Long.
        if (product == null || product.qty == null || product.qty <= 0) {
            Toast.makeText(getContext(), "محصول موجود نیست", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // A product already in the cart is refused outright; its quantity is not increased.
        Cart existingCart = db.getCart(Long.valueOf(product.id));
        if (existingCart != null) {
            Toast.makeText(getContext(), "محصول در سبد خرید وجود دارد", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // برای محصولات بسته‌ای، حداقل تعداد برابر اندازه بسته است
        int min_qty = 1;
        // For a pack product is_pack must be exactly "1", and the pack size becomes the minimum
        // purchase. For example, pack "6" gives min_qty 6.
        if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
            try {
                // A pack value that does not parse, such as text, falls back to a minimum of 1.
                min_qty = Integer.parseInt(product.pack);
            } catch (Exception e) {
                min_qty = 1;
            }
        }
        
        // Example: pack 6 with qty 4 in stock gives 6 > 4, so adding is refused with the
        // purchase-limit message.
        if (min_qty > product.qty) {
            Toast.makeText(getContext(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Null optional fields become "" or 0 so the saved row holds no nulls. The computed
        // min_qty and the current time go in alongside the product's fields.
        Cart cart = new Cart(
            Long.valueOf(product.id),
            product.title,
            product.image != null ? product.image : "",
            min_qty,
            product.price != null ? product.price : 0.0,
            product.price_discount != null ? product.price_discount : 0.0,
            product.hamprice_discount != null ? product.hamprice_discount : 0.0,
            product.hamprice != null ? product.hamprice : 0.0,
            System.currentTimeMillis(),
            product.qty != null ? product.qty : 0L,
            product.unit != null ? product.unit : "",
            product.code != null ? product.code : ""
        );
        
        // If the save throws, the error is logged and shown in a toast, and neither the adapter
        // nor the navigation is refreshed.
        try {
            db.saveCart(cart);
            Toast.makeText(getContext(), "به سبد خرید اضافه شد ✅", Toast.LENGTH_SHORT).show();
            // Makes the adapter rebind every row after a successful save.
            adapter.notifyDataSetChanged();
            
            // Only a MainActivity host gets its navigation updated; any other host activity skips
            // this step.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updatenav();
            }
        } catch (Exception e) {
            Log.e("SimilarProducts", "Error adding to cart: " + e.getMessage());
            Toast.makeText(getContext(), "خطا در افزودن به سبد", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadSimilarProducts() {
        // When offline no request is made and callbackCall stays null.
        if (!NetworkCheck.isConnect(getContext())) {
            showEmptyView("اتصال اینترنت برقرار نیست");
            return;
        }

        showLoading(true);

        callbackCall = RestAdapter.createAPI().getSimilarProducts(
                categoryId,
                productId,
                brandId
        );
        
        callbackCall.enqueue(new Callback<CallbackProducts>() {
            @Override
            public void onResponse(Call<CallbackProducts> call, Response<CallbackProducts> response) {
                // This briefly reveals the list; the branches below then choose content or a
                // message.
                showLoading(false);
                
                CallbackProducts resp = response.body();
                // Success with products fills the list. Success with a null or empty list shows
                // "no similar products", and a null body or any other status shows an error.
                if (resp != null && resp.status.equals("success")) {
                    if (resp.products != null && !resp.products.isEmpty()) {
                        adapter.setProducts(resp.products);
                        showContent();
                    } else {
                        showEmptyView("محصول مشابهی یافت نشد");
                    }
                } else {
                    showEmptyView("خطا در دریافت اطلاعات");
                }
            }

            @Override
            public void onFailure(Call<CallbackProducts> call, Throwable t) {
                showLoading(false);
                Log.e("SimilarProducts", "Error: " + t.getMessage());
                showEmptyView("خطا در ارتباط با سرور");
            }
        });
    }

    /**
     * With true the spinner shows and the list hides, with false the reverse; the message text is
     * hidden in both cases.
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
        // Cancels the in-flight request when the fragment is destroyed.
        if (callbackCall != null) {
            callbackCall.cancel();
        }
    }
}
