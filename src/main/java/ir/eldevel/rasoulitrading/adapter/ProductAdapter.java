/*
 * Shows a paged grid or list of product cards, each with image, stock, a price layout chosen per
 * user type, attribute chips and cart controls, plus an optional progress row for loading the next
 * page. The backing list holds products, and a single null entry at its end marks the progress
 * row: setLoading appends it, while addItems and setLoaded remove it. Binding the last product
 * asks OnLoadMoreListener for currentPage, and each non-empty addItems advances that page. Cart
 * state is read from DatabaseHandler on every bind, and the plus, minus and remove buttons write
 * it back, update the row in place and refresh the search screen's badge. Sharing downloads the
 * image on a worker thread into the cache directory and sends it through FileProvider, falling
 * back to a text-only share.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.ActivitySearchAdvance;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Products;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns VIEW_ITEM for a non-null entry and VIEW_PROG for
     * the null progress entry, and onCreateViewHolder inflates a layout per code.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Holds the caller's list reference, not a copy, so setLoading, addItems and clear change that
     * same list; a null entry here always means the progress row.
     */
    private List<Products> productList;
    private Context context;
    private Typeface yekanFont;
    private SharedPref sharedPref;
    /**
     * Read once in the constructor, so the currency shown in bind does not follow later changes to
     * the stored info until a new adapter is made.
     */
    private Info info;
    /**
     * Queried on every bind and every cart button press, so each bound row costs at least one cart
     * lookup.
     */
    private DatabaseHandler db;

    private OnProductClickListener listener;
    private OnAddToCartClickListener addToCartListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Both flags block a new load request; onBindViewHolder sets only loading, setLoading sets
     * both, and setLoaded, addItems and clear reset both.
     */
    private boolean loading = false;
    /**
     * Passed unchanged to onLoadMore and increased once per non-empty addItems; if the first page
     * came through the constructor the first request is onLoadMore(1), but if it came through
     * addItems the counter is already 2.
     */
    private int currentPage = 1;
    private boolean isLoadingMore = false;

    public interface OnProductClickListener {
        void onProductClick(Products product);
    }
    public interface OnAddToCartClickListener {
        void onAddToCartClick(Products product);
    }
    /**
     * Receives the current value of currentPage at the moment of the request, not a value already
     * increased by the adapter.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int newPage);
    }

    public ProductAdapter(Context context, List<Products> productList) {
        this.context = context;
        this.productList = productList == null ? new ArrayList<>() : productList;
        this.yekanFont = ResourcesCompat.getFont(context, R.font.newyekan);
        this.sharedPref = new SharedPref(context);
        this.info = sharedPref.getInfoData();
        this.db = new DatabaseHandler(context);
    }

    public void setOnProductClickListener(OnProductClickListener listener) { this.listener = listener; }
    public void setOnAddToCartClickListener(OnAddToCartClickListener listener) { this.addToCartListener = listener; }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) { this.onLoadMoreListener = onLoadMoreListener; }

    /**
     * Ends a load that brought no items: addItems ignores a null or empty list and leaves both
     * flags set, so without this call no further load would ever be requested.
     */
    public void setLoaded() {
        loading = false;
        isLoadingMore = false;
        // Only a trailing null is removed, so calling this when no progress row exists leaves the
        // products alone.
        if (productList.size() > 0 && productList.get(productList.size() - 1) == null) {
            int position = productList.size() - 1;
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Adds the progress row only when the list already has rows and no load is pending, so
     * repeated calls never stack two null entries.
     */
    public void setLoading() {
        if (getItemCount() != 0 && !loading && !isLoadingMore) {
            isLoadingMore = true;
            loading = true;
            productList.add(null);
            // After the add, getItemCount() - 1 is the index of the new null entry.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Removes the progress row before appending, so new products never sit below the spinner; for
     * 20 products plus a null, index 20 is removed and 10 new items are announced as range (20,
     * 10).
     */
    public void addItems(List<Products> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            if (productList.size() > 0 && productList.get(productList.size() - 1) == null) {
                int position = productList.size() - 1;
                productList.remove(position);
                notifyItemRemoved(position);
            }
            // Taken after the footer removal, so the insert range starts where the first new
            // product actually lands.
            int startPosition = productList.size();
            productList.addAll(newItems);
            notifyItemRangeInserted(startPosition, newItems.size());
            currentPage++;
            isLoadingMore = false;
            loading = false;
        }
    }

    /**
     * Resets paging to page 1 and drops any pending-load state; a full data-set notification is
     * used because every row is gone.
     */
    public void clear() {
        productList.clear();
        currentPage = 1;
        loading = false;
        isLoadingMore = false;
        notifyDataSetChanged();
    }

    public int getCurrentPage() { return currentPage; }

    @Override
    public int getItemViewType(int position) {
        return productList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_products, parent, false);
            return new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows carry no data, so only product rows are bound.
        if (holder instanceof ProductViewHolder) {
            Products product = productList.get(position);
            ((ProductViewHolder) holder).bind(product);

            // Fires when the last row is a product rather than the progress row and no load is
            // pending. The listener runs before loading is set, so a setLoading call made inside
            // it still passes its guard and adds the footer.
            if (position == getItemCount() - 1 && onLoadMoreListener != null && !loading && !isLoadingMore) {
                onLoadMoreListener.onLoadMore(currentPage);
                loading = true;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Treats a missing list as empty; the constructor already replaces a null argument with an
        // empty list.
        return productList != null ? productList.size() : 0;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_loading);
        }
    }

    /**
     * Non-static so it can reach the adapter's context, list, database, font and listeners.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        private CardView cardProduct;
        private ImageView ivProductImage;
        private ProgressBar progressImage;
        private TextView tvProductCode, tvProductTitle, tvProductBrand, tvProductPrice,
                tvOldPrice, tvHamPrice, tvChekPrice, tvOutOfStockBadge;
        private MaterialButton btnAddToCart;
        private LinearLayout attributesContainer;
        private LinearLayout layoutCustomerPrice, layoutHamkarPrice;
        private LinearLayout layoutQuantityControl;
        private ImageButton btnDecrease, btnIncrease, btnRemoveCart;

        private ImageButton btnShareProduct;
        private TextView tvQuantity;
        private TextView tv_product_qty;

        /**
         * Optional views are null-checked before use, but the ones bind touches unguarded must
         * exist in item_products or bind will throw.
         */
        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            cardProduct = itemView.findViewById(R.id.cardProduct);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            progressImage = itemView.findViewById(R.id.progress_image);
            tvProductCode = itemView.findViewById(R.id.tv_product_code);
            tv_product_qty = itemView.findViewById(R.id.tv_product_qty);
            tvProductTitle = itemView.findViewById(R.id.tv_product_title);
            tvProductBrand = itemView.findViewById(R.id.tv_product_brand);
            tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            tvOldPrice = itemView.findViewById(R.id.tv_old_price);
            tvHamPrice = itemView.findViewById(R.id.tv_ham_price);
            tvChekPrice = itemView.findViewById(R.id.tv_chek_price);
            tvOutOfStockBadge = itemView.findViewById(R.id.tv_out_of_stock_badge);
            btnAddToCart = itemView.findViewById(R.id.btn_add_to_cart);
            attributesContainer = itemView.findViewById(R.id.attributes_container);
            // layout قیمت‌ها
            layoutCustomerPrice = itemView.findViewById(R.id.layout_customer_price);
            layoutHamkarPrice = itemView.findViewById(R.id.layout_hamkar_price);
            // layout های دکمه‌های سبد خرید
            layoutQuantityControl = itemView.findViewById(R.id.layout_quantity_control);
            btnDecrease = itemView.findViewById(R.id.btn_decrease);
            btnIncrease = itemView.findViewById(R.id.btn_increase);
            btnRemoveCart = itemView.findViewById(R.id.btn_remove_cart);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);

            btnShareProduct = itemView.findViewById(R.id.btn_share_product);

            // The font is applied once per holder when it is created, not on every bind, since
            // recycled holders keep their typeface.
            if (yekanFont != null) {
                if (tvProductCode != null) tvProductCode.setTypeface(yekanFont);
                if (tv_product_qty != null) tv_product_qty.setTypeface(yekanFont);
                if (tvProductTitle != null) tvProductTitle.setTypeface(yekanFont);
                if (tvProductBrand != null) tvProductBrand.setTypeface(yekanFont);
                if (tvProductPrice != null) tvProductPrice.setTypeface(yekanFont);
                if (tvOldPrice != null) tvOldPrice.setTypeface(yekanFont);
                if (tvHamPrice != null) tvHamPrice.setTypeface(yekanFont);
                if (tvChekPrice != null) tvChekPrice.setTypeface(yekanFont);
                if (tvQuantity != null) tvQuantity.setTypeface(yekanFont);
                if (btnAddToCart != null) btnAddToCart.setTypeface(yekanFont);
            }

            // Listeners are attached once and resolve the row at click time through
            // getAdapterPosition, so they follow the item after insertions; NO_POSITION is skipped
            // because the row has no valid index.
            itemView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Products product = productList.get(getAdapterPosition());
                    if (product != null) listener.onProductClick(product);
                }
            });

            if (btnAddToCart != null) {
                btnAddToCart.setOnClickListener(v -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Products product = productList.get(getAdapterPosition());
                        // Adding is allowed only when qty is known and above zero; a null qty
                        // counts as unavailable here and shows a toast. The cart write itself is
                        // left to addToCartListener.
                        if (product != null && product.qty != null && product.qty > 0) {
                            if (addToCartListener != null) addToCartListener.onAddToCartClick(product);
                        } else {
                            if (product != null) {
                                Toast.makeText(context, "این محصول موجود نیست", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }


            // دکمه‌های سبد خرید
            if (btnDecrease != null) {
                // The entry may be null for the progress row; decreaseQuantity, increaseQuantity
                // and removeFromCart each return early on null.
                btnDecrease.setOnClickListener(v -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        decreaseQuantity(productList.get(getAdapterPosition()));
                    }
                });
            }

            if (btnIncrease != null) {
                btnIncrease.setOnClickListener(v -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        increaseQuantity(productList.get(getAdapterPosition()));
                    }
                });
            }

            if (btnRemoveCart != null) {
                btnRemoveCart.setOnClickListener(v -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        removeFromCart(productList.get(getAdapterPosition()));
                    }
                });
            }

            if (btnShareProduct != null) {
                btnShareProduct.setOnClickListener(v -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Products product = productList.get(getAdapterPosition());
                        if (product != null) {
                            shareProduct(product);
                        }
                    }
                });
            }
        }


        // افزایش تعداد محصول در سبد
        private void increaseQuantity(Products product) {
            if (product != null) {
                // Only products that already have a cart row can be increased; without a row
                // nothing happens.
                Cart cart = db.getCart(Long.parseLong(product.id));
                if (cart != null) {
                    // محاسبه مقدار افزایش بر اساس پک
                    int increment = 1;
                    // The step equals the pack size only when is_pack is exactly "1"; a pack value
                    // that fails to parse falls back to a step of 1.
                    if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
                        try {
                            increment = Integer.parseInt(product.pack);
                        } catch (Exception e) {
                            increment = 1;
                        }
                    }

                    // With a pack of 6 and an amount of 6, the new amount is 12.
                    int newQuantity = cart.amount + increment;

                    // بررسی محدودیت خرید بر اساس موجودی
                    if (product.qty != null && newQuantity > product.qty) {
                        Toast.makeText(context, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The database is written before the label, so the quantity shown matches what
                    // was stored.
                    cart.amount = newQuantity;
                    db.updateCart(cart);
                    if (tvQuantity != null) {
                        tvQuantity.setText(String.valueOf(cart.amount));
                    }
                    // The badge refresh only happens when the adapter is hosted by
                    // ActivitySearchAdvance; other hosts are not notified.
                    if (context instanceof ActivitySearchAdvance) {
                        ((ActivitySearchAdvance) context).updateCartBadge();
                    }
                }
            }
        }

        // کاهش تعداد محصول در سبد
        private void decreaseQuantity(Products product) {
            if (product != null) {
                Cart cart = db.getCart(Long.parseLong(product.id));
                if (cart != null) {
                    // محاسبه مقدار کاهش بر اساس پک
                    int decrement = 1;
                    if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
                        try {
                            decrement = Integer.parseInt(product.pack);
                        } catch (Exception e) {
                            decrement = 1;
                        }
                    }

                    // With a pack of 6, an amount of 12 becomes 6, while an amount of 6 becomes 0
                    // and the row is removed instead of stored at zero.
                    int newQuantity = cart.amount - decrement;

                    if (newQuantity <= 0) {
                        removeFromCart(product);
                    } else {
                        cart.amount = newQuantity;
                        db.updateCart(cart);
                        if (tvQuantity != null) {
                            tvQuantity.setText(String.valueOf(cart.amount));
                        }
                        if (context instanceof ActivitySearchAdvance) {
                            ((ActivitySearchAdvance) context).updateCartBadge();
                        }
                    }
                }
            }
        }

        // حذف از سبد خرید
        private void removeFromCart(Products product) {
            if (product == null) return;
            // Deletes the product's active cart row, then refreshCartUI re-reads the database to
            // redraw this row's buttons.
            db.deleteActiveCart(Long.valueOf(product.id));
            Toast.makeText(context, "از سبد خرید حذف شد", Toast.LENGTH_SHORT).show();
            if (context instanceof ActivitySearchAdvance) {
                ((ActivitySearchAdvance) context).updateCartBadge();
            }
            refreshCartUI(product);
        }

        // رفرش UI سبد خرید
        private void refreshCartUI(Products product) {
            if (product == null) return;
            Cart cart = db.getCart(Long.parseLong(product.id));
            if (cart != null) {
                if (btnAddToCart != null) btnAddToCart.setVisibility(View.GONE);
                if (layoutQuantityControl != null) {
                    layoutQuantityControl.setVisibility(View.VISIBLE);
                    if (tvQuantity != null) tvQuantity.setText(String.valueOf(cart.amount));
                }
            } else {
                if (btnAddToCart != null) {
                    btnAddToCart.setVisibility(View.VISIBLE);
                    btnAddToCart.setEnabled(true);
                    btnAddToCart.setAlpha(1.0f);
                    btnAddToCart.setText("افزودن به سبد");
                    btnAddToCart.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cart));
                    btnAddToCart.setBackgroundTintList(
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
                    );
                }
                if (layoutQuantityControl != null) {
                    layoutQuantityControl.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Every view is set on both branches of each condition because holders are recycled;
         * leaving a branch unset would show the previous product's state.
         */
        void bind(Products product) {
            if (product == null) return;

            // Runs after layout so the measured width is known and the image becomes square; a
            // width of 0 leaves the height untouched.
            ivProductImage.post(() -> {
                int width = ivProductImage.getWidth();
                if (width > 0) {
                    ViewGroup.LayoutParams params = ivProductImage.getLayoutParams();
                    params.height = width;
                    ivProductImage.setLayoutParams(params);
                }
            });

            // The spinner is hidden as soon as the Glide request is queued, not when the image
            // finishes loading.
            progressImage.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .error(R.drawable.ic_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop();

            String imageUrl = "";
            // A value starting with http is used as is; anything else is built into a product
            // image URL by Constant, and the value no.jpg is treated like a missing image.
            if (product.image != null && !product.image.isEmpty() && !product.image.equals("no.jpg")) {
                imageUrl = product.image.startsWith("http") ? product.image : Constant.getURLimgProduct(product.image);
            }

            if (imageUrl != null && !imageUrl.isEmpty()) {
                Glide.with(context).load(imageUrl).apply(options).into(ivProductImage);
                progressImage.setVisibility(View.GONE);
            } else {
                ivProductImage.setImageResource(R.drawable.ic_image_placeholder);
                progressImage.setVisibility(View.GONE);
            }

            tvProductCode.setText(product.code != null ? product.code : "---");
            tv_product_qty.setText(product.qty != null ? "موجودی : "+product.qty : "موجودی ندارد ");

            // Out of stock means status "0" or a known qty of zero or less; a null qty alone does
            // not count as out of stock here.
            boolean isOutOfStock = (product.status != null && product.status.equals("0")) ||
                    (product.qty != null && product.qty <= 0);

            String currency = "تومان";
            // Defaults to a fixed currency label and is replaced by info.currency whenever info
            // exists.
            if (info != null) currency = info.currency;

            if (isOutOfStock) {
                // ishamkar switches to the second price layout with a cash line and a cheque line;
                // out-of-stock rows show zero in whichever layout applies.
                if (sharedPref.ishamkar()) {
                    layoutCustomerPrice.setVisibility(View.GONE);
                    layoutHamkarPrice.setVisibility(View.VISIBLE);
                    tvHamPrice.setText("نقدی: 0 " + currency);
                    tvChekPrice.setVisibility(View.VISIBLE);
                    tvChekPrice.setText("چکی: 0 " + currency);
                } else {
                    layoutCustomerPrice.setVisibility(View.VISIBLE);
                    layoutHamkarPrice.setVisibility(View.GONE);
                    tvProductPrice.setText("0 " + currency);
                    tvOldPrice.setVisibility(View.GONE);
                }
            } else {
                if (sharedPref.ishamkar()) {
                    layoutCustomerPrice.setVisibility(View.GONE);
                    layoutHamkarPrice.setVisibility(View.VISIBLE);

                    double hamPrice = product.hamprice != null ? product.hamprice : 0;
                    // Uses Locale.US with grouping and no decimals, so 1234567.6 prints as
                    // 1,234,568 with Latin digits.
                    tvHamPrice.setText("نقدی: " + String.format(Locale.US, "%,.0f", hamPrice) + " " + currency);

                    // The cheque line appears only for a hamprice_discount above zero; null or
                    // zero hides it.
                    if (product.hamprice_discount != null && product.hamprice_discount > 0) {
                        tvChekPrice.setVisibility(View.VISIBLE);
                        tvChekPrice.setText("چکی: " + String.format(Locale.US, "%,.0f", product.hamprice_discount) + " " + currency);
                    } else {
                        tvChekPrice.setVisibility(View.GONE);
                    }
                } else {
                    layoutCustomerPrice.setVisibility(View.VISIBLE);
                    layoutHamkarPrice.setVisibility(View.GONE);

                    double price = product.price != null ? product.price : 0;
                    tvProductPrice.setText(String.format(Locale.US, "%,.0f", price) + " " + currency);

                    // price_discount is shown in the old-price view only when above zero.
                    if (product.price_discount != null && product.price_discount > 0) {
                        tvOldPrice.setVisibility(View.VISIBLE);
                        tvOldPrice.setText(String.format(Locale.US, "%,.0f", product.price_discount) + " " + currency);
                    } else {
                        tvOldPrice.setVisibility(View.GONE);
                    }
                }
            }

            tvProductTitle.setText(product.title != null ? product.title : "بدون عنوان");

            // The brand is hidden for null, empty or a fixed placeholder brand name.
            if (product.brandName != null && !product.brandName.isEmpty() && !product.brandName.equals("بدون برند")) {
                tvProductBrand.setText(product.brandName);
                tvProductBrand.setVisibility(View.VISIBLE);
            } else {
                tvProductBrand.setVisibility(View.GONE);
            }

            if (isOutOfStock) {
                tvOutOfStockBadge.setVisibility(View.VISIBLE);
            } else {
                tvOutOfStockBadge.setVisibility(View.GONE);
            }

            // بررسی وجود محصول در سبد خرید
            Cart cart = db.getCart(Long.parseLong(product.id));
            // isInCart decides between the add button and the quantity control for in-stock
            // products.
            boolean isInCart = cart != null;

            // Out of stock wins over cart state: the button is shown disabled, grey and without an
            // icon even if a cart row exists.
            if (isOutOfStock) {
                // محصول ناموجود
                if (layoutQuantityControl != null) {
                    layoutQuantityControl.setVisibility(View.GONE);
                }
                if (btnAddToCart != null) {
                    btnAddToCart.setVisibility(View.VISIBLE);
                    btnAddToCart.setEnabled(false);
                    btnAddToCart.setAlpha(0.5f);
                    btnAddToCart.setText("ناموجود");
                    btnAddToCart.setIcon(null);
                    btnAddToCart.setBackgroundTintList(
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grey_700))
                    );
                }
            } else {
                if (isInCart) {
                    // محصول در سبد خرید است - نمایش دکمه‌های - و +
                    if (btnAddToCart != null) btnAddToCart.setVisibility(View.GONE);
                    if (layoutQuantityControl != null) {
                        layoutQuantityControl.setVisibility(View.VISIBLE);
                    }
                    if (tvQuantity != null) {
                        tvQuantity.setText(String.valueOf(cart.amount));
                    }
                } else {
                    // محصول در سبد خرید نیست - نمایش دکمه افزودن
                    if (layoutQuantityControl != null) {
                        layoutQuantityControl.setVisibility(View.GONE);
                    }
                    // Restores the full enabled look because a recycled holder may still carry the
                    // disabled grey style.
                    if (btnAddToCart != null) {
                        btnAddToCart.setVisibility(View.VISIBLE);
                        btnAddToCart.setEnabled(true);
                        btnAddToCart.setAlpha(1.0f);
                        btnAddToCart.setText("افزودن به سبد");
                        btnAddToCart.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cart));
                        btnAddToCart.setBackgroundTintList(
                                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
                        );
                    }
                }
            }

            // Clears old chips first so a recycled holder does not keep adding chips on each bind.
            attributesContainer.removeAllViews();
            if (product.attributes != null && !product.attributes.isEmpty()) {
                attributesContainer.setVisibility(View.VISIBLE);
                // Shows at most three chips, so five attributes produce chips for the first three
                // only.
                for (int i = 0; i < Math.min(product.attributes.size(), 3); i++) {
                    Products.ProductAttribute attr = product.attributes.get(i);
                    Chip chip = new Chip(context);
                    chip.setText(attr.value);
                    chip.setChipBackgroundColorResource(R.color.chip_filter_bg);
                    chip.setChipStrokeColorResource(R.color.chip_filter_stroke);
                    chip.setChipStrokeWidth(1f);
                    chip.setTextSize(11);
                    chip.setChipIconVisible(false);
                    chip.setCheckable(false);
                    if (yekanFont != null) chip.setTypeface(yekanFont);
                    LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // LayoutParams margins are in pixels, so this gap is 8 px and not scaled by
                    // screen density.
                    chipParams.setMarginEnd(8);
                    chip.setLayoutParams(chipParams);
                    attributesContainer.addView(chip);
                }
            } else {
                attributesContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shares the product title and an identifier: the barcode if present, otherwise the code,
     * otherwise an empty value.
     */
    private void shareProduct(Products product) {
        if (product == null) return;

        String title = product.title != null ? product.title : "";
        String code = product.barcode != null && !product.barcode.isEmpty() ? product.barcode :
                (product.code != null ? product.code : "");

        String shareText = "محصول: " + title + "\n" +
                "بارکد: " + code + "\n";

        String imageUrl = "";
        if (product.image != null && !product.image.isEmpty() && !product.image.equals("no.jpg")) {
            imageUrl = product.image.startsWith("http") ? product.image : Constant.getURLimgProduct(product.image);
        }

        if (imageUrl != null && !imageUrl.isEmpty()) {
            final String finalImageUrl = imageUrl;
            // The cached file is named from that identifier, falling back to "product", so sharing
            // the same identifier again overwrites the same file.
            final String finalCode = code.isEmpty() ? "product" : code;
            final String finalShareText = shareText;

            // Runs the download on a separate thread because Android forbids network access on the
            // main thread.
            new Thread(() -> {
                try {
                    URL url = new URL(finalImageUrl);
                    File cacheDir = new File(context.getCacheDir(), "share");
                    if (!cacheDir.exists()) cacheDir.mkdirs();
                    File imageFile = new File(cacheDir, "product_" + finalCode + ".jpg");
                    // Copies the stream in 4096-byte chunks; try-with-resources closes both
                    // streams even when the copy fails.
                    try (InputStream input = url.openStream();
                         FileOutputStream output = new FileOutputStream(imageFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                    }
                    // The authority is the package name plus ".provider", which has to match a
                    // FileProvider declared in the app manifest or this call throws.
                    Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
                    // Starting the chooser is switched back to the main thread through runOnUi.
                    runOnUi(() -> {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
                        // Grants the receiving app read access to the content URI, which it could
                        // not open otherwise.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری محصول"));
                    });
                } catch (Exception e) {
                    // Any failure in download, file writing or URI creation falls back to the same
                    // text share.
                    e.printStackTrace();
                    runOnUi(() -> {
                        Intent textShareIntent = new Intent(Intent.ACTION_SEND);
                        textShareIntent.setType("text/plain");
                        textShareIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
                        context.startActivity(Intent.createChooser(textShareIntent, "اشتراک‌گذاری محصول"));
                    });
                }
            }).start();
        } else {
            // Without an image URL the text share starts at once on the calling thread.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری محصول"));
        }
    }

    /**
     * Posts through Activity.runOnUiThread; when the context is not an Activity, the runnable is
     * not run at all.
     */
    private void runOnUi(Runnable r) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(r);
        }
    }

}
