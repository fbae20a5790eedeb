/*
 * Renders products as cards, priced by whether SharedPref flags the user as a partner, and lets
 * the user add, change or remove cart quantities inline. Cart state lives in DatabaseHandler. On
 * bind, the cart row for each product id decides whether the card shows an out-of-stock overlay,
 * an add button or a quantity control. The quantity buttons write that row directly and update the
 * shown count without rebinding. Taps on the card, the image and the add button go to an optional
 * listener, which performs the actual add. Each cart change made here also calls updatenav when
 * the context is a MainActivity.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Products;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for displaying similar products
 */
public class AdapterSimilarProducts extends RecyclerView.Adapter<AdapterSimilarProducts.ViewHolder> {

    private Context context;
    private List<Products> products = new ArrayList<>();
    /**
     * info is read once in the constructor, so a currency saved later is only seen by a newly
     * built adapter.
     */
    private SharedPref sharedPref;
    /**
     * Cart database handle shared by bind and the quantity handlers.
     */
    private DatabaseHandler db;
    private Info info;

    public interface OnProductClickListener {
        void onProductClick(Products product);
        void onProductImageClick(Products product);
        void onAddToCartClick(Products product);
    }

    /**
     * Optional. When it is null, card, image and add-button taps do nothing, while the quantity
     * buttons still work because they never go through it.
     */
    private OnProductClickListener listener;

    /**
     * Both helpers are built from this context, and the same context must be a MainActivity for
     * the navigation refresh after cart changes to run.
     */
    public AdapterSimilarProducts(Context context) {
        this.context = context;
        this.sharedPref = new SharedPref(context);
        this.db = new DatabaseHandler(context);
        this.info = sharedPref.getInfoData();
    }

