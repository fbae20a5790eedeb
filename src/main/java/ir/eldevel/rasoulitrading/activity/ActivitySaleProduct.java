/*
 * Shows a paged grid of sale products from the API's getsaleproductall list and lets the user put
 * them in a local cart or change the amount already there. onCreate builds the list, toolbar and
 * app bar, then requestAction(1) waits one second and calls requestListProduct. Its Retrofit
 * callback hands each page to displayApiResult, or to onFailRequest on error. The adapter's
 * load-more callback repeats this for later pages until post_total items are shown. Tapping a
 * product opens one of four quantity dialogs, chosen by whether the product is already in the cart
 * and by sharedPref.ishamkar(); each saves through DatabaseHandler and refreshes the cart badge.
 * The dialogs share the number_of_item and _price_product fields, so each one resets them when it
 * opens.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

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
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields shared by listeners, dialogs and the network callback. Every one of
 * them runs on the main thread: click handlers, Handler callbacks on the main looper, and
 * Retrofit's Android callbacks. That is why none of the fields need locking.
 */
public class ActivitySaleProduct extends AppCompatActivity {


    private RecyclerView recyclerView;
    private AdapterProduct mAdapter;
    private SwipeRefreshLayout swipe_refresh;
    private Button fab, cat;

    private View parent_view;
    /**
     * Set by refreshCartButton after each cart write to whether the last touched product is still
     * in the cart.
     */
    private boolean flag_cart = false;

    private SharedPref sharedPref;

    private boolean refresh = false;
    /**
     * The in-flight page request. It is kept so a swipe refresh and onDestroy can cancel it.
     * onFailure skips cancelled calls, so cancelling does not show the error view.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Built on the thread that runs the constructor, the main thread here, so the delayed
     * runnables posted by requestAction run on the UI thread.
     */
    private final Handler requestHandler = new Handler();
    private NavigationView nav_view;

    private Animation shake;
    /**
     * Current amount in whichever quantity dialog is open. It is a single field, so every dialog
     * sets it when it opens, and its save button reads whatever value the +/- taps left there.
     */
    private int number_of_item = 1;
    /**
     * Running total for the open dialog: a unit price times number_of_item. It is formatted into
     * _price_product_string for display.
     */
    private Double _price_product = 0.0;
    private String _price_product_string = "";
    /**
     * Total product count reported by the last successful response. The load-more listener
     * compares it with the adapter's item count to decide whether another page exists.
     */
    private int post_total = 0;
    /**
     * Read once in onCreate from SharedPref. Only its currency field is used here, as the suffix
     * of every price shown in the dialogs.
     */
    private Info info;
    /**
     * Cart badge. It starts hidden and is shown by updateNavCounter only while the cart has at
     * least one active item.
     */
    private TextView counter;

    /**
     * Page number of the last request that failed. The retry button in the failed view requests
     * this page again.
     */
    private int failed_page = 0;
    private DatabaseHandler db;

    Long sendid = -1L;

    private ActionBar actionBar;
    private Toolbar toolbar;

    /**
     * Wraps the base context with ViewPump, so inflation interceptors installed elsewhere in the
     * app apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Holds the most recently created instance. It is set in onCreate and read by listeners and
     * the static shareToInstant through getInstance().
     */
    static ActivitySaleProduct activitydetail;

    /**
     * Returns the instance stored by onCreate. It is null until the first onCreate has run.
     */
    public static ActivitySaleProduct getInstance() {
        return activitydetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here; the rest of the screen does not read it.
        refresh = true;
        setContentView(R.layout.activity_category_details);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Configuration configuration = getResources().getConfiguration();
        // Marks the resources' configuration with a right-to-left Persian locale direction before
        // the views are built below.
        configuration.setLayoutDirection(new Locale("fa"));

        // Must be set before initComponent. The listeners it creates, and the dialogs they open,
        // reach this activity through getInstance().
        activitydetail = this;
        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);

        sharedPref = new SharedPref(this);
        // Loaded before any dialog can open, because every price line appends info.currency.
        info = sharedPref.getInfoData();

