/*
 * Loads a product list from the server into a horizontal strip and lets the user add items to the
 * local cart, edit or remove items already there, or ask to be notified about a product.
 * onCreateView builds the list and its three tap handlers in initComponent, then
 * requestListProduct fetches data and reports success or failure to MainActivity, which shows or
 * hides the section and displays failure dialogs. A product tap opens one of four quantity
 * dialogs, chosen by whether a cart row already exists and by sharedPref.ishamkar(). The plain
 * variants total with price and the h variants with hamprice. All four dialogs share
 * number_of_item and _price_product, and each dialog resets them when it opens. Every save or
 * delete goes through DatabaseHandler and then refreshes the adapter, flag_cart and the navigation
 * counter.
 */
package ir.eldevel.rasoulitrading.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.ActivityProductDetails;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.adapter.AdapterSameProduct;
import ir.eldevel.rasoulitrading.connection.API;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackGeneral;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentNewProduct extends Fragment {

    /**
     * Set in onCreateView before initComponent runs, because initComponent finds the list through
     * it.
     */
    private View root_view;
    private RecyclerView recyclerView;
    private AdapterSameProduct adapter;
    private SharedPref sharedPref;
    /**
     * Kept so onDestroyView can cancel the list request; requestListProduct assigns it before
     * enqueueing.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Set on each notify-me tap just before enqueue, so onDestroyView can cancel the latest one.
     */
    private Call<CallbackGeneral> generalCall = null;
    /**
     * Quantity shown in whichever quantity dialog is open, counted in single units even for packed
     * products, where it moves in steps of pack. Each dialog sets it on open and its save button
     * reads it, so the value belongs to the most recently opened dialog.
     */
    private int number_of_item = 1;
    /**
     * Total for the open dialog, normally unit price (price or hamprice) times number_of_item. The
     * edit dialogs take their opening value from the stored cart row instead.
     */
    private Double _price_product = 0.0;
    /**
     * _price_product with comma grouping and no decimals, e.g. 15000.0 becomes "15,000".
     */
    private String _price_product_string = "";
    private TextView counter;
    private DatabaseHandler db;
    /**
     * Read once in initComponent; only its currency is used, appended after every displayed total.
     */
    private Info info;
    /**
     * Set by refreshCartButton to whether a cart row exists for the product last saved or deleted.
     */
    private boolean flag_cart = false;

    /**
     * Empty public constructor for the framework to recreate the fragment; all setup happens in
     * onCreateView.
     */
    public FragmentNewProduct() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root; the framework attaches the returned view itself.
        root_view = inflater.inflate(R.layout.fragment_product, null);
        // initComponent must run first, because the list request's callbacks use recyclerView and
        // adapter, which it creates.
        initComponent();
        requestListProduct();
        return root_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the fragment drops its requests, so no answer reaches the detached fragment.
        if (callbackCall != null) callbackCall.cancel();
        if (generalCall != null) generalCall.cancel();
    }

    private void initComponent() {
        // Database and preferences are built on the host activity, which requires the fragment to
        // be attached, as it is during onCreateView.
        db = new DatabaseHandler(getActivity());
        sharedPref = new SharedPref(getActivity());
        info = sharedPref.getInfoData();

        recyclerView = root_view.findViewById(R.id.recyclerView);
        // Layout manager subclass whose only change is a slower smooth scroll when
        // smoothScrollToPosition is called on the list.
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    private static final float SPEED = 2000.0f;
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel: 2000 / densityDpi, so one inch
                        // (densityDpi pixels) takes 2000 ms on any screen. At 440 dpi that is
                        // about 4.5 ms per pixel. A larger SPEED means slower scrolling.
                        return SPEED / displayMetrics.densityDpi;
                    }

                };
                // The scroller aims at the requested adapter position, and this layout manager
                // runs it.
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        // Items are laid out side by side and scroll left and right.
        recentLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(recentLayoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, so updates such
        // as insertData skip a relayout of the parent.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 10 scrolled-off item views that can return to the screen without being
        // rebound.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        //set data and list adapter
        adapter = new AdapterSameProduct(getActivity(), recyclerView, new ArrayList<Product>());
        // The adapter starts with an empty list; products arrive later through insertData once the
        // request succeeds.
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off, so drags on this strip are not shared with an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Stays hidden until requestListProduct gets a success response, which makes the list
        // visible.
        recyclerView.setVisibility(View.GONE);

        // on item list clicked
        adapter.setOnItemClickListener(new AdapterSameProduct.Onoutofstock() {
            // Handler registered through the AdapterSameProduct.Onoutofstock overload. It opens a
            // confirmation dialog, and that dialog's save button sends api.awareme for obj.
            public void onItemClick(View view, final Product obj, final int pos) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_awareme);

                // lp starts as a copy of the window's current attributes, so only width and height
                // change; it is applied after show() below.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                Button reqbtn = dialog.findViewById(R.id.bt_save);

                reqbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            String _hamkari = "";
                            // The ishamkar() preference is sent to the server as the string "1" or
                            // "0".
                            if (sharedPref.ishamkar()) _hamkari = "1";
                            else _hamkari = "0";
                            API api = RestAdapter.createAPI();
                            // The call is stored in the field before enqueue so onDestroyView can
                            // cancel it. It carries the user id, the product id as a string, and
                            // the flag above.
                            generalCall = api.awareme(sharedPref.getuserid(), String.valueOf(obj.id), _hamkari);
                            generalCall.enqueue(new Callback<CallbackGeneral>() {
                                @Override
                                public void onResponse(Call<CallbackGeneral> call, Response<CallbackGeneral> response) {
                                    dialog.dismiss();
                                    CallbackGeneral responseresult = response.body();

                                    // Success needs a body and a status of exactly "success". A
                                    // null body, which Retrofit gives for non-2xx responses, or
                                    // any other status goes to onFailRequest.
                                    if (responseresult != null && responseresult.status.equals("success")) {
                                        Toast.makeText(getContext(), "درخواست شما برای اطلاع رسانی از موجودی محصول ثبت گردید", Toast.LENGTH_SHORT).show();
                                    } else {
                                        onFailRequest();
                                    }
                                }

                                @Override
                                public void onFailure(Call<CallbackGeneral> call, Throwable t) {
                                    Log.e("onFailure", "" + t.getMessage());
                                    dialog.dismiss();
                                    // A call cancelled by onDestroyView also arrives here; the
                                    // isCanceled check keeps it from raising the failure dialog.
                                    if (!call.isCanceled()) onFailRequest();
                                }
                            });
                        } catch (Exception e) {
                            // Catches errors thrown while building or queuing the call, such as
                            // from RestAdapter.createAPI; network errors arrive later through
                            // onFailure instead.
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                        // Closes the dialog as soon as the request is queued, without waiting for
                        // the answer; the callbacks dismiss it again.
                        dialog.dismiss();
                    }
                });

                // The second button only closes the dialog and sends nothing.
                Button canclbtn = dialog.findViewById(R.id.bt_remove);
                canclbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Full width and content height take effect on the dialog window once it is
                // showing.
                dialog.getWindow().setAttributes(lp);
            }
        });

        // Handler registered through the Onimageclicklistenr overload; it opens
        // ActivityProductDetails for the tapped product and leaves the cart untouched.
        adapter.setOnItemClickListener(new AdapterSameProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                ActivityProductDetails.navigate(getActivity(), obj, false);
            }
        });

        // Main tap handler, registered through the OnItemClickListener overload. It routes the tap
        // to one of the four quantity dialogs.
        adapter.setOnItemClickListener(new AdapterSameProduct.OnItemClickListener() {

            @Override
            public void onItemClick(View view, Product obj, int pos) {

                // A product without a name gets the please-wait toast and no dialog, so no cart
                // row is ever built from it.
                if (obj.name == null || obj.name.equals("")) {
                    Toast.makeText(getContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                } else {
                    // Looks up a stored cart row for this product id. If a row exists, the edit
                    // dialogs open with a delete option; if not, the add dialogs open.
                    final Cart cart = db.getCart(obj.id);
                    // Every branch requires vitrin "1". Row and ishamkar leads to
                    // dialogownproducth, and row alone to dialogownproduct. Any other vitrin value
                    // shows a long toast and opens nothing.
                    if (cart != null) {
                        if (sharedPref.ishamkar())
                            if (obj.vitrin.equals("1")) dialogownproducth(obj, cart);
                            else
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        else if (obj.vitrin.equals("1")) dialogownproduct(obj, cart);
                        else
                            Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                    } else {
                        // For products not in the cart the same vitrin check applies: ishamkar
                        // leads to dialogProductActionh, otherwise to dialogProductAction.
                        if (sharedPref.ishamkar())
                            if (obj.vitrin.equals("1")) dialogProductActionh(obj);
                            else
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        else
                            if (obj.vitrin.equals("1")) dialogProductAction(obj);
                            else
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Runs once per view creation. The call comes from requestProducts, so a different request can
     * reuse the same callback handling.
     */
    private void requestListProduct() {
        callbackCall = requestProducts();
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // Anything other than a body with status "success" hides the section without
                // showing the failure dialog, unlike onFailure.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The list is made visible before products are added through insertData.
                    adapter.insertData(resp.products);
                    // Sets MainActivity's product_load flag before showDataLoaded runs, so the
                    // flag is already set when that method is called.
                    MainActivity.getInstance().product_load = true;
                    MainActivity.getInstance().showDataLoaded();
                    showSection();
                } else {
                    hideSection();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // The section is hidden on every failure, cancelled or not; only an uncancelled
                // failure also gets the dialog.
                hideSection();
                if (!call.isCanceled()) {
                    onFailRequest();
                }
            }
        });
    }

    /**
     * Protected hook returning the getisnew call. Overriding it together with showSection and
     * hideSection reuses this fragment's list flow for another product list.
     */
    protected Call<CallbackProduct> requestProducts() {
        return RestAdapter.createAPI().getisnew();
    }

    /**
     * Tells MainActivity to show the block that holds this list; called only after a successful
     * load.
     */
    protected void showSection() {
        MainActivity.getInstance().shownew();
    }

    /**
     * Tells MainActivity to hide the block; called on non-success responses and on every failure.
     */
    protected void hideSection() {
        MainActivity.getInstance().hidenew();
    }

    /**
     * Chooses the message from connectivity: when a connection exists the load failed for another
     * reason, so the generic load-failure text is used; otherwise the no-internet text.
     */
    private void onFailRequest() {
        if (NetworkCheck.isConnect(getActivity())) {
            showFailedView(R.string.msg_failed_load_data);
        } else {
            showFailedView(R.string.no_internet_text);
        }
    }

    /**
     * Failures are shown through MainActivity's dialog rather than inside this fragment.
     */
    private void showFailedView(int message) {
        MainActivity.getInstance().showDialogFailed(message);
    }

    /**
     * Add dialog for a product not yet in the cart, totalled with model.price. Quantity starts at
     * one pack (or 1). The +/- buttons step by pack within pack..model.qty, or by one within
     * 1..model.qty for unpacked items. Save writes a new cart row.
     */
    private void dialogProductAction(final Product model) {
        // Opening total is price × pack for packed items and price × 1 otherwise; e.g. price 2500,
        // pack 6 gives 15000. pack must parse as an int wherever is_pack is "1".
        _price_product = model.price * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        // %1$,.0f with Locale.US groups with commas and rounds to no decimals, so 1234.5 becomes
        // "1,235" and 15000.0 becomes "15,000".
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // lp copies the window's own attributes, so only the size set next differs.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final TextView title = dialog.findViewById(R.id.title);
        title.setText(model.name);
        final TextView unit = dialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final TextView price_total = dialog.findViewById(R.id.price_total);

        final TextView qty = dialog.findViewById(R.id.quantity);
        // Quantity starts at one full pack, matching the opening total computed above.
        if (model.is_pack.equals("1")) number_of_item = Integer.valueOf(model.pack);
        else number_of_item = 1;
        qty.setText(String.valueOf(number_of_item));
        // The total is shown with a leading space, then info.currency.
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ImageView bt_decrease = dialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // Packed decrease applies only while above one pack, so the quantity never
                    // drops below pack; e.g. pack 6: 18 → 12 → 6, and further taps do nothing.
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        // The total is recomputed from scratch as price × quantity rather than
                        // adjusted per step, so it cannot drift.
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    // For unpacked items the floor is 1, and a tap at 1 is silently ignored.
                    if (number_of_item > 1) {
                        number_of_item--;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView bt_increase = dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // A packed increase is allowed only when the next full pack still fits within
                    // model.qty. With pack 6 and qty 20 the quantity goes 6 → 12 → 18, then 24 >
                    // 20 shows the limit toast.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For unpacked items the ceiling is model.qty; at the limit the toast shows
                    // and nothing changes.
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button select = dialog.findViewById(R.id.bt_save);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stores number_of_item as its amount, both price and hamprice with their
                // discounts, the current time, model.qty and the product's descriptive fields.
                Cart cart = new Cart(
                        model.id,
                        model.name,
                        model.image,
                        number_of_item,
                        model.price,
                        model.price_discount,
                        model.hamprice_discount,
                        model.hamprice,
                        System.currentTimeMillis(),
                        model.qty,
                        model.unit,
                        model.barcode
                );
                try {
                    // saveCart runs first, then the adapter redraw, flag_cart and the nav counter,
                    // so each reads the row just saved. An exception is only logged, and the
                    // dialog closes either way.
                    db.saveCart(cart);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter();
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        Button canclbtn = dialog.findViewById(R.id.bt_remove);
        canclbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // nazarat and sameproduct both open the same details screen for this product.
        Button more = dialog.findViewById(R.id.nazarat);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        Button samep = dialog.findViewById(R.id.sameproduct);
        samep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        dialog.show();
        // The saved lp applies full width and content height to the showing window.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same flow as dialogProductAction except that every displayed total uses model.hamprice; the
     * saved cart row is built the same way and carries both prices.
     */
    private void dialogProductActionh(final Product model) {
        // e.g. hamprice 2200, pack 6 gives 13200, shown as "13,200".
        _price_product = model.hamprice * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final TextView title = dialog.findViewById(R.id.title);
        title.setText(model.name);
        final TextView unit = dialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final TextView price_total = dialog.findViewById(R.id.price_total);

        final TextView qty = dialog.findViewById(R.id.quantity);
        // As in the price variant, quantity opens at one pack, or 1 for unpacked items.
        if (model.is_pack.equals("1")) number_of_item = Integer.valueOf(model.pack);
        else number_of_item = 1;
        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ImageView bt_decrease = dialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // The floor is one pack for packed items, so the quantity cannot fall below
                    // pack here.
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        // Recomputed from hamprice, keeping the shown total on the same price
                        // basis as the opening one.
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView bt_increase = dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // Same stock rule as the price variant; e.g. pack 4, qty 10 gives 4 → 8, then
                    // 12 > 10 is refused.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button select = dialog.findViewById(R.id.bt_save);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored row holds the unit prices and the amount; the hamprice total shown in
                // the dialog is not stored itself.
                Cart cart = new Cart(
                        model.id,
                        model.name,
                        model.image,
                        number_of_item,
                        model.price,
                        model.price_discount,
                        model.hamprice_discount,
                        model.hamprice,
                        System.currentTimeMillis(),
                        model.qty,
                        model.unit,
                        model.barcode
                );
                try {
                    // Same order as the price variant: save, then redraw, flag_cart and counter;
                    // errors are logged and the dialog still closes.
                    db.saveCart(cart);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter();
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        Button canclbtn = dialog.findViewById(R.id.bt_remove);
        canclbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button more = dialog.findViewById(R.id.nazarat);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        Button samep = dialog.findViewById(R.id.sameproduct);
        samep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Edit dialog for a product already in the cart. It starts from the stored amount and relabels
     * the two buttons to edit and delete. It then either replaces the row with the new quantity or
     * removes it.
     */
    private void dialogownproduct(final Product model, final Cart cart) {
        // The opening total comes from the stored row, for example price_item 1500 × amount 4 =
        // 6000, shown as "6,000". After the first +/- tap the total is recomputed from
        // model.price.
        _price_product = cart.price_item * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final TextView title = owndialog.findViewById(R.id.title);
        title.setText(model.name);
        final TextView unit = owndialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final TextView price_total = owndialog.findViewById(R.id.price_total);

        final TextView qty = owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        // Quantity starts at the stored amount rather than one pack; steps then follow the
        // product's current pack and qty.
        number_of_item = cart.amount;
        price_total.setText(" " + _price_product_string + " " + info.currency);
        Button select = owndialog.findViewById(R.id.bt_save);
        select.setText("ویرایش تعداد محصول");
        Button delete = owndialog.findViewById(R.id.bt_remove);
        delete.setText("حذف محصول از سبد");

        ImageView bt_decrease = owndialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // The floor check compares against pack, not against a multiple of it, so a
                    // stored 10 with pack 4 goes 10 → 6 → 2 and then stops.
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView bt_increase = owndialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // If the stored amount already exceeds model.qty, every increase is refused
                    // with the toast, while decreases still work.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replacement row is built from the live product with a fresh timestamp, not
                // copied from the old row.
                Cart cart = new Cart(
                        model.id,
                        model.name,
                        model.image,
                        number_of_item,
                        model.price,
                        model.price_discount,
                        model.hamprice_discount,
                        model.hamprice,
                        System.currentTimeMillis(),
                        model.qty,
                        model.unit,
                        model.barcode
                );
                try {
                    // The old row is deleted before the replacement is saved, leaving one active
                    // row for this product id.
                    db.deleteActiveCart(model.id);
                    db.saveCart(cart);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter();
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row, then recomputes flag_cart from the database and refreshes the
                // list and counter before closing.
                db.deleteActiveCart(model.id);
                adapter.notifyDataSetChanged();
                refreshCartButton(model.id);
                updateNavCounter();
                owndialog.dismiss();
            }
        });

        // Both extra buttons open the details screen as in the add dialogs.
        Button more = owndialog.findViewById(R.id.nazarat);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        Button samep = owndialog.findViewById(R.id.sameproduct);
        samep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        owndialog.show();
        // Sizing is applied once the dialog is showing.
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * Partner version of dialogownproduct. The opening total uses cart.naghdiprice, while
     * totals after a +/- tap use model.hamprice.
     */
    private void dialogownproducth(final Product model, final Cart cart) {
        // e.g. naghdiprice 3000 × amount 5 gives 15000, shown as "15,000".
        _price_product = cart.naghdiprice * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final TextView title = owndialog.findViewById(R.id.title);
        title.setText(model.name);

        final TextView unit = owndialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final TextView price_total = owndialog.findViewById(R.id.price_total);

        final TextView qty = owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        // Quantity starts at the stored amount, so edits start from what was saved.
        number_of_item = cart.amount;
        price_total.setText(" " + _price_product_string + " " + info.currency);
        Button select = owndialog.findViewById(R.id.bt_save);
        select.setText("ویرایش تعداد محصول");
        Button delete = owndialog.findViewById(R.id.bt_remove);
        delete.setText("حذف محصول از سبد");

        ImageView bt_decrease = owndialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // Same pack floor as dialogownproduct: stored 10 with pack 4 steps 10 → 6 → 2.
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        // From the first tap on, totals are hamprice × quantity.
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView bt_increase = owndialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // Increases must keep the next pack within model.qty; otherwise the limit
                    // toast shows.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the live product with the edited quantity and the current time.
                Cart cart = new Cart(
                        model.id,
                        model.name,
                        model.image,
                        number_of_item,
                        model.price,
                        model.price_discount,
                        model.hamprice_discount,
                        model.hamprice,
                        System.currentTimeMillis(),
                        model.qty,
                        model.unit,
                        model.barcode
                );
                try {
                    // Delete then save, as in dialogownproduct, so one row remains for this id.
                    db.deleteActiveCart(model.id);
                    db.saveCart(cart);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter();
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete path: the row goes, then flag_cart, the list and the counter are
                // refreshed.
                db.deleteActiveCart(model.id);
                adapter.notifyDataSetChanged();
                refreshCartButton(model.id);
                updateNavCounter();
                owndialog.dismiss();
            }
        });

        Button more = owndialog.findViewById(R.id.nazarat);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        Button samep = owndialog.findViewById(R.id.sameproduct);
        samep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });

        owndialog.show();
        // Sizing is applied once the window is showing.
        owndialog.getWindow().setAttributes(lp);
    }

    private void updateNavCounter() {
        // Called after each cart save or delete so MainActivity can refresh its cart count.
        MainActivity.getInstance().updatenav();
    }

    private void refreshCartButton(Long productId) {
        // flag_cart mirrors whether db.getCart finds a row for productId after the latest change.
        Cart existingCart = db.getCart(productId);
        flag_cart = existingCart != null;
    }
}
