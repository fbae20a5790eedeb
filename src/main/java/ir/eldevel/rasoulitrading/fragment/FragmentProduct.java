/*
 * Shows a horizontal strip of related products loaded from the server for the mainid, subid and
 * lastid passed in the fragment arguments, and lets the user add them to the local cart, change
 * their amount there or remove them, all through a quantity dialog. onCreateView reads the
 * arguments, initComponent builds the list and wires the adapter's three click listeners, and
 * requestListProduct fetches the products and reveals the list. A tap on a product opens one of
 * four dialogs: add or edit, depending on whether db already holds a cart entry for that id, and
 * each comes in a plain or an ishamkar variant that prices with price or with hamprice. These
 * dialogs share the fields number_of_item and _price_product, and each resets them when it opens.
 * Taps on out-of-stock items send an awareme request instead, and load or request failures are
 * shown through the MainActivity instance.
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

public class FragmentProduct extends Fragment {

    private RecyclerView recyclerView;
    private AdapterSameProduct adapter;
    /**
     * Kept in a field so onDestroyView can cancel the list request if the view goes away before
     * the server answers.
     */
    private Call<CallbackProduct> callbackCall = null;
    private View root_view;
    /**
     * Quantity shown in whichever dialog is open. Each dialog resets it when it opens (to 1 for a
     * new item, or to the stored amount when editing), and the +/- buttons keep it between 1 and
     * model.qty.
     */
    private int number_of_item = 1;
    /**
     * Running total for the open dialog: the unit price times number_of_item.
     * _price_product_string holds the same value formatted for display.
     */
    private Double _price_product = 0.00;
    private String _price_product_string = "";

    private Info info;
    private SharedPref sharedPref;
    private DatabaseHandler db;

    /**
     * Category ids taken from the fragment arguments and sent as they are to getsameproduct. The
     * "0" defaults are replaced in onCreateView by whatever the bundle holds under each key.
     */
    private String mainid = "0";
    private String subid = "0";
    private String lastid = "0";

    private TextView counter;
    /**
     * Holds the latest awareme request so onDestroyView can cancel it. Each save press in an
     * out-of-stock dialog overwrites it.
     */
    private Call<CallbackGeneral> generalCall = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root view gets no parent-based layout
        // parameters at this point.
        root_view = inflater.inflate(R.layout.fragment_product, null);
        // The arguments must contain the mainid, subid and lastid keys. getString returns null for
        // a missing key, and that null is then sent to the server as it is.
        Bundle b = this.getArguments();
        mainid = b.getString("mainid");
        subid = b.getString("subid");
        lastid = b.getString("lastid");
        Log.e("Paran_fragment recieve", "main: " + mainid + "-" + "subid:" + subid + "-" + "lastid:" + lastid);
        // Order matters here: initComponent must create the adapter and the list before
        // requestListProduct's callback can insert data into them.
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
        // The cart database and the SharedPref-backed info are read here once per view.
        // info.currency is appended to every total the dialogs display.
        db = new DatabaseHandler(getActivity());

        sharedPref = new SharedPref(getActivity());
        info = sharedPref.getInfoData();

        recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);

        // set layout manager
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    private static final float SPEED = 2000f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel. On a 480 dpi screen, 2000 / 480 ≈ 4.17
                        // ms per pixel, so a 1000 px scroll takes about 4.2 seconds. Denser
                        // screens get a smaller value per pixel, which keeps the physical speed
                        // about the same.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }

        };
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The list scrolls sideways inside its parent and keeps 10 off-screen item views cached.
        // Nested scrolling is turned off below so the parent handles vertical scrolling.
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // The adapter starts with an empty list. Rows arrive later through insertData when the
        // request succeeds.
        adapter = new AdapterSameProduct(getActivity(), recyclerView, new ArrayList<Product>());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The list stays hidden until requestListProduct gets a success response. If it never gets
        // one, the strip never appears.
        recyclerView.setVisibility(View.GONE);

        // setOnItemClickListener is overloaded. The listener type picks which callback is
        // registered, so this call and the two after it each set a different handler:
        // out-of-stock, image and item.
        adapter.setOnItemClickListener(new AdapterSameProduct.Onoutofstock() {
            @Override
            public void onItemClick(View v, final Product model, int pos) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_awareme);
                // The dialog's current window attributes are copied and then widened to full
                // width. They are applied after show(), once the dialog's window is on screen.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
                bt_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The server receives the ishamkar flag as "1" or "0", together with
                            // the user id and the product id as a string.
                            String ham = sharedPref.ishamkar() ? "1" : "0";
                            API api = RestAdapter.createAPI();
                            generalCall = api.awareme(sharedPref.getuserid(), String.valueOf(model.id), ham);
                            generalCall.enqueue(new Callback<CallbackGeneral>() {
                                @Override
                                public void onResponse(Call<CallbackGeneral> call, Response<CallbackGeneral> response) {
                                    // Any response closes the dialog. Only a body whose status is
                                    // "success" shows the confirmation toast. A null body or any
                                    // other status falls through to the generic failure handling.
                                    dialog.dismiss();
                                    CallbackGeneral resp = response.body();
                                    if (resp != null && resp.status.equals("success")) {
                                        Toast.makeText(getContext(), "درخواست شما برای اطلاع رسانی از موجودی محصول ثبت گردید", Toast.LENGTH_SHORT).show();
                                    } else {
                                        onFailRequest();
                                    }
                                }

                                @Override
                                public void onFailure(Call<CallbackGeneral> call, Throwable t) {
                                    Log.e("onFailure", "" + t.getMessage());
                                    dialog.dismiss();
                                    // A cancelled call means onDestroyView ran, so no failure
                                    // dialog is shown for it.
                                    if (!call.isCanceled()) {
                                        onFailRequest();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                        // This runs right after the request is queued, so the dialog closes
                        // without waiting for the server. The answer only produces a toast or the
                        // failure dialog.
                        dialog.dismiss();
                    }
                });

                Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
                bt_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(layoutParams);
            }
        });

        adapter.setOnItemClickListener(new AdapterSameProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View v, Product obj, int position) {
                // Tapping the image opens the details screen straight away, with no cart dialog.
                ActivityProductDetails.navigate(getActivity(), obj, false);
            }
        });
        adapter.setOnItemClickListener(new AdapterSameProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Product obj, int position) {
                // A product with a null or empty name is treated as not ready: the user gets a
                // please-wait toast instead of a dialog.
                if (obj.name != null && !obj.name.equals("")) {
                    // An existing cart entry for this id leads to the edit dialog, which starts
                    // from the stored amount. Otherwise the add dialog opens at 1. ishamkar
                    // chooses between the price-based and the hamprice-based variant in both
                    // cases.
                    Cart _cart = db.getCart(obj.id);
                    if (_cart != null) {
                        if (sharedPref.ishamkar()) {
                            dialogownproducth(obj, _cart);
                        } else {
                            dialogownproduct(obj, _cart);
                        }
                    } else {
                        if (sharedPref.ishamkar()) {
                            dialogProductActionh(obj);
                        } else {
                            dialogProductAction(obj);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void requestListProduct() {
        API api = RestAdapter.createAPI();
        // The three ids from the arguments select which related products the server returns.
        callbackCall = api.getsameproduct(mainid, subid, lastid);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // Only a non-null body with status "success" fills the list. Any other answer
                // leaves the list hidden and reports nothing.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.insertData(resp.products);
                    // Sets MainActivity's product_load flag and then calls showDataLoaded. Both go
                    // through the activity's static instance, which must exist while this fragment
                    // is shown.
                    MainActivity.getInstance().product_load = true;
                    MainActivity.getInstance().showDataLoaded();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // Cancelled calls come from onDestroyView and are ignored. Other failures show an
                // error dialog.
                if (!call.isCanceled()) onFailRequest();
            }

        });
    }

    private void onFailRequest() {
        // The message depends on connectivity: a generic load failure while connected, or the
        // no-internet text when offline.
        if (NetworkCheck.isConnect(getActivity())) {
            showFailedView(R.string.msg_failed_load_data);
        } else {
            showFailedView(R.string.no_internet_text);
        }
    }

    private void showFailedView(int message) {
        // The failure dialog belongs to MainActivity, so it is shown there and not inside this
        // fragment.
        MainActivity.getInstance().showDialogFailed(message);
    }

    private void dialogProductAction(final Product model) {
        _price_product = model.price;
        // Locale.US gives comma grouping and no decimals, rounding half up. For example, 12500.0
        // becomes "12,500" and 1234.5 becomes "1,235".
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView name = (TextView) dialog.findViewById(R.id.title);
        TextView unit = (TextView) dialog.findViewById(R.id.unit);
        name.setText(model.name);
        unit.setText("(" + model.unit + ")");

        final TextView quantity = (TextView) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);
        // A new item always starts at quantity 1, so the opening total equals one unit of
        // model.price.
        number_of_item = 1;
        price_total.setText(" " + _price_product_string + " " + info.currency);

        // button Click
        ImageView img_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count never drops below 1. Pressing at 1 changes nothing and shows no
                // message.
                if (number_of_item > 1) {
                    number_of_item--;
                    quantity.setText(String.valueOf(number_of_item));
                    // The total is recomputed from the unit price each time rather than adjusted
                    // step by step. For example, a price of 12500 at 3 items gives 37500, shown as
                    // "37,500".
                    _price_product = model.price * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                }
            }
        });

        ImageView img_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count stops at model.qty and shows a toast instead of going higher. When
                // model.qty is 1 or below, every press shows the toast and the count stays at 1.
                if (number_of_item < model.qty) {
                    number_of_item++;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.price * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                } else {
                    Toast.makeText(getContext(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart row stores the chosen amount together with both price pairs (price and
                // price_discount, hamprice_discount and hamprice), plus the current time, the
                // stock qty, the unit and the barcode.
                Cart _cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    // A save error is only logged. The dialog still closes, and the user is not
                    // told the item was not saved.
                    db.saveCart(_cart);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The nazarat and sameproduct buttons both open the details screen for this product.
        // Neither one closes the dialog.
        Button nazarat = (Button) dialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        Button sameproduct = (Button) dialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void dialogProductActionh(final Product model) {
        // Same flow as dialogProductAction, except the opening total and every recomputed total
        // use model.hamprice. The Cart row saved below still receives both price pairs.
        _price_product = model.hamprice;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView name = (TextView) dialog.findViewById(R.id.title);
        TextView unit = (TextView) dialog.findViewById(R.id.unit);
        name.setText(model.name);
        unit.setText("(" + model.unit + ")");

        final TextView quantity = (TextView) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);
        number_of_item = 1;
        // The quantity view is not set here, so it shows the layout's own starting text while
        // number_of_item is 1.
        price_total.setText(" " + _price_product_string + " " + info.currency);

        // button Click
        ImageView img_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (number_of_item > 1) {
                    number_of_item--;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.hamprice * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                }
            }
        });

        ImageView img_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same 1 to model.qty limits apply as in the plain dialog, with the toast
                // shown at the upper limit.
                if (number_of_item < model.qty) {
                    number_of_item++;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.hamprice * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                } else {
                    Toast.makeText(getContext(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same Cart construction as the plain dialog. Only the displayed totals differ
                // between the two variants.
                Cart _cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    db.saveCart(_cart);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button nazarat = (Button) dialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        Button sameproduct = (Button) dialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void dialogownproduct(final Product model, Cart mycart) {
        // The opening total comes from the cart's price_item times the stored amount. Button
        // presses recompute it from model.price.
        _price_product = mycart.price_item * mycart.amount;
        // If price_item differs from the current model.price, the first press changes the total by
        // more than one unit. For example, with price_item 10000, amount 2 and model.price 11000,
        // pressing + moves the total from 20000 to 33000.
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams();
        layoutParams1.copyFrom(owndialog.getWindow().getAttributes());
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView name = (TextView) owndialog.findViewById(R.id.title);
        TextView unit = (TextView) owndialog.findViewById(R.id.unit);
        name.setText(model.name);
        unit.setText("(" + model.unit + ")");

        final TextView quantity = (TextView) owndialog.findViewById(R.id.quantity);
        // Both the displayed count and number_of_item start from the stored amount, so the +/-
        // buttons move from there.
        quantity.setText(String.valueOf(mycart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        number_of_item = mycart.amount;
        price_total.setText(" " + _price_product_string + " " + info.currency);

        // button Click
        ImageView img_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (number_of_item > 1) {
                    number_of_item--;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.price * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                }
            }
        });

        ImageView img_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored amount can start above model.qty if stock has dropped since the item
                // was saved. In that case + only shows the toast, while − still steps down toward
                // 1.
                if (number_of_item < model.qty) {
                    number_of_item++;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.price * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                } else {
                    Toast.makeText(getContext(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        bt_save.setText("ویرایش تعداد محصول");
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart _cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    // The product's existing row is deleted before the new one is saved. The edit
                    // therefore writes a fresh entry with the new amount and a new timestamp
                    // instead of relying on saveCart to update in place.
                    db.deleteActiveCart(model.id);
                    db.saveCart(_cart);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        // In this dialog the second button is relabelled and deletes the product's cart entry,
        // where in the add dialogs it only closes the dialog.
        bt_remove.setText("حذف محصول از سبد");
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs without a try/catch, unlike the save path above. An exception
                // here leaves the dialog open.
                db.deleteActiveCart(model.id);
                owndialog.dismiss();
            }
        });
        Button nazarat = (Button) owndialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        Button sameproduct = (Button) owndialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(layoutParams1);
    }

    /**
     * Hamkar version of the edit dialog. The opening total uses the cart's naghdiprice, and
     * the presses recompute it from model.hamprice.
     */
    private void dialogownproducth(final Product model, Cart mycart) {
        // With naghdiprice 9000 and amount 3, the dialog opens at "27,000". A later press uses
        // model.hamprice, so with hamprice 9500, pressing − shows 19000.
        _price_product = mycart.naghdiprice * mycart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams();
        layoutParams1.copyFrom(owndialog.getWindow().getAttributes());
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView name = (TextView) owndialog.findViewById(R.id.title);
        TextView unit = (TextView) owndialog.findViewById(R.id.unit);
        name.setText(model.name);
        unit.setText("(" + model.unit + ")");

        final TextView quantity = (TextView) owndialog.findViewById(R.id.quantity);
        quantity.setText(String.valueOf(mycart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        number_of_item = mycart.amount;
        price_total.setText(" " + _price_product_string + " " + info.currency);

        // button Click
        ImageView img_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (number_of_item > 1) {
                    number_of_item--;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.hamprice * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                }
            }
        });

        ImageView img_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is capped at model.qty, the same as in the other three dialogs.
                if (number_of_item < model.qty) {
                    number_of_item++;
                    quantity.setText(String.valueOf(number_of_item));
                    _price_product = model.hamprice * number_of_item;
                    _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                    price_total.setText(" " + _price_product_string + " " + info.currency);
                } else {
                    Toast.makeText(getContext(), "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        bt_save.setText("ویرایش تعداد محصول");
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart _cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    // The same delete-then-save replacement as the plain edit dialog, so only one
                    // fresh entry for model.id is written.
                    db.deleteActiveCart(model.id);
                    db.saveCart(_cart);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول از سبد");
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the product's entry from the cart and closes the dialog. The list itself
                // is not refreshed here.
                db.deleteActiveCart(model.id);
                owndialog.dismiss();
            }
        });
        Button nazarat = (Button) owndialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        Button sameproduct = (Button) owndialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityProductDetails.navigate(getActivity(), model, false);
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(layoutParams1);
    }

}
