/*
 * Runs a product search screen: the user types a name or scans a barcode, results come back page
 * by page from the REST API into a grid, and tapping a product opens a quantity dialog that writes
 * to the cart table in DatabaseHandler. A search goes from searchAction to requestAction, which
 * shows progress and waits one second, then to requestListProduct, whose Retrofit callback ends in
 * displayApiResult or onFailRequest. The fields type, query, post_total and callbackCall carry
 * search state between these steps and the load-more and refresh listeners. The four dialog
 * methods share number_of_item and the _price_product fields, and which dialog opens depends on
 * whether the product already has a cart row and on sharedPref.ishamkar().
 */
package ir.eldevel.rasoulitrading.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.Result;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterProduct;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Lastcat;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.utils.IntentShareHelper;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;
import ir.eldevel.rasoulitrading.utils.Tools;
import ir.eldevel.rasoulitrading.utils.UtilityFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySearch extends AppCompatActivity {
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * Camera preview used only in barcode mode; it is shown by the toggle or startScan and hidden
     * again after a decode, and onResume restarts the preview only while this view is visible.
     */
    CodeScannerView scannerView;

    private View parent_view;
    private SharedPref sharedPref;
    private TextView counter;
    private Animation shake;
    private ImageButton bt_clear;
    private ImageButton bt_search;
    private EditText et_search;
    private ToggleButton searchtype;
    private RecyclerView recyclerView;
    private NavigationView nav_view;

    private AdapterProduct adapterProduct;
    private DatabaseHandler db;
    private SwipeRefreshLayout swipe_refresh;
    private Info info;
    private ActionBar actionBar;
    private Toolbar toolbar;
    /**
     * The most recent search request. The swipe refresh cancels it before reloading, and the
     * failure callback skips the error handling for a cancelled call, so a cancel does not flash
     * the failed or empty view.
     */
    private Call<CallbackProduct> callbackCall = null;

    /**
     * Total product count reported by the last successful response; the load-more listener
     * compares it with the adapter's item count to decide whether another page exists.
     */
    private int post_total = 0;
    private int failed_page = 0;
    private long category_id = -1L;
    /**
     * Search mode sent with every request as the last API argument, either "name" or "barcode";
     * only the toggle listener changes it, and it starts as "name" to match the toggle being
     * checked.
     */
    private String type = "name";
    /**
     * Last text submitted through searchAction. Load-more and swipe refresh reuse it, so they keep
     * paging the submitted search even after the text box has been edited or cleared.
     */
    private String query = "";
    private String category_name;
    private String TAG = "SEARCH_";
    private long market_id;
    private Button fab;
    private Button cat;
    /**
     * Running price total shown in the open dialog. Each dialog method overwrites it on open and
     * every plus or minus tap recomputes it, so its value always belongs to the dialog opened
     * last.
     */
    private Double _price_product = 0.0;
    /**
     * The same total formatted with Locale.US grouping and no decimals, e.g. 72000.0 becomes
     * "72,000".
     */
    private String _price_product_string = "";
    /**
     * Count chosen in the open dialog; each dialog resets it on open, the plus and minus buttons
     * change it, and the save button copies it into the new Cart row.
     */
    private int number_of_item = 1;
    /**
     * Set by refreshCartButton after each cart change: true while a cart row exists for the
     * product just edited.
     */
    private boolean flag_cart = false;
    long lastChange = 0;

    private static final String EXTRA_CATEGORY_ID = "key.EXTRA_CATEGORY_ID";
    private static final String EXTRA_CATEGORY_NAME = "key.EXTRA_CATEGORY_NAME";

    /**
     * Opens the search screen with the category id and name of the given Lastcat as extras.
     */
    public static void navigate(Activity activity, Lastcat lastcat) {
        Intent i = new Intent(activity, ActivitySearch.class);
        i.putExtra(EXTRA_CATEGORY_ID, lastcat.lastcat_id);
        i.putExtra(EXTRA_CATEGORY_NAME, lastcat.lastcat_name);
        activity.startActivity(i);
    }

    /**
     * Opens the search screen with only the category name extra, taken from R.string.ALL; no
     * category id extra is put, so a reader of EXTRA_CATEGORY_ID would get its default.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivitySearch.class);
        i.putExtra(EXTRA_CATEGORY_NAME, activity.getString(R.string.ALL));
        activity.startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates; it has to happen here, before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private CodeScanner mCodeScanner;
    /**
     * Set to this in onCreate, so getInstance returns the instance created most recently; the
     * listeners and dialogs use it as the Context for toasts, dialogs and navigation.
     */
    static ActivitySearch activitySearch;
    public static ActivitySearch getInstance() {
        return activitySearch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Assigned before initComponent so that every listener calling getInstance already
        // receives this activity.
        activitySearch = this;
        // The barcode scanner needs the camera, so permission is requested on each creation while
        // it is not yet granted; the screen is still built and works for name search either way.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 50);
        }

        // Sets the layout direction on the resources' Configuration from a Persian locale, which
        // is right to left.
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale("fa");
        config.setLayoutDirection(locale);

        // db, sharedPref and info must exist before initComponent, because its click listeners
        // read db and sharedPref and the dialogs print info.currency next to every price.
        db = new DatabaseHandler(this);

        sharedPref = new SharedPref(this);
        info = sharedPref.getInfoData();

        initComponent();
        setupToolbar();
    }

    /**
     * Finds the views, builds the grid and adapter, creates the scanner and installs every
     * listener; it ends by showing the empty view, so the screen opens with no results until a
     * search runs.
     */
    private void initComponent() {
        parent_view = findViewById(android.R.id.content);
        scannerView = findViewById(R.id.scanner_view);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        searchtype = (ToggleButton) findViewById(R.id.toggleText);
        et_search = (EditText) findViewById(R.id.et_search);
        fab = findViewById(R.id.basket);
        cat = findViewById(R.id.categoryitem);

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        counter = (TextView) findViewById(R.id.text_count);
        counter.setVisibility(View.GONE);
        bt_clear = (ImageButton) findViewById(R.id.bt_clear);
        bt_search = (ImageButton) findViewById(R.id.bt_search);
        bt_clear.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        // Column count comes from Tools.getGridSpanCount for this context.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapterProduct = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 1);
        // The adapter starts with an empty list; rows only arrive through insertData after a
        // successful request.
        recyclerView.setAdapter(adapterProduct);

        //Code Scanner
        mCodeScanner = new CodeScanner(this, scannerView);

        // on item list clicked
        adapterProduct.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                // A null result means the product is not in the cart yet, which leads to the add
                // dialogs rather than the edit dialogs.
                Cart idfind = db.getCart(obj.id);

                if (idfind != null) {
                    if (sharedPref.ishamkar()) {

                        if (obj.vitrin.equals("1")) {
                            dialogownproducth(obj, position, idfind);
                        } else {
                            Toast.makeText(ActivitySearch.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        }
                        // Appends an entry of the form "*p-<id>-0-<millis>" to the stored log,
                        // e.g. product 42 adds "*p-42-0-" followed by the current time. This
                        // happens only for ishamkar users, and whether or not the dialog opened.
                        sharedPref.setlog(sharedPref.getlog() + "*p-" + obj.id + "-" + 0 + "-" + System.currentTimeMillis());

                    } else {
                        if (obj.vitrin.equals("1")) {
                            dialogownproduct(obj, position, idfind);

                        } else {
                            Toast.makeText(ActivitySearch.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {

                    if (sharedPref.ishamkar()) {

                        if (obj.vitrin.equals("1")) {
                            dialogProductActionh(obj, position);
                        } else {
                            Toast.makeText(ActivitySearch.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        }
                        // Same log entry as in the cart branch above, written for a product that
                        // has no cart row yet.
                        sharedPref.setlog(sharedPref.getlog() + "*p-" + obj.id + "-" + 0 + "-" + System.currentTimeMillis());

                    } else {
                        if (obj.vitrin.equals("1")) {
                            dialogProductAction(obj, position);
                        } else {
                            Toast.makeText(ActivitySearch.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        }

                    }

                }
            }
        });

        // Share Image
        adapterProduct.setOnItemClickListener(new AdapterProduct.Onshareclicklistener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                // A full-screen translucent dialog; with setCancelable(false), back presses and
                // outside touches do not close it, so only the close button dismisses it.
                final Dialog nagDialog = new Dialog(ActivitySearch.getInstance(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setCancelable(false);

                nagDialog.setContentView(R.layout.image_popup);

                Button buttonShare = (Button) nagDialog.findViewById(R.id.btnIvShare);
                Button buttonClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                ImageView iv_preview_image = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

                // Loads the full product image from the URL that Constant.getURLimgProduct builds
                // from obj.image.
                Tools.displayImageOriginal(ActivitySearch.getInstance(), iv_preview_image, Constant.getURLimgProduct(obj.image));
                Button seegallery = nagDialog.findViewById(R.id.seegalley);
                // Opens the gallery screen on top; the popup stays open underneath and is still
                // there when the user comes back.
                seegallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
                        startActivity(intent);
                    }
                });

                Button buttonGallery = (Button) nagDialog.findViewById(R.id.btnIvgallery);
                buttonGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stores the product's barcode, hamprice, hamprice_discount and image as a
                        // gallery entry. If saveGallery throws, the error is only logged and the
                        // success toast is skipped, because the toast comes after the save in the
                        // try block.
                        Gallery gallery = new Gallery(obj.barcode, obj.hamprice, obj.hamprice_discount, obj.image);
                        try {
                            db.saveGallery(gallery);
                            Toast.makeText(ActivitySearch.this, "این محصول به لیست گالری اضافه شد", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                    }
                });
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();
                    }
                });

                buttonShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URI is made from whatever bitmap the preview ImageView currently
                        // holds, so sharing sends the image as it is displayed in the popup.
                        Uri uri = UtilityFile.getLocalBitmapUri(getApplicationContext(), iv_preview_image);
                        IntentShareHelper.shareOnWhatsapp(ActivitySearch.getInstance(), obj.name, uri);
                    }
                });

                nagDialog.show();
            }
        });

        //Product Details Activity
        adapterProduct.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                // A tap on a product image goes straight to the details screen, with no dialog or
                // cart check.
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), obj, false);
            }
        });

        // on load more product
        adapterProduct.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                Log.e(TAG, "post_total: " + post_total + "-getItemCount : " + adapterProduct.getItemCount() + "-current_page :" + current_page);
                if (post_total > adapterProduct.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    // Pages with query, the last submitted term, not with the current text box
                    // content.
                    requestAction(next_page, query);
                } else {
                    adapterProduct.setLoaded();
                }
            }
        });

        // clear the search
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
                adapterProduct.resetListData();
                showNoItemView(true);
            }
        });

        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so the results area is not covered when they
                // arrive.
                hideKeyboard();
                searchAction(et_search.getText().toString().trim());
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchAction(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        //on swipe list
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancelling a running call before the reset keeps its late response from adding
                // old rows to the cleared list; a call never executed is left alone.
                if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
                adapterProduct.resetListData();
                // Reloads page 1 with the stored query. Unlike searchAction there is no empty
                // check here, so a refresh before any search sends an empty term.
                requestAction(1, query);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(intent);
            }
        });
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity and finishes this screen, so going back from there does not
                // return to the search.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Checked is set before the listener is attached, so starting in name mode does not run
        // the listener, which would release the camera and show a toast.
        searchtype.setChecked(true);
        searchtype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means name search and hides the scanner and releases the camera.
                // Unchecked switches to barcode search and shows and starts the scanner. Both
                // paths clear the text box and results, but query keeps its previous term.
                if (b) {
                    type = "name";
                    scannerView.setVisibility(View.GONE);
                    mCodeScanner.releaseResources();
                    et_search.setText("");
                    adapterProduct.resetListData();
                    Toast.makeText(ActivitySearch.this, "جستجو بر روی نام محصول تنظیم شد", Toast.LENGTH_SHORT).show();
                    showNoItemView(true);
                } else {
                    type = "barcode";
                    scannerView.setVisibility(View.VISIBLE);
                    // startScan also hides the empty view, which is why this branch, unlike the
                    // name branch, does not call showNoItemView(true).
                    startScan();
                    et_search.setText("");
                    adapterProduct.resetListData();
                    Toast.makeText(ActivitySearch.this, "جستجو بر روی بارکد تنظیم شد", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Initial state: no results, empty view showing.
        showNoItemView(true);
    }

    /**
     * Shows the scanner, hides the empty view, starts the camera preview and installs the decode
     * callback; calling it again replaces the callback and click listener with equal ones.
     */
    private void startScan() {
        scannerView.setVisibility(View.VISIBLE);
        showNoItemView(false);
        mCodeScanner.startPreview();
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The decode callback touches views and starts a search, so its work is moved onto
                // the UI thread with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The decoded text goes into the box first because searchAction reads the
                        // box, not its argument, to set query.
                        et_search.setText(result.getText());
                        searchAction(et_search.getText().toString().trim());
                        scannerView.setVisibility(View.GONE);
                        // After one decode the scanner is hidden and the camera released; scanning
                        // again needs the toggle to go to name mode and back to barcode, since the
                        // listener only fires on a change.
                        mCodeScanner.releaseResources();
                    }
                });
            }

        });
        // Tapping the scanner view restarts the preview, for example after it has stopped.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeScanner.startPreview();
            }
        });
    }
    /**
     * query is read from the text box while the request uses term; both callers pass the same
     * trimmed box text, so they agree. An empty query shows a toast and leaves the current list
     * and query untouched.
     */
    private void searchAction(String term) {
        query = et_search.getText().toString().trim();
        if (!query.equals("")) {
            // Page 1 of a new search always starts from an empty list.
            adapterProduct.resetListData();
            requestAction(1, term);
        } else {
            Toast.makeText(ActivitySearch.this, R.string.please_fill, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears both the failed and empty views, then shows the swipe spinner for page 1 or the
     * adapter's loading row for later pages, and makes the network call 1000 ms later on the main
     * thread, which is the thread the Handler is created on.
     */
    private void requestAction(final int page_no, final String term) {
        showFailedView(false, "");
        showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            adapterProduct.setLoading();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestListProduct(page_no, term);
            }
        }, 1000);
    }

    //صفحه خرید محصول
    private void dialogProductAction(final Product model, final int position) {
        // Opening total is one pack: price 12000 with is_pack "1" and pack "6" gives 72000.0,
        // shown as "72,000"; without a pack it is the unit price.
        _price_product = model.price * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        // The layout params copy the dialog window's attributes and widen them to full width; they
        // are applied only after show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.title)).setText(model.name);
        ((TextView) dialog.findViewById(R.id.unit)).setText("(" + model.unit + ")");
        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);
        // The count starts at one pack, or at 1 when the product is not sold in packs.
        if (model.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(model.pack);
        } else {
            number_of_item = 1;
        }

        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For packs each tap steps by the pack size, so with pack 6 a count of 12 goes to
                // 6. Steps only happen while the count is above one pack.
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    // Without packs the count cannot go below 1.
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
        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // The limit is checked against the count after the step. Once another pack
                    // would pass model.qty, only the limit toast is shown.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without packs the count rises by 1 up to model.qty; for example with qty 3 a
                    // count of 3 shows the limit toast instead of rising.
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        //  ذخیره لیست خریدها
        ((Button) dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row takes the count and the current time plus both price sets from the
                // product, whichever dialog saved it. If saveCart or any later step throws, the
                // error is only logged, and the dialog is dismissed either way.
                Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    db.saveCart(cart);
                    // Redraws the grid after the cart has changed.
                    adapterProduct.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    // updateNavCounter reads the cart size from db and updates the badge.
                    updateNavCounter(nav_view);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });
        //پایان ذخیره
        ((Button) dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this button and sameproduct open the same details screen for the product,
                // with the same arguments.
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });
        ((Button) dialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });

        dialog.show();
        // Attributes are set after show so they apply to the window the dialog has just shown.
        dialog.getWindow().setAttributes(lp);

    }

    //صفحه خرید محصول
    private void dialogProductActionh(final Product model, final int position) {
        _price_product = model.hamprice * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.title)).setText(model.name);
        ((TextView) dialog.findViewById(R.id.unit)).setText("(" + model.unit + ")");
        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);
        if (model.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(model.pack);
        } else {
            number_of_item = 1;
        }

        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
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
        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        //  ذخیره لیست خریدها
        ((Button) dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    db.saveCart(cart);
                    adapterProduct.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter(nav_view);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });
        //پایان ذخیره
        ((Button) dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });
        ((Button) dialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    //صفحه خرید محصول حذف یا تذفیف آیتم
    private void dialogownproduct(final Product model, final int position, final Cart cart) {
        _price_product = cart.price_item * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog owndialog = new Dialog(this);
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) owndialog.findViewById(R.id.title)).setText(model.name);
        ((TextView) owndialog.findViewById(R.id.unit)).setText("(" + model.unit + ")");
        final EditText qty = (EditText) owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        // The count starts from the stored cart amount, not from one pack.
        number_of_item = cart.amount;
        qty.setText(String.valueOf(number_of_item));

        price_total.setText(" " + _price_product_string + " " + info.currency);

        // In this dialog the save and remove buttons are relabelled to edit the count and to
        // remove the product from the cart.
        final Button dialog_save = (Button) owndialog.findViewById(R.id.bt_save);
        dialog_save.setText("ویرایش تعداد محصول");

        final Button dialog_delete = (Button) owndialog.findViewById(R.id.bt_remove);
        dialog_delete.setText("حذف محصول از سبد");


        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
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
        ((ImageView) owndialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        //  ویرایش لیست خریدها
        dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local Cart hides the cart parameter; it is built from the product with the
                // new count and time, not copied from the stored row.
                Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    // Editing deletes the active row and saves a new one. If saveCart throws after
                    // the delete, the catch only logs, and the product then has no cart row.
                    db.deleteActiveCart(model.id);
                    db.saveCart(cart);
                    adapterProduct.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });
        //پایان ویرایش
        dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the product's active cart row; unlike save, nothing here is wrapped in
                // try and catch.
                db.deleteActiveCart(model.id);
                adapterProduct.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                owndialog.dismiss();
            }
        });

        ((Button) owndialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });
        ((Button) owndialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(lp);

    }

    //صفحه خرید محصول حذف یا تذفیف آیتم هکار
    private void dialogownproducth(final Product model, final int position, final Cart cart) {
        _price_product = cart.naghdiprice * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog owndialog = new Dialog(this);
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) owndialog.findViewById(R.id.title)).setText(model.name);
        ((TextView) owndialog.findViewById(R.id.unit)).setText("(" + model.unit + ")");
        final EditText qty = (EditText) owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        number_of_item = cart.amount;
        qty.setText(String.valueOf(number_of_item));

        price_total.setText(" " + _price_product_string + " " + info.currency);

        final Button dialog_save = (Button) owndialog.findViewById(R.id.bt_save);
        dialog_save.setText("ویرایش تعداد محصول");

        final Button dialog_delete = (Button) owndialog.findViewById(R.id.bt_remove);
        dialog_delete.setText("حذف محصول از سبد");


        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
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
        ((ImageView) owndialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySearch.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        //  ویرایش لیست خریدها
        dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount, model.hamprice_discount, model.hamprice, System.currentTimeMillis(), model.qty, model.unit, model.barcode);
                try {
                    db.deleteActiveCart(model.id);
                    db.saveCart(cart);
                    adapterProduct.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });
        //پایان ویرایش
        dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.deleteActiveCart(model.id);
                adapterProduct.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                owndialog.dismiss();
            }
        });

        ((Button) owndialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });
        ((Button) owndialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySearch.getInstance(), model, false);
            }
        });

        owndialog.show();
        owndialog.getWindow().setAttributes(lp);

    }

    /**
     * flag_cart follows whether db still has a cart row for the id, so after removing a product it
     * becomes false.
     */
    private void refreshCartButton(Long id) {
        Cart idfind = db.getCart(id);
        if (idfind != null) {
            flag_cart = true;
        } else {
            flag_cart = false;
        }
    }

    /**
     * setSupportActionBar has just installed the toolbar, so getSupportActionBar returns its bar;
     * the up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void requestListProduct(final int page_no, String term) {
        // Sends the page number, Constant.PRODUCT_PER_REQUEST as page size, the term and the
        // current type; the call is kept in callbackCall so a refresh can cancel it.
        callbackCall = RestAdapter.createAPI().getsearchProduct(page_no, Constant.PRODUCT_PER_REQUEST, term, type);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // Only a non-null body with status "success" counts; an HTTP error leaves body
                // null and so takes the failure path, as does any other status.
                if (resp != null && resp.status.equals("success")) {
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                // A call cancelled by the swipe refresh lands here too; it is skipped so the new
                // page 1 request is not disturbed.
                if (!call.isCanceled()) onFailRequest(page_no);
            }
        });
    }

    /**
     * Stops the spinner after adding the rows. An empty page shows the empty view, which also
     * hides the list, so a later page with no products hides the rows already loaded.
     */
    private void displayApiResult(final List<Product> products) {
        adapterProduct.notifyDataSetChanged();
        adapterProduct.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) {
            showNoItemView(true);
        }
    }

    /**
     * Stores the page and ends both loading indicators. With a connection, the failure shows the
     * plain empty view; without one, the failed view with the no-internet text is shown instead.
     */
    private void onFailRequest(int page_no) {
        failed_page = page_no;
        adapterProduct.setLoaded();
        swipeProgress(false);
        if (NetworkCheck.isConnect(this)) {
            showNoItemView(true);
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }
    }

    /**
     * The adapter is refreshed on return so cart changes made on other screens show in the list
     * and the badge. A scanner still showing gets its preview back.
     */
    @Override
    protected void onResume() {
        adapterProduct.notifyDataSetChanged();
        super.onResume();
        updateNavCounter(nav_view);
        if (scannerView.getVisibility() == View.VISIBLE) mCodeScanner.startPreview();
    }

    /**
     * The camera is let go while the screen is not in front.
     */
    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes this screen; super is still called for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The message is set even when hiding, so callers pass an empty string then. Both this method
     * and showNoItemView set the list's visibility, so the call made last decides whether the list
     * shows.
     */
    private void showFailedView(boolean visibility, String message) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        TextView failed_message = (TextView) findViewById(R.id.failed_message);
        failed_message.setText(message);
        if (visibility) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the empty-result layout or the list, never both.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_no_item);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the spinner on is posted to the view's message queue, so it runs after the current
     * pass; turning it off applies at once.
     */
    private void swipeProgress(final boolean show) {
        if (!show) {
            swipe_refresh.setRefreshing(show);
            return;
        }
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(show);
            }
        });
    }

    private void updateNavCounter(NavigationView nav_view) {
        int count;

        // The badge is driven by the active cart size in db, so it matches the table after any
        // change on this or another screen.
        count = db.getActiveCartSize();
        if (count > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(count));
            // Reset and clearAnimation restart the shake from its beginning even if a previous
            // shake is still running, so every call with items in the cart shakes the badge again.
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }
}