        // Order matters: initComponent creates swipe_refresh, recyclerView, the adapter and the
        // counter. requestAction(1) then shows the spinner and hides the error and empty views,
        // all of which need those views to exist.
        initComponent();
        initToolbar();
        displayCategoryData();
        requestAction(1);

    }





    /**
     * Binds the list, adapter, buttons and badge and installs every listener. It runs from
     * onCreate and again from the settings dialog's save. Each run builds a new adapter over an
     * empty list, so earlier pages are dropped and the next requestAction starts from scratch.
     */
    private void initComponent() {
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The column count comes from Tools.getGridSpanCount for this context.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 0);
        // The adapter starts empty; pages arrive through displayApiResult. It has three
        // setOnItemClickListener overloads, one per listener interface: row click, image click and
        // share click.
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            // Routes a row tap. A product with no name is treated as not fully loaded and only
            // gets a toast. Otherwise, a cart row for obj.id picks an edit dialog and no row picks
            // an add dialog. ishamkar() then picks the variant priced with hamprice. The dialog
            // opens only when vitrin is "1"; any other value shows a toast instead.
            @Override
            public void onItemClick(View view, final Product obj, int position) {
                if (obj.name != null && !obj.name.equals("")) {
                    // db.getCart returns null when the product has no cart row. That null is what
                    // separates adding a new item from editing an existing one.
                    Cart c = db.getCart(obj.id);
                    if (c != null) {
                        if (sharedPref.ishamkar()) {
                            // obj.vitrin is compared with "1" by calling equals on it. A product
                            // whose vitrin is null would throw here.
                            if (obj.vitrin.equals("1")) {
                            dialogownproducth(obj, position, c);
                            } else {
                                Toast.makeText(getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                            // In the ishamkar branch, every tap appends a record to the stored log
                            // string, whether or not the dialog opened. For product id 42 it
                            // appends "*p-42-0-" followed by the current millisecond clock value,
                            // so the log grows by one entry per tap.
                            sharedPref.setlog(sharedPref.getlog() + "*p-" + obj.id + "-0-" + System.currentTimeMillis());
                        } else {
                            if (obj.vitrin.equals("1")) {
                              dialogownproduct(obj, position, c);
                            } else {
                                Toast.makeText(getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                       }
                    } else {
                        if (sharedPref.ishamkar()) {
                        if (obj.vitrin.equals("1")) {
                            dialogProductActionh(obj, position);
                        } else {
                            Toast.makeText(getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        }
                        sharedPref.setlog(sharedPref.getlog() + "*p-" + obj.id + "-0-" + System.currentTimeMillis());
                    } else {
                        if (obj.vitrin.equals("1")) {
                            dialogProductAction(obj, position);
                        } else {
                            Toast.makeText(getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                        }

                    }
                    }
                } else {
                    // Reached when obj.name is null or empty.
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping a product's image skips the quantity dialog and goes straight to the details
        // screen. The false argument is passed to ActivityProductDetails.navigate as it stands.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), obj, false);
            }
        });
        // Both buttons come from the activity layout, so they are found again whenever
        // initComponent reruns.
        fab = (Button) findViewById(R.id.basket);
        cat = (Button) findViewById(R.id.categoryitem);

        counter = (TextView) findViewById(R.id.text_count);
        // Hidden until updateNavCounter finds an active cart item. onResume runs after onCreate
        // and sets its real state.
        counter.setVisibility(View.GONE);

        // detect when scroll reach bottom
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            // Called by the adapter when scrolling reaches the end. With post_total 45, 20 items
            // loaded and current_page 1, it requests page 2. If everything is loaded, or
            // current_page is 0, it only clears the adapter's loading state, so scrolling can
            // trigger the check again.
            @Override
            public void onLoadMore(int current_page) {
                if (post_total > mAdapter.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    requestAction(next_page);
                } else {
                    mAdapter.setLoaded();
                }
            }
        });

        mAdapter.setOnItemClickListener(new AdapterProduct.Onshareclicklistener() {
            @Override
            public void onItemClick(View view, final Product obj, int position) {

                // Full-screen preview of the product image with share, gallery and close buttons.
                // It is not cancelable, so back and outside taps do nothing and only the close
                // button dismisses it.
                final Dialog nagDialog = new Dialog(getInstance(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.image_popup);
                Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                Button btnIvshare = (Button) nagDialog.findViewById(R.id.btnIvShare);
                final ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);


                // Loads the full-size image URL built from obj.image. The share button later
                // captures whatever this view is drawing at the time of the tap.
                Tools.displayImageOriginal(getInstance(), ivPreview, Constant.getURLimgProduct(obj.image));

                Button see = (Button) nagDialog.findViewById(R.id.seegalley);
                see.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the gallery screen on top; the preview dialog stays open
                        // underneath.
                        Intent i = new Intent(getApplicationContext(), ActivityGallery.class);
                        startActivity(i);
                    }
                });

                Button galladd = (Button) nagDialog.findViewById(R.id.btnIvgallery);
                galladd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A gallery entry keeps barcode, hamprice, hamprice_discount and image.
                        // Any exception from saveGallery is only logged, and the success toast is
                        // skipped.
                        Gallery gallery = new Gallery(obj.barcode, obj.hamprice, obj.hamprice_discount, obj.image);
                        try {
                            db.saveGallery(gallery);
                            Toast.makeText(ActivitySaleProduct.this, "این محصول به لیست گالری اضافه شد", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                    }
                });

                btnIvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();
                    }
                });

                btnIvshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the preview's current pixels through the view drawing cache, so
                        // the shared image matches what is on screen, not the source file.
                        ivPreview.buildDrawingCache();
                        Bitmap bitmap = ivPreview.getDrawingCache();
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The same file name is used for every share, so each share overwrites the
                        // last image in the public Pictures folder.
                        File file = new File(path, "shared_product.jpg");
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // Quality 100 is the maximum JPEG quality. The stream is closed before
                            // the file is scanned and shared, so the file is complete when other
                            // apps read it.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.close();
                            // Scanning comes first, so the file is indexed for gallery apps, then
                            // the share chooser opens.
                            scanFile(getInstance(), Uri.fromFile(file));
                            shareToInstant(obj.name, file, v);
                        } catch (FileNotFoundException e) {
                            // Write failures are only printed, and no share chooser appears.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                nagDialog.show();
            }
        });

        // on swipe list
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Cancels any request already sent, clears the list, then starts again at page 1. The
            // cancelled call's onFailure skips the error view because call.isCanceled() is true.
            @Override
            public void onRefresh() {
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                mAdapter.resetListData();
                requestAction(1);
            }
        });