    public void setListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to newProducts don't reach
     * it. Passing null just empties the list.
     */
    public void setProducts(List<Products> newProducts) {
        products.clear();
        if (newProducts != null) {
            products.addAll(newProducts);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and announces only the new range. For example, 8 existing items plus 4 new ones
     * notify positions 8 to 11. newProducts must be non-null.
     */
    public void addProducts(List<Products> newProducts) {
        int startPosition = products.size();
        products.addAll(newProducts);
        notifyItemRangeInserted(startPosition, newProducts.size());
    }

    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_similar_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Products product = products.get(position);
        holder.bind(product);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Format price with thousand separators
     */
    private String formatPrice(Double price) {
        if (price == null) return "0";
        // Rounds to whole units with comma grouping in US format whatever the device locale, so
        // 1234567.6 becomes "1,234,568". A null price gives "0".
        return String.format(Locale.US, "%,.0f", price);
    }

    /**
     * Non-static so its handlers can reach the adapter's products, listener, db and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView rootLayout;
        ImageView ivProduct;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvOldPrice;
        TextView tvHamPrice;
        TextView tvChekPrice;
        TextView tvStock;
        MaterialButton btnAddToCart;
        LinearLayout layoutCustomer;
        LinearLayout layoutHamkar;
        View cardOutOfStock;
        LinearLayout layoutQuantityControl;
        ImageButton btnIncrease;
        ImageButton btnDecrease;
        ImageButton btnRemoveCart;
        TextView tvQuantity;

        public ViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.root_layout);
            ivProduct = itemView.findViewById(R.id.iv_product);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOldPrice = itemView.findViewById(R.id.tv_old_price);
            tvHamPrice = itemView.findViewById(R.id.tv_ham_price);
            tvChekPrice = itemView.findViewById(R.id.tv_chek_price);
            tvStock = itemView.findViewById(R.id.tv_stock);
            btnAddToCart = itemView.findViewById(R.id.btn_add_to_cart);
            layoutCustomer = itemView.findViewById(R.id.layout_customer);
            layoutHamkar = itemView.findViewById(R.id.layout_hamkar);
            cardOutOfStock = itemView.findViewById(R.id.card_out_of_stock);
            layoutQuantityControl = itemView.findViewById(R.id.layout_quantity_control);
            btnIncrease = itemView.findViewById(R.id.btn_increase);
            btnDecrease = itemView.findViewById(R.id.btn_decrease);
            btnRemoveCart = itemView.findViewById(R.id.btn_remove_cart);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);

            // Set click listeners
            rootLayout.setOnClickListener(v -> {
                // The position is read at tap time rather than captured when the holder is built,
                // so the handler stays correct after insertions. NO_POSITION skips taps on a view
                // that is being removed or is waiting for layout.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onProductClick(products.get(getAdapterPosition()));
                }
            });

            ivProduct.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onProductImageClick(products.get(getAdapterPosition()));
                }
            });

            btnAddToCart.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // bind shows the add button whenever it doesn't mark the product out of stock,
                    // so a product with a null qty still gets the button. This check passes only a
                    // known positive stock to the listener and answers anything else with a toast.
                    Products product = products.get(getAdapterPosition());
                    // Only products with a known positive stock can be added
                    if (product != null && product.qty != null && product.qty > 0) {
                        listener.onAddToCartClick(product);
                    } else {
                        Toast.makeText(context, "\u0627\u06cc\u0646 \u0645\u062d\u0635\u0648\u0644 \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Quantity control listeners
            btnIncrease.setOnClickListener(v -> {
                // The quantity buttons act on the cart database directly and don't need a
                // listener.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    increaseQuantity(products.get(getAdapterPosition()));
                }
            });

            btnDecrease.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    decreaseQuantity(products.get(getAdapterPosition()));
                }
            });

            btnRemoveCart.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    removeFromCart(products.get(getAdapterPosition()));
                }
            });
        }

        /**
         * Every visibility is set in both branches because holders are recycled. A view left unset
         * would keep the previous product's state.
         */
        void bind(Products product) {
            if (product == null) return;

            // Set product title
            tvTitle.setText(product.getFormattedTitle());

            // Load product image
            if (product.image != null && !product.image.isEmpty()) {
                Tools.displayImageOriginal(context, ivProduct, Constant.getURLimgProduct(product.image));
            } else {
                ivProduct.setImageResource(R.drawable.ic_image_placeholder);
            }

            // Get currency
            String currency = "\u062a\u0648\u0645\u0627\u0646";
            // A fixed default label is the currency unless stored info data is present.
            if (info != null) {
                currency = info.currency;
            }

            // Display pricing based on user type
            if (sharedPref.ishamkar()) {
                // Partner users see only the partner layout, with hamprice and an optional
                // hamprice_discount line. Everyone else sees price plus an optional price_discount
                // line in tvOldPrice. A null or zero discount hides its line.
                layoutCustomer.setVisibility(View.GONE);
                layoutHamkar.setVisibility(View.VISIBLE);

                // Display hamkar price
                if (product.hamprice != null) {
                    tvHamPrice.setText(formatPrice(product.hamprice) + " " + currency);
                } else {
                    tvHamPrice.setText("");
                }

                // Display cheki price if available
                if (product.hamprice_discount != null && product.hamprice_discount > 0) {
                    tvChekPrice.setVisibility(View.VISIBLE);
                    tvChekPrice.setText("\u0686\u06a9\u06cc: " + formatPrice(product.hamprice_discount) + " " + currency);
                } else {
                    tvChekPrice.setVisibility(View.GONE);
                }
            } else {
                layoutCustomer.setVisibility(View.VISIBLE);
                layoutHamkar.setVisibility(View.GONE);

                // Display regular price
                if (product.price != null) {
                    tvPrice.setText(formatPrice(product.price) + " " + currency);
                } else {
                    tvPrice.setText("");
                }

                // Display old price if discount exists
                if (product.price_discount != null && product.price_discount > 0) {
                    tvOldPrice.setVisibility(View.VISIBLE);
                    tvOldPrice.setText(formatPrice(product.price_discount) + " " + currency);
                } else {
                    tvOldPrice.setVisibility(View.GONE);
                }
            }

            // Check stock status and cart status
            boolean isOutOfStock = (product.status != null && product.status.equals("0"))
                    || (product.qty != null && product.qty <= 0);
            // A product counts as out of stock when its status is "0" or its known qty is zero or
            // less; a null qty alone doesn't count. product.id must parse as a long, and a
            // non-null cart row means the product is already in the cart.
            Cart cart = db.getCart(Long.parseLong(product.id));
            boolean isInCart = cart != null;

            if (isOutOfStock) {
                // Product is out of stock - only show the out-of-stock overlay
                tvStock.setVisibility(View.VISIBLE);
                cardOutOfStock.setVisibility(View.VISIBLE);
                btnAddToCart.setVisibility(View.GONE);
                layoutQuantityControl.setVisibility(View.GONE);
            } else {
                // Product is in stock
                tvStock.setVisibility(View.GONE);
                cardOutOfStock.setVisibility(View.GONE);

                if (isInCart) {
                    // Product is in cart - show quantity control
                    btnAddToCart.setVisibility(View.GONE);
                    layoutQuantityControl.setVisibility(View.VISIBLE);
                    // Shows the amount stored in the cart row, not a count kept in the view.
                    tvQuantity.setText(String.valueOf(cart.amount));
                } else {
                    // Product is not in cart - show add button
                    btnAddToCart.setVisibility(View.VISIBLE);
                    layoutQuantityControl.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Increase quantity in cart (increment by pack if pack type product)
         */
        private void increaseQuantity(Products product) {
            if (product == null) return;

            Cart cart = db.getCart(Long.parseLong(product.id));
            if (cart != null) {
                // Get pack increment if it's a pack type product
                int increment = 1;
                // Pack products step by their pack size, and a non-numeric pack falls back to a
                // step of 1. For example, amount 6 with pack "6" becomes 12.
                if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
                    try {
                        increment = Integer.parseInt(product.pack);
                    } catch (Exception e) {
                        increment = 1;
                    }
                }

                // When qty is known and the new amount exceeds it, a toast is shown and nothing is
                // saved. With qty 10, adding a pack of 6 to 6 is refused, while adding 1 to 6 is
                // saved as 7.
                int newAmount = cart.amount + increment;
                // Check available stock
                if (product.qty != null && newAmount > product.qty) {
                    Toast.makeText(context, "\u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0645\u062d\u0635\u0648\u0644 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u062e\u0631\u06cc\u062f \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row is saved before the label changes, so the shown count matches the
                // database. Nothing happens when the product has no cart row.
                cart.amount = newAmount;
                db.updateCart(cart);
                tvQuantity.setText(String.valueOf(cart.amount));

                // Update navigation
                if (context instanceof MainActivity) {
                    ((MainActivity) context).updatenav();
                }
            }
        }

        /**
         * Decrease quantity in cart (decrement by pack if pack type product)
         */
        private void decreaseQuantity(Products product) {
            if (product == null) return;

            Cart cart = db.getCart(Long.parseLong(product.id));
            if (cart != null) {
                // Get pack decrement if it's a pack type product
                int decrement = 1;
                if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
                    try {
                        decrement = Integer.parseInt(product.pack);
                    } catch (Exception e) {
                        decrement = 1;
                    }
                }

                // Uses the same step rule as increaseQuantity, with no stock check. Reaching zero
                // or below removes the row instead of saving it: amount 6 minus a pack of 6 gives
                // 0, and amount 3 minus 6 gives -3, and both delete it.
                int newAmount = cart.amount - decrement;
                if (newAmount <= 0) {
                    // Remove from cart if quantity drops to 0 or below
                    removeFromCart(product);
                } else {
                    cart.amount = newAmount;
                    db.updateCart(cart);
                    tvQuantity.setText(String.valueOf(cart.amount));

                    // Update navigation
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).updatenav();
                    }
                }
            }
        }

        /**
         * Remove product from cart
         */
        private void removeFromCart(Products product) {
            if (product == null) return;

            // No rebind follows the delete, so the views are switched back to the add button here
            // by hand.
            db.deleteActiveCart(Long.valueOf(product.id));
            Toast.makeText(context, "\u0627\u0632 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f \u062d\u0630\u0641 \u0634\u062f", Toast.LENGTH_SHORT).show();

            // Hide quantity control and show add button
            btnAddToCart.setVisibility(View.VISIBLE);
            layoutQuantityControl.setVisibility(View.GONE);

            // Update navigation
            if (context instanceof MainActivity) {
                ((MainActivity) context).updatenav();
            }
        }
    }
}
