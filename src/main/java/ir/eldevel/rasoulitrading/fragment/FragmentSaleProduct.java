/*
 * Shows a horizontal strip of sale products loaded from the server and lets the user put them in a
 * local cart through quantity dialogs, or ask for a stock notice. onCreateView runs initComponent,
 * which opens the cart database and preferences, builds the list and registers three adapter
 * listeners, then requestListProduct, whose reply fills the adapter and reports to MainActivity. A
 * tap picks one of four dialogs by whether a cart row exists for the product id and by
 * sharedPref.ishamkar(). The dialogs share number_of_item and the two price fields, reset on each
 * opening; a save writes a Cart row, rebinds the list and updates MainActivity's counter.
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

public class FragmentSaleProduct extends Fragment {

    private RecyclerView recyclerView;
    private AdapterSameProduct adapter;
    private TextView counter;
    private View root_view;
    /**
     * Held so onDestroyView can cancel the list request; it stays null until requestListProduct
     * assigns it.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Latest stock-notice request. Each press of that dialog's save button replaces it, so
     * onDestroyView cancels only the most recent one; it is null until the first press.
     */
    private Call<CallbackGeneral> generalCall ;
    /**
     * Local cart store opened in initComponent. Rows are looked up, saved and deleted by product
     * id, and the tap routing, all dialogs and refreshCartButton go through it.
     */
    private DatabaseHandler _database;
    /**
     * Loaded once from SharedPref in initComponent; only its currency is read here, appended after
     * every formatted total.
     */
    private Info info;
    /**
     * Count shown in whichever quantity dialog is open. It is a field, not a local, so the +/-
     * listeners and the save button of that dialog read and change the same value; each dialog
     * resets it when it opens, from the pack size, from 1 or from the stored cart amount.
     */
    private int number_of_item = 1;
    /**
     * Total for the current count, recomputed by every +/- press that changes number_of_item.
     */
    private Double _price_product = 0.0;
    /**
     * _price_product formatted with US grouping and no decimals, so 72000.0 becomes "72,000" and
     * 1234.6 becomes "1,235".
     */
    private String _price_product_string = "";
    /**
     * Set by refreshCartButton to whether a cart row exists for the product just saved or removed.
     */
    private boolean flag_cart = false;
    private SharedPref sharedPref;


    /**
     * Inflates the product layout with no parent, so the root's layout_* attributes are not
     * resolved against container. initComponent must run first, because the response callback of
     * requestListProduct writes to recyclerView and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_product, null);
        initComponent();
        requestListProduct();
        return root_view;
    }

    /**
     * A cancelled Retrofit call reports to onFailure with isCanceled() true, which both failure
     * handlers check before showing the failure dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the fragment drops its requests, so no answer reaches the detached fragment.
        if (callbackCall != null) callbackCall.cancel();
        if (generalCall != null) generalCall.cancel();
    }

    /**
     * Prepares everything later steps need: database and preferences first, since the tap router
     * reads both and the dialogs format totals with info.currency, then the list and its adapter,
     * then the listeners, each registered through a different overload of setOnItemClickListener.
     */
    private void initComponent() {
        this._database = new DatabaseHandler(getActivity());
        this.sharedPref = new SharedPref(getActivity());
        this.info = this.sharedPref.getInfoData();

        recyclerView = root_view.findViewById(R.id.recyclerView);
        // Overrides only smoothScrollToPosition, so programmatic smooth scrolls use a scroller
        // with a fixed pace; jumps and finger scrolls keep the default behaviour.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(getActivity()) {

                    // Milliseconds per inch: calculateSpeedPerPixel divides it by the screen
                    // density to get milliseconds per pixel.
                    private static final float SPEED = 2000f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // At 480 dpi this gives 2000 / 480 ≈ 4.17 ms per pixel, so a 1000-pixel
                        // scroll takes about 4.2 seconds; at 160 dpi it is 12.5 ms per pixel.
                        return SPEED / displayMetrics.densityDpi;
                    }

                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that inserting or removing items does not change its own size, so it
        // can skip resizing itself on those updates.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 10 off-screen item views bound, so scrolling back to them needs no
        // rebinding.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // Starts with an empty list; rows arrive only through insertData in the list request's
        // success branch.
        adapter = new AdapterSameProduct(getActivity(), recyclerView, new ArrayList<Product>());
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off, so the strip does not pass scroll deltas to a scrolling parent;
        // the strip stays hidden until the first successful response.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setVisibility(View.GONE);
        // Registered through the Onoutofstock overload: opens a dialog offering a stock-notice
        // request for obj. Its save button sends the user id, the product id and the ishamkar flag
        // through api.awareme; its remove button only closes it.
        adapter.setOnItemClickListener(new AdapterSameProduct.Onoutofstock() {
            @Override
            public void onItemClick(View view, final Product obj, int pos) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_awareme);
                // Window attributes are copied so only width and height change, then applied after
                // dialog.show() at the end of the handler; every dialog in this class uses the
                // same pattern.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                Button btn_save = dialog.findViewById(R.id.bt_save);
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The flag goes to the server as the string "1" or "0".
                            String ishamkar = sharedPref.ishamkar()?"1":"0";
                            API api = RestAdapter.createAPI();
                            // Replaces any earlier notice request, so onDestroyView can cancel
                            // only this latest one.
                            generalCall = api.awareme(sharedPref.getuserid(), String.valueOf(obj.id),ishamkar);
                            generalCall.enqueue(new Callback<CallbackGeneral>() {
                                @Override
                                public void onResponse(Call<CallbackGeneral> call, Response<CallbackGeneral> response) {
                                    // The dialog was already dismissed right after enqueue below,
                                    // so this call changes nothing; the toast or failure dialog
                                    // still shows.
                                    dialog.dismiss();
                                    CallbackGeneral respons = response.body();
                                    // Only a body with status "success" gives the confirmation
                                    // toast; a null body (Retrofit returns null for a non-2xx
                                    // reply) or any other status shows the failure dialog through
                                    // onFailRequest.
                                    if (respons!= null  && respons.status.equals("success")) {
                                        Toast.makeText(getContext(), "درخواست شما برای اطلاع رسانی از موجودی محصول ثبت گردید", Toast.LENGTH_SHORT).show();

                                    } else {
                                        onFailRequest();
                                    }
                                }

                                @Override
                                public void onFailure(Call<CallbackGeneral> call, Throwable t) {
                                    Log.e("onFailure", "" + t.getMessage());
                                    dialog.dismiss();
                                    // A cancel from onDestroyView skips the failure dialog; other
                                    // failures show it.
                                    if (!call.isCanceled()) onFailRequest();
                                }
                            });

                        } catch (Exception e) {
                            // Any exception while creating the API or enqueuing is only logged;
                            // the dialog still closes on the next step and the user sees no
                            // message.
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                        // Closes the dialog straight after enqueue, without waiting for the reply,
                        // so the save button cannot be pressed a second time.
                        dialog.dismiss();
                    }
                });
                Button btn_remove = dialog.findViewById(R.id.bt_remove);
                btn_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        // Registered through the Onimageclicklistenr overload: opens the details screen for p with
        // false as third argument, with no cart check and no vitrin check.
        adapter.setOnItemClickListener(new AdapterSameProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product p, int pos) {
                ActivityProductDetails.navigate(getActivity(), p, false);

            }
        });
        // Registered through the OnItemClickListener overload: routes a tap to one of four cart
        // dialogs, or to a toast.
        adapter.setOnItemClickListener(new AdapterSameProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {

                // A product with a null or empty name gets the please_wait_text toast and no
                // dialog.
                if (!(obj.name == null || obj.name.equals(""))){
                    // An existing cart row for obj.id picks an edit dialog seeded from that row,
                    // otherwise an add dialog; ishamkar() selects the variant ending in h. In
                    // every branch vitrin must equal "1", else a long toast shows instead.
                    // Example: row present, ishamkar true and vitrin "1" open dialogownproducth;
                    // the same with vitrin "0" only shows the toast.
                    Cart cart = _database.getCart(obj.id);
                    if (cart != null) {
                        if (sharedPref.ishamkar()){
                            if (obj.vitrin.equals("1")){
                                dialogownproducth(obj,cart);
                            }
                            else {
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            if (obj.vitrin.equals("1")){
                                dialogownproduct(obj,cart);
                            }
                            else {
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                    else {
                        if (sharedPref.ishamkar()){
                            if (obj.vitrin.equals("1")){
                                dialogProductActionh(obj);
                            }
                            else {
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            if (obj.vitrin.equals("1")){
                                dialogProductAction(obj);
                            }
                            else {
                                Toast.makeText(getContext(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }
                else {
                    Toast.makeText(getContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }



    /**
     * Fetches the sale list once, with no retry or paging. Success reveals the strip, fills the
     * adapter and then tells MainActivity; a non-success reply or a failure calls hidesale, and a
     * failure that was not a cancel also shows the failure dialog.
     */
    private void requestListProduct() {
        callbackCall = RestAdapter.createAPI().getsaleproduct();



        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A null body or any status other than "success" only hides the sale section; no
                // failure dialog is shown in that case.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.insertData(resp.products);
                    MainActivity.getInstance().product_load = true;
                    MainActivity.getInstance().showDataLoaded();
                    MainActivity.getInstance().showsale();
                } else {
                    MainActivity.getInstance().hidesale();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // hidesale runs even when onDestroyView cancelled the call; only the failure
                // dialog is skipped then.
                MainActivity.getInstance().hidesale();
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }




    /**
     * Chooses the message by connectivity at the moment of failure: msg_failed_load_data with a
     * connection, no_internet_text without one. Both the list request and the stock-notice request
     * end here.
     */
    private void onFailRequest() {
        if (NetworkCheck.isConnect(getActivity())) {
            showFailedView(R.string.msg_failed_load_data);
        } else {
            showFailedView(R.string.no_internet_text);
        }
    }

    /**
     * Failure dialogs are shown by MainActivity, not by this fragment.
     */
    private void showFailedView(int res) {
        MainActivity.getInstance().showDialogFailed(res);
    }

    /**
     * Add dialog for a product with no cart row when ishamkar() is false; the opening total and
     * every step use p.price. Whenever is_pack is "1", p.pack must parse as an integer, since the
     * opening count and every step read it through Integer.valueOf.
     */
    private void dialogProductAction(final Product p) {
        // The opening total is p.price times the opening count (one pack for pack products). Any
        // +/- step replaces it with p.price times the current count.
        this._price_product = p.price * (p.is_pack.equals("1") ? Integer.valueOf(p.pack) : 1);
        // Example: p.price 12000 and pack "6" give 12000 × 6 = 72000.0, shown as "72,000"; a
        // non-pack product at 12000 shows "12,000".
        this._price_product_string = String.format(Locale.US, "%1$,.0f", this._price_product);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView title = dialog.findViewById(R.id.title);
        title.setText(p.name);
        TextView unit = dialog.findViewById(R.id.unit);
        unit.setText("(" + p.unit + ")");
        final TextView qty = dialog.findViewById(R.id.quantity);
        final TextView price_total = dialog.findViewById(R.id.price_total);
        // Pack products count in whole packs from one pack upward; other products count single
        // units from 1.
        if (p.is_pack.equals("1")) {
            this.number_of_item = Integer.valueOf(p.pack);
        } else {
            this.number_of_item = 1;
        }
        qty.setText(String.valueOf(this.number_of_item));
        price_total.setText(" " + this._price_product_string + " " + this.info.currency);
        ImageView decrease = dialog.findViewById(R.id.img_decrease);
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum is one pack or one unit; a press at the minimum changes nothing and
                // shows no toast. With pack 6: 18, then 12, then 6, then presses are ignored.
                if (p.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(p.pack)) {
                        number_of_item -= Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item -= 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });
        ImageView increase = dialog.findViewById(R.id.img_increase);
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    // The limit is checked on the count after the step, so a pack step never ends
                    // above p.qty. With pack 6 and qty 10, 6 stays and the press shows the limit
                    // toast.
                    if (number_of_item + Integer.valueOf(p.pack) <= p.qty) {
                        number_of_item += Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Single units rise by one while the count is below p.qty; at p.qty the limit
                    // toast shows. With p.qty 3: 1, 2, 3, then the toast.
                    if (number_of_item < p.qty) {
                        number_of_item += 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Button btn_save = dialog.findViewById(R.id.bt_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog opens only when getCart returned null for p.id, so the row written
                // here is new. The count comes from number_of_item, the prices and qty from p, and
                // System.currentTimeMillis() stamps the row.
                Cart c = new Cart(p.id, p.name, p.image, number_of_item, p.price, p.price_discount, p.hamprice_discount, p.hamprice, System.currentTimeMillis(),p.qty,p.unit,p.barcode);

                try {
                    // Save, then rebind every row, then re-read the row into flag_cart, then
                    // refresh MainActivity's counter. An exception at any step is logged, the
                    // later steps are skipped, and the dialog still closes.
                    _database.saveCart(c);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(p.id);
                    updateNavCounter();
                   } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }

                dialog.dismiss();
            }
        });
        // Here remove only closes the dialog; nothing has been stored yet, so there is nothing to
        // delete.
        Button btn_remove = dialog.findViewById(R.id.bt_remove);
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both this button and the next open the details screen for p the same way and leave this
        // dialog open behind it.
        Button btn_togherproduct = dialog.findViewById(R.id.nazarat);
        btn_togherproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);

            }
        });
        Button btn_sameproduct = dialog.findViewById(R.id.sameproduct);
        btn_sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);

            }
        });
        // show() comes before setAttributes, so the width set above is applied to a window that is
        // already showing.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same flow as dialogProductAction, but the opening total and every +/- step use p.hamprice;
     * the saved Cart is built with the same arguments. Example: hamprice 10000, non-pack, opens at
     * count 1 showing "10,000"; one increase shows "20,000".
     */
    private void dialogProductActionh(final Product p) {
        this._price_product = p.hamprice * (p.is_pack.equals("1") ? Integer.valueOf(p.pack) : 1);
        this._price_product_string = String.format(Locale.US, "%1$,.0f", this._price_product);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView title = dialog.findViewById(R.id.title);
        title.setText(p.name);
        TextView unit = dialog.findViewById(R.id.unit);
        unit.setText("(" + p.unit + ")");
        final TextView qty = dialog.findViewById(R.id.quantity);
        final TextView price_total = dialog.findViewById(R.id.price_total);
        if (p.is_pack.equals("1")) {
            this.number_of_item = Integer.valueOf(p.pack);
        } else {
            this.number_of_item = 1;
        }
        qty.setText(String.valueOf(this.number_of_item));
        price_total.setText(" " + this._price_product_string + " " + this.info.currency);
        ImageView decrease = dialog.findViewById(R.id.img_decrease);
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(p.pack)) {
                        number_of_item -= Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item -= 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });
        ImageView increase = dialog.findViewById(R.id.img_increase);
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    // Pack steps are checked against p.qty after the step, as in
                    // dialogProductAction: pack 5 and qty 12 allow 5 then 10, and a third press
                    // shows the limit toast.
                    if (number_of_item + Integer.valueOf(p.pack) <= p.qty) {
                        number_of_item += Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < p.qty) {
                        number_of_item += 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Button btn_save = dialog.findViewById(R.id.bt_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row has the same shape as in dialogProductAction, carrying both the price
                // and the hamprice fields of p.
                Cart c = new Cart(p.id, p.name, p.image, number_of_item, p.price, p.price_discount, p.hamprice_discount, p.hamprice, System.currentTimeMillis(),p.qty,p.unit,p.barcode);

                try {
                    _database.saveCart(c);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(p.id);
                    updateNavCounter();
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }

                dialog.dismiss();
            }
        });
        Button btn_remove = dialog.findViewById(R.id.bt_remove);
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_togherproduct = dialog.findViewById(R.id.nazarat);
        btn_togherproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);

            }
        });
        Button btn_sameproduct = dialog.findViewById(R.id.sameproduct);
        btn_sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);

            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Edit dialog for a product that already has a cart row, used when ishamkar() is false. The
     * count starts from cart.amount, save replaces the row with the new count and remove deletes
     * it; both buttons are relabelled because here they edit or delete the stored row.
     */
    private void dialogownproduct(final Product p,Cart cart) {
        // The opening total comes from the stored row (price_item times amount). After any +/-
        // step it is recomputed from p.price times the count.
        this._price_product = cart.price_item * cart.amount;
        // Example: a row with price_item 12000 and amount 3 opens showing "36,000"; if p.price is
        // also 12000, one increase on a non-pack product shows "48,000".
        this._price_product_string = String.format(Locale.US, "%1$,.0f", this._price_product);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView title = owndialog.findViewById(R.id.title);
        title.setText(p.name);
        TextView unit = owndialog.findViewById(R.id.unit);
        unit.setText("(" + p.unit + ")");
        final TextView qty = owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        final TextView price_total = owndialog.findViewById(R.id.price_total);
        // Seeds the shared count from the stored row, overriding whatever the previous dialog left
        // in number_of_item.
        this.number_of_item = cart.amount;
        qty.setText(String.valueOf(this.number_of_item));
        price_total.setText(" " + this._price_product_string + " " + this.info.currency);
        Button btn_save = owndialog.findViewById(R.id.bt_save);
        btn_save.setText("ویرایش تعداد محصول");
        Button btn_remove = owndialog.findViewById(R.id.bt_remove);
        btn_remove.setText("حذف محصول از سبد");
        ImageView decrease = owndialog.findViewById(R.id.img_decrease);
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    // The stored amount need not be a multiple of the pack size. With amount 8 and
                    // pack 6, one press gives 2, and later presses do nothing because 2 is not
                    // above 6.
                    if (number_of_item > Integer.valueOf(p.pack)) {
                        number_of_item -= Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item -= 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });
        ImageView increase = owndialog.findViewById(R.id.img_increase);
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    // The limit uses the product's current p.qty, not the qty stored in the row.
                    // With amount 6, pack 6 and qty 10, increase shows the limit toast.
                    if (number_of_item + Integer.valueOf(p.pack) <= p.qty) {
                        number_of_item += Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < p.qty) {
                        number_of_item += 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.price * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new row takes the count from number_of_item, all prices and qty from p, and
                // a fresh timestamp.
                Cart c = new Cart(p.id, p.name, p.image, number_of_item, p.price, p.price_discount, p.hamprice_discount, p.hamprice, System.currentTimeMillis(),p.qty,p.unit,p.barcode);

                try {
                    // Deleting before saving leaves one row for p.id. If saveCart throws, the
                    // delete has already happened; the error is only logged and the dialog still
                    // closes.
                    _database.deleteActiveCart(p.id);
                    _database.saveCart(c);
                    adapter.notifyDataSetChanged();
                 refreshCartButton(p.id);
                    updateNavCounter();

                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }

                owndialog.dismiss();
            }
        });

        // Deletes the row and refreshes the same way save does, but outside any try block, so an
        // exception here is not caught.
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _database.deleteActiveCart(p.id);
                adapter.notifyDataSetChanged();
                refreshCartButton(p.id);
                updateNavCounter();
                owndialog.dismiss();
            }
        });
        Button btn_togherproduct = owndialog.findViewById(R.id.nazarat);
        btn_togherproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);
            }
        });
        Button btn_sameproduct = owndialog.findViewById(R.id.sameproduct);
        btn_sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    private void dialogownproducth(final Product p, Cart cart) {
        // Like dialogownproduct, but +/- steps recompute with p.hamprice. The opening total
        // uses naghdiprice from the stored row.
        this._price_product = cart.naghdiprice * cart.amount;
        this._price_product_string = String.format(Locale.US, "%1$,.0f", this._price_product);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView title = owndialog.findViewById(R.id.title);
        title.setText(p.name);
        TextView unit = owndialog.findViewById(R.id.unit);
        unit.setText("(" + p.unit + ")");
        final TextView qty = owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        final TextView price_total = owndialog.findViewById(R.id.price_total);
        this.number_of_item = cart.amount;
        qty.setText(String.valueOf(this.number_of_item));
        price_total.setText(" " + this._price_product_string + " " + this.info.currency);
        Button btn_save = owndialog.findViewById(R.id.bt_save);
        btn_save.setText("ویرایش تعداد محصول");
        Button btn_remove = owndialog.findViewById(R.id.bt_remove);
        btn_remove.setText("حذف محصول از سبد");
        ImageView decrease = owndialog.findViewById(R.id.img_decrease);
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(p.pack)) {
                        number_of_item -= Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        // From the first step on, the total is p.hamprice times the count.
                        // Example: hamprice 10000, non-pack, stored amount 2: one decrease shows
                        // "10,000", whatever the opening total was.
                        _price_product = (p.hamprice * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item -= 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * number_of_item);
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }
            }
        });
        ImageView increase = owndialog.findViewById(R.id.img_increase);
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(p.pack) <= p.qty) {
                        number_of_item += Integer.valueOf(p.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < p.qty) {
                        number_of_item += 1;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = (p.hamprice * (number_of_item));
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(getActivity(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved with the same arguments as in every other dialog; the row again carries
                // both p.price and p.hamprice.
                Cart c = new Cart(p.id, p.name, p.image, number_of_item, p.price, p.price_discount, p.hamprice_discount, p.hamprice, System.currentTimeMillis(),p.qty,p.unit,p.barcode);

                try {
                    // Same replace order as dialogownproduct: delete, save, rebind, re-read,
                    // counter; a failure part-way is only logged.
                    _database.deleteActiveCart(p.id);
                    _database.saveCart(c);
                    adapter.notifyDataSetChanged();
                refreshCartButton(p.id);
                    updateNavCounter();

                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }

                owndialog.dismiss();
            }
        });

        // Removes the row with no confirmation step and closes the dialog.
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _database.deleteActiveCart(p.id);
                adapter.notifyDataSetChanged();
                refreshCartButton(p.id);
                updateNavCounter();
                owndialog.dismiss();
            }
        });
        Button btn_togherproduct = owndialog.findViewById(R.id.nazarat);
        btn_togherproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);
            }
        });
        Button btn_sameproduct = owndialog.findViewById(R.id.sameproduct);
        btn_sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(getActivity(), p, false);
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * Called after every cart change in the dialogs, so MainActivity can redraw its navigation
     * counter.
     */
    private void updateNavCounter() {
        MainActivity.getInstance().updatenav();
    }


    /**
     * The row is re-read after the write, so flag_cart follows what the database holds for _id
     * rather than which button was pressed.
     */
    private void refreshCartButton(Long _id){
        Cart cart = this._database.getCart(_id);
        this.flag_cart = !(cart == null);
    }
}