//on btn basket click
        fab.setOnClickListener(new View.OnClickListener() {
            // Opens the cart screen on top of this one.
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(i);
            }
        });
        // Goes to MainActivity and finishes this screen, so back from there does not return here.
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Sends the media scanner broadcast for the given file URI, so the saved image is added to the
     * media store.
     */
    private static void scanFile(Context context, Uri imageUri) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(imageUri);
        context.sendBroadcast(scanFileIntent);
    }


    /**
     * Shares the file through the system chooser. The file is exposed through a FileProvider
     * content URI, not a file URI, and the grant flags let the chosen app read it.
     */
    private static void shareToInstant(String productName, File file, View v) {
        Intent share_to_instagram = new Intent(Intent.ACTION_SEND);
        // The intent is sent as "image/png", with the image in EXTRA_STREAM and the product name
        // in EXTRA_TEXT.
        share_to_instagram.setType("image/png");
        share_to_instagram.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_to_instagram.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The authority is this app's package name plus ".provider". FileProvider throws
        // IllegalArgumentException if no provider with that authority covers the file's folder.
        Uri giveMePermission = FileProvider.getUriForFile(v.getContext(), getInstance().getPackageName() + ".provider", file);
        share_to_instagram.putExtra(Intent.EXTRA_STREAM, giveMePermission);
        share_to_instagram.putExtra(Intent.EXTRA_TEXT, productName);
        try {
            // If no app can take the intent, ActivityNotFoundException is caught and a toast is
            // shown.
            v.getContext().startActivity(Intent.createChooser(share_to_instagram, "Share it Via"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(v.getContext(), "خطا در اشتراک تصویر", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only sets the app bar background to the fixed color 0692bc; no category data is read.
     */
    private void displayCategoryData() {
        AppBarLayout app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        app_bar_layout.setBackgroundColor(Color.parseColor("#0692bc"));
    }

// Toolbar
    private void initToolbar() {
        // The toolbar must become the support action bar before getSupportActionBar() returns
        // non-null, so the order here is required.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Shows the up arrow; its press reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("کالاهای تخفیف خورده");
    }


    /**
     * Inflates the search, cart and settings actions handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);
        return true;
    }

    /**
     * Home mirrors onBackPressed: it finishes and opens MainActivity. Search, cart and settings
     * open their screens or the settings dialog. Every branch also falls through to super, and
     * super's result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            MainActivity.navigate(getInstance());
        } else if (id == R.id.action_search) {
            ActivitySearch.navigate(this);
        } else if (id == R.id.action_cart) {
            startActivity(new Intent(this, ActivityShoppingCart.class));
        } else if (id == R.id.action_setting) {
            dialogsetting();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the tapped checkbox's state to the matching SharedPref flag. The nine methods below
     * follow the same pattern, one flag each. The method has the public void (View) shape that a
     * layout's android:onClick binding needs.
     */
    public void itemClickedcheck(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setchek(true);
        } else {
            sharedPref.setchek(false);
        }
    }

    public void itemClickedsale(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setsale(true);
        } else {
            sharedPref.setsale(false);
        }
    }

    public void itemClickedqty(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setqty(true);
        } else {
            sharedPref.setqty(false);
        }
    }

    public void itemClickedbarcode(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setbarcode(true);
        } else {
            sharedPref.setbarcode(false);
        }
    }

    /**
     * Backs the share flag, which the settings dialog shows on its image checkbox.
     */
    public void itemClickedshare(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setshare(true);
        } else {
            sharedPref.setshare(false);
        }
    }

    public void itemClickedbrand(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setbrand(true);
        } else {
            sharedPref.setbrand(false);
        }
    }

    public void itemClickednew(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setnew(true);
        } else {
            sharedPref.setnew(false);
        }
    }

    public void itemClickedvizhe(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setvizhe(true);
        } else {
            sharedPref.setvizhe(false);
        }
    }

    public void itemClickednext(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setnext(true);
        } else {
            sharedPref.setnext(false);
        }
    }

    public void itemClickednaghd(View view) {
        // Code to perform some action when the checkbox is tapped.
        if (((CheckBox) view).isChecked()) {
            sharedPref.setnaghd(true);
        } else {
            sharedPref.setnaghd(false);
        }
    }


    /**
     * Settings dialog: ten checkboxes show stored SharedPref flags, and the save button rebuilds
     * the screen. The checkboxes change no flags themselves.
     */
    public void dialogsetting() {
        final Dialog dialog = new Dialog(this);
        // Must be called before setContentView, since window features are fixed once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_setting);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Copies the window's current attributes first, so only width and height change when they
        // are applied after show().
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button save = (Button) dialog.findViewById(R.id.save);
        CheckBox chcheck = (CheckBox) dialog.findViewById(R.id.chcheck);
        CheckBox chnaghd = (CheckBox) dialog.findViewById(R.id.chnaghd);
        CheckBox chsale = (CheckBox) dialog.findViewById(R.id.chsale);
        CheckBox chbarcode = (CheckBox) dialog.findViewById(R.id.chbarcode);
        CheckBox chqty = (CheckBox) dialog.findViewById(R.id.chqty);
        CheckBox chimage = (CheckBox) dialog.findViewById(R.id.chimage);
        CheckBox chbrand = (CheckBox) dialog.findViewById(R.id.chbrand);
        CheckBox chnew = (CheckBox) dialog.findViewById(R.id.chnew);
        CheckBox chnext = (CheckBox) dialog.findViewById(R.id.chnext);
        CheckBox chvizhe = (CheckBox) dialog.findViewById(R.id.chvizhe);


        // Each box is only ever set to checked. An unset flag leaves the box at whatever default
        // the layout gives it.
        if (sharedPref.getcheck()) {
            chcheck.setChecked(true);
        }
        if (sharedPref.getsale()) {
            chsale.setChecked(true);
        }
        if (sharedPref.getbarcode()) {
            chbarcode.setChecked(true);
        }
        if (sharedPref.getqty()) {
            chqty.setChecked(true);
        }
        // The image box shows the share setting.
        if (sharedPref.getshare()) {
            chimage.setChecked(true);
        }
        if (sharedPref.getbrand()) {
            chbrand.setChecked(true);
        }
        if (sharedPref.getnew()) {
            chnew.setChecked(true);
        }
        if (sharedPref.getvizhe()) {
            chvizhe.setChecked(true);
        }
        if (sharedPref.getnext()) {
            chnext.setChecked(true);
        }
        if (sharedPref.getnaghd()) {
            chnaghd.setChecked(true);
        }

        // Reload after settings change. The list is cleared, initComponent makes a new adapter and
        // new listeners, then page 1 is requested again. The order matters: requestAction uses the
        // recyclerView and swipe_refresh that initComponent just looked up.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                // updateNavCounter does not read its parameter; the badge count comes from the
                // database.
                updateNavCounter(nav_view);
                requestAction(1);
                dialog.dismiss();
            }
        });


        dialog.show();
        // Applied after show(), once the window has its default layout, so the full width and
        // wrapped height take effect.
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Back does not simply return to the previous screen. It finishes and then opens MainActivity
     * explicitly, the same as the toolbar's home button.
     */
    @Override
    public void onBackPressed() {
        finish();
        MainActivity.navigate(getInstance());
    }

    /**
     * Redraws rows and the badge on return, since the cart screen or the details screen may have
     * changed cart contents while this one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
        updateNavCounter(nav_view);
    }


    /**
     * Appends one page to the adapter and stops the spinner. Any empty page shows the no-item
     * view, which also hides the list, even when earlier pages were loaded.
     */
    private void displayApiResult(final List<Product> posts) {
        mAdapter.insertData(posts);
        swipeProgress(false);
        if (posts.size() == 0) {
            showNoItemView(true);
        }
    }


    /**
     * Add dialog for a product not yet in the cart, priced with model.price. The amount starts at
     * one pack, or at 1 when the product is not sold in packs. Taps step it by the same unit
     * within the range from that start to model.qty. Save stores a new cart row with the chosen
     * amount.
     */
    private void dialogProductAction(final Product model, final int position) {

        // Opening total: model.pack is a numeric string multiplied into the price when is_pack is
        // "1". With price 15,000 and pack "6" it is 90,000. A non-numeric pack makes
        // Integer.valueOf throw NumberFormatException.
        _price_product = model.price * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        // Locale.US forces ASCII digits and comma grouping with no decimals, so 90000.0 prints as
        // "90,000" whatever the device locale.
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView head = (TextView) dialog.findViewById(R.id.title);
        head.setText(model.name);
        final TextView unit = (TextView) dialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);

        // Resets the shared count for this dialog. Without this, the previous dialog's amount
        // would carry over.
        if (model.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(model.pack);
        } else {
            number_of_item = 1;
        }

        // The quantity field is only written by code. Save reads number_of_item, not this field's
        // text.
        qty.setText(String.valueOf(number_of_item));
        // The opening total is the price of the starting count, shown before any +/- tap.
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ImageView img_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // Taps only take effect while the count is above one pack, and each tap
                    // subtracts a whole pack.
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    }
                } else {
                    // For loose items the floor is 1. A tap at 1 does nothing and shows no
                    // message.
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

        // Taps stop at the stock count model.qty. A pack-sized start above model.qty is still
        // shown, but the first increase tap hits the limit toast.
        ImageView img_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (model.is_pack.equals("1")) {
                    // The limit is checked on the count after the step. With pack 6 and qty 20,
                    // the count goes 6, 12, 18 and then stops with the limit toast.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For loose items, with qty 5 the count stops at 5, and the next tap shows the
                    // limit toast.
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Builds a cart row with the dialog's amount, both price pairs and the current time, then
        // saves it. Adapter, flag and badge update only if saveCart does not throw. Any exception
        // is logged, and the dialog closes either way.
        Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart c = new Cart(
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
                    db.saveCart(c);
                    mAdapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter(nav_view);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        // In the add dialog this button only closes it; nothing is written.
        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Both this button and the one below open the same details screen for this product; the
        // dialog stays open behind it.
        Button view_details = (Button) dialog.findViewById(R.id.nazarat);
        view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        Button samemodel = (Button) dialog.findViewById(R.id.sameproduct);
        samemodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        // Width and height are set after show(), as in the settings dialog.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same flow as dialogProductAction, but the opening total and every recomputed total use
     * model.hamprice. The saved cart row still carries both price pairs, so the stored row is the
     * same shape in either mode.
     */
    private void dialogProductActionh(final Product model, final int position) {

        // With hamprice 12,000 and a pack of "4", the dialog opens at 48,000.
        _price_product = model.hamprice * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView head = (TextView) dialog.findViewById(R.id.title);
        head.setText(model.name);
        final TextView unit = (TextView) dialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);

        // Resets the shared amount, so this dialog starts at one pack or 1 and not at a count left
        // by an earlier dialog.
        if (model.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(model.pack);
        } else {
            number_of_item = 1;
        }

        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ImageView img_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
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

        ImageView img_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same limits as the model.price version: a pack step is allowed only if the new
                // count stays within model.qty, and loose items stop at model.qty.
                if (model.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves a new row built from model fields, not from an existing cart row. This
                // dialog is only reached when db.getCart returned null.
                Cart c = new Cart(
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
                    db.saveCart(c);
                    mAdapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter(nav_view);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        Button view_details = (Button) dialog.findViewById(R.id.nazarat);
        view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        Button samemodel = (Button) dialog.findViewById(R.id.sameproduct);
        samemodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Edit dialog for a product already in the cart, priced with model.price. The buttons are
     * relabeled for changing the amount and removing the item. Save replaces the row, and remove
     * deletes it.
     */
    private void dialogownproduct(final Product model, final int position, final Cart cart) {

        // The opening total comes from the saved cart (price_item × amount), and the +/- taps
        // recompute it from model.price. For example, amount 3 at price_item 20,000 first shows
        // "60,000".
        _price_product = cart.price_item * cart.amount;
        // After the first +/- tap, the total switches to model.price × count. It matches the
        // opening figure only when the stored price_item equals model.price.
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(this);
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView head = (TextView) owndialog.findViewById(R.id.title);
        head.setText(model.name);
        final TextView unit = (TextView) owndialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final EditText qty = (EditText) owndialog.findViewById(R.id.quantity);
        // The field is written from cart.amount and written again below with the same value after
        // number_of_item is set.
        qty.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        // Starts from the stored amount, not one pack. A saved amount that is not a multiple of
        // pack keeps that offset as taps add or remove whole packs.
        number_of_item = cart.amount;
        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        final Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        // Same layout as the add dialog; only the labels of save and remove change here.
        bt_save.setText("ویرایش تعداد محصول");
        final Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول از سبد");

        ImageView img_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Decrease rule: in pack mode a tap only acts while more than one pack is left.
                // Starting from a stored 18 with pack 6, it goes 12, then 6, and then stops.
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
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

        ImageView img_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (model.is_pack.equals("1")) {
                    // The stock limit model.qty comes from the freshly loaded product, not from
                    // the stored cart row. It applies to the new count after the step.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Replaces the stored row. The active row for this id is deleted, then a new one is saved
        // with the edited amount and a fresh timestamp. Both steps sit inside one try, so if
        // saveCart throws after the delete, the item stays removed and only a log line is left.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart c = new Cart(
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
                    db.deleteActiveCart(model.id);
                    db.saveCart(c);
                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });


        // Deletes the active row and refreshes rows, badge and flag. Unlike save, this has no
        // try/catch, so a database exception here is not caught in this method.
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.deleteActiveCart(model.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                owndialog.dismiss();
            }
        });


        Button view_details = (Button) owndialog.findViewById(R.id.nazarat);
        view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        Button samemodel = (Button) owndialog.findViewById(R.id.sameproduct);
        samemodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * This dialog is like dialogownproduct, but it opens at naghdiprice × amount and the +/-
     * totals use model.hamprice.
     */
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

        TextView head = (TextView) owndialog.findViewById(R.id.title);
        head.setText(model.name);
        final TextView unit = (TextView) owndialog.findViewById(R.id.unit);
        unit.setText("(" + model.unit + ")");
        final EditText qty = (EditText) owndialog.findViewById(R.id.quantity);
        qty.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        // Seeded from the cart row, as in dialogownproduct. Every +/- tap then prices the count
        // with model.hamprice.
        number_of_item = cart.amount;
        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        final Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        bt_save.setText("ویرایش تعداد محصول");
        final Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول از سبد");

        ImageView img_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
        img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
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

        ImageView img_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
        img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (model.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +
                                _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivitySaleProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same replace-on-save as dialogownproduct: delete the active row, then save a new one
        // with the edited amount. The new row stores model.price and model.hamprice side by side,
        // whichever mode opened the dialog.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart c = new Cart(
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
                    db.deleteActiveCart(model.id);
                    db.saveCart(c);
                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });


        // Removes the product from the cart. The row tap will then open the add dialog again,
        // because db.getCart returns null.
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.deleteActiveCart(model.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                owndialog.dismiss();
            }
        });


        Button view_details = (Button) owndialog.findViewById(R.id.nazarat);
        view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        Button samemodel = (Button) owndialog.findViewById(R.id.sameproduct);
        samemodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), model, false);
            }
        });

        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * Reads the cart back after a write, so flag_cart reflects what the database holds rather than
     * which button was pressed.
     */
    private void refreshCartButton(Long id) {
        Cart c = db.getCart(id);
        flag_cart = c != null;
    }

    /**
     * Requests one page of PRODUCT_PER_REQUEST sale products and stores the call so it can be
     * cancelled. The call is enqueued, so the network work runs off the main thread and results
     * come back through the callback.
     */
    private void requestListProduct(final int page_no) {
        callbackCall = RestAdapter.createAPI().getsaleproductall(page_no, Constant.PRODUCT_PER_REQUEST);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A missing body, or any status other than "success", counts as a failure for this
                // page.
                if (resp != null && resp.status.equals("success")) {
                    // post_total is updated before the page is inserted, so the next load-more
                    // check compares against the server's latest total.
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.d("ONFAIL :", "onFailure()", t);
                // A cancelled call means a refresh or onDestroy replaced it, so no error view is
                // shown for it.
                if (!call.isCanceled()) onFailRequest(page_no);
            }

        });
    }

    /**
     * Records the page for retry, clears the adapter's loading row and stops the spinner. Then it
     * shows the failed view. The message depends on connectivity: a reachable network gets the
     * no-product text, an offline device gets the no-internet text.
     */
    private void onFailRequest(int page_no) {
        failed_page = page_no;
        mAdapter.setLoaded();
        swipeProgress(false);
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.noproduct));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }
    }

    /**
     * Entry point for every page load: onCreate, swipe refresh, settings save, load-more and
     * retry. It clears both error overlays, so the list is visible again. Page 1 uses the swipe
     * spinner, and later pages show the adapter's loading row at the end of the list.
     */
    private void requestAction(final int page_no) {
        showFailedView(false, "");
        showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            mAdapter.setLoading();
        }
        // A request still waiting from an earlier call is dropped, so quick reloads load once.
        requestHandler.removeCallbacksAndMessages(null);
        // The request starts one second after the spinner or loading row is shown. requestHandler
        // is bound to the main thread's looper.
        requestHandler.postDelayed(new Runnable() {
            // Runs on the main looper one second after posting, unless a newer requestAction
            // removed it first.
            @Override
            public void run() {
                requestListProduct(page_no);
            }
        }, 1000);
    }

    /**
     * Stops the spinner and cancels a call already sent. The cancelled call's onFailure then skips
     * the error view, so no views of this finished activity are updated from it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeProgress(false);
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    /**
     * Toggles between the list and the failed layout. The message text is set even when hiding:
     * the callers pass "" then.
     */
    private void showFailedView(boolean show, final String message) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        // The retry listener is reinstalled on each call. It always requests failed_page as it is
        // at tap time, the page recorded by the most recent onFailRequest.
        final Button failed_retry = (Button) findViewById(R.id.failed_retry);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAction(failed_page);
            }
        });
    }

    /**
     * Both overlays hide the same recyclerView, so requestAction clears both before each load to
     * keep the list visible.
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
     * Shows the number of active cart rows on the badge and replays the shake animation each time
     * the count is above zero. At zero the badge is hidden and no animation runs.
     */
    private void updateNavCounter(NavigationView nav_view) {
        int cart_count = db.getActiveCartSize();
        if (cart_count > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(cart_count));
            // The shared shake animation is reset and the old one cleared, so each call plays it
            // from the start instead of being ignored while a previous run is in progress.
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding is applied at once. Showing is posted to the view's message queue, so when called
     * from onCreate it runs after the layout is attached and measured, which lets the spinner
     * appear.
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

}
