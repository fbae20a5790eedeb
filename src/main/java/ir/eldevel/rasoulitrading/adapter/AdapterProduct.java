package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.List;
import java.util.Locale;

/**
 * Product rows of the old generation (model.Product) for the category, brand, new, sale and
 * search lists. A null entry is the loading row that setLoading appends while a next page is
 * fetched. Rows follow the display settings in SharedPref and the buyer/partner flag.
 */
public class AdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<Product> items;
    private Context ctx;
    private SharedPref sharedPref;
    private DatabaseHandler db;
    private String currency = "تومان";

    /**
     * Blocks a second load-more call until insertData or setLoaded ends the pending one.
     */
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    private Onimageclicklistenr mOnimageclicklistenr;
    private Onshareclicklistener mOnshareclicklistener;
    private Onoutofstock mOnoutofstock;

    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int position);
    }

    public interface Onimageclicklistenr {
        void onItemClick(View view, Product obj, int position);
    }

    public interface Onshareclicklistener {
        void onItemClick(View view, Product obj, int position);
    }

    public interface Onoutofstock {
        void onItemClick(View view, Product obj, int position);
    }

    public interface OnLoadMoreListener {
        /**
         * current_page is the number of full pages held, so the caller asks for current_page + 1.
         */
        void onLoadMore(int current_page);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemClickListener(Onimageclicklistenr listener) {
        this.mOnimageclicklistenr = listener;
    }

    public void setOnItemClickListener(Onshareclicklistener listener) {
        this.mOnshareclicklistener = listener;
    }

    public void setOnItemClickListener(Onoutofstock listener) {
        this.mOnoutofstock = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The RecyclerView must have its layout manager already. type is 0 for the lists and 1 for
     * search; rows are the same for both.
     */
    public AdapterProduct(Context context, RecyclerView view, List<Product> items, int type) {
        this.ctx = context;
        this.items = items;
        this.sharedPref = new SharedPref(context);
        this.db = new DatabaseHandler(context);
        Info info = sharedPref.getInfoData();
        if (info != null) currency = info.currency;
        lastItemViewDetector(view);
    }

    /**
     * Footer-aware: the loading row is removed before the new products are appended.
     */
    public void insertData(List<Product> items) {
        setLoaded();
        int positionStart = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    public void setLoaded() {
        loading = false;
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setLoading() {
        if (getItemCount() != 0) {
            loading = true;
            this.items.add(null);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void resetListData() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
            return new OriginalViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof OriginalViewHolder)) return;
        final OriginalViewHolder vItem = (OriginalViewHolder) holder;
        final Product p = items.get(position);
        final boolean outOfStock = vItem.bind(ctx, p, sharedPref, db, currency);

        // A tap on an out-of-stock row goes to Onoutofstock only; screens without it ignore it.
        vItem.lyt_parent.setOnClickListener(view -> {
            if (outOfStock) {
                if (mOnoutofstock != null) mOnoutofstock.onItemClick(view, p, position);
            } else if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, p, position);
            }
        });
        vItem.image.setOnClickListener(view -> {
            if (mOnimageclicklistenr != null) mOnimageclicklistenr.onItemClick(view, p, position);
        });
        if (vItem.bt_share != null) {
            vItem.bt_share.setVisibility(sharedPref.getshare() ? View.VISIBLE : View.GONE);
            vItem.bt_share.setOnClickListener(view -> {
                if (mOnshareclicklistener != null) mOnshareclicklistener.onItemClick(view, p, position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Asks for more when the last row shows. The page passed is the number of full pages held,
     * e.g. 12 products at 6 per request give 2, and the caller loads page 3. The loading row of a
     * grid spans the whole width.
     */
    private void lastItemViewDetector(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == VIEW_PROG ? grid.getSpanCount() : 1;
                }
            });
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    if (!loading && getItemCount() > 0 && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        // Set first, so a listener that ends at once with setLoaded clears it.
                        loading = true;
                        onLoadMoreListener.onLoadMore(getItemCount() / Constant.PRODUCT_PER_REQUEST);
                    }
                }
            });
        }
    }

    /**
     * One product card, shared with AdapterSameProduct. bt_share is absent from the strip card.
     */
    static class OriginalViewHolder extends RecyclerView.ViewHolder {
        View lyt_parent;
        ImageView image;
        TextView name, barcode, stock, price, oldprice, naghdprice, chekprice, outofstock, amount;
        View bt_share;

        OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            barcode = v.findViewById(R.id.barcode);
            stock = v.findViewById(R.id.stock);
            price = v.findViewById(R.id.price);
            oldprice = v.findViewById(R.id.oldprice);
            naghdprice = v.findViewById(R.id.naghdprice);
            chekprice = v.findViewById(R.id.chekprice);
            outofstock = v.findViewById(R.id.outofstock);
            amount = v.findViewById(R.id.amount);
            bt_share = v.findViewById(R.id.bt_share);
            oldprice.setPaintFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        /**
         * Partners see the cash (hamprice) and cheque (hamprice_discount) prices as getnaghd and
         * getcheck allow; buyers see price and, with getsale, the old price struck through.
         * Returns whether the product is out of stock (qty zero or less).
         */
        boolean bind(Context ctx, Product p, SharedPref sharedPref, DatabaseHandler db, String currency) {
            boolean ham = sharedPref.ishamkar();
            boolean out = p.qty != null && p.qty <= 0;
            name.setText(p.name);
            Tools.displayImageOriginal(ctx, image, Constant.getURLimgProduct(p.image));

            price.setVisibility(ham ? View.GONE : View.VISIBLE);
            price.setText(money(p.price) + " " + currency);
            boolean showOld = !ham && sharedPref.getsale() && p.price_discount != null && p.price_discount > 0;
            oldprice.setVisibility(showOld ? View.VISIBLE : View.GONE);
            oldprice.setText(money(p.price_discount) + " " + currency);
            naghdprice.setVisibility(ham && sharedPref.getnaghd() ? View.VISIBLE : View.GONE);
            naghdprice.setText("نقدی: " + money(p.hamprice) + " " + currency);
            chekprice.setVisibility(ham && sharedPref.getcheck() ? View.VISIBLE : View.GONE);
            chekprice.setText("چکی: " + money(p.hamprice_discount) + " " + currency);

            barcode.setVisibility(sharedPref.getbarcode() ? View.VISIBLE : View.GONE);
            barcode.setText("بارکد: " + (p.barcode != null ? p.barcode : ""));
            stock.setVisibility(sharedPref.getqty() ? View.VISIBLE : View.GONE);
            stock.setText("موجودی: " + (p.qty != null ? p.qty : 0) + (p.unit != null ? " " + p.unit : ""));
            outofstock.setVisibility(out ? View.VISIBLE : View.GONE);

            Cart cart = db.getCart(p.id);
            amount.setVisibility(cart != null ? View.VISIBLE : View.GONE);
            if (cart != null) amount.setText("در سبد: " + cart.amount);
            return out;
        }

        private static String money(Double value) {
            return String.format(Locale.US, "%1$,.0f", value != null ? value : 0d);
        }
    }
}
