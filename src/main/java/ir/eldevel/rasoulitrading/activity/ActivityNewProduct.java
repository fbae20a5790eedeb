/*
 * Shows a paged grid of newly added products fetched with Retrofit, and lets the user add each one
 * to a local cart, change its count or remove it. onCreate wires the views, then requestAction(1)
 * waits one second on requestHandler before requestListProduct enqueues the call built by
 * requestProducts. A successful page goes to displayApiResult and its count_total is stored in
 * post_total, which the load-more listener compares with the adapter's item count to decide
 * whether to ask for the next page. Tapping a product opens one of four quantity dialogs, chosen
 * by whether a cart row exists and by sharedPref.ishamkar(); all four share number_of_item and
 * _price_product, and a static field gives listeners and static helpers the live instance through
 * getInstance().
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
 * toolbarTitle and requestProducts are protected, so a subclass can change the title and the
 * endpoint pages come from while keeping the paging, dialogs and cart handling.
 */
public class ActivityNewProduct extends AppCompatActivity {

    /**
     * Assigned in onCreate, so getInstance returns whichever instance was created most recently;
     * listeners, dialogs and the static share helper all reach the activity through it.
     */
    static ActivityNewProduct activitydetail;

    private ActionBar actionBar;
    private SwipeRefreshLayout swipe_refresh;
    private Toolbar toolbar;
    private DatabaseHandler db;
    /**
     * Set by refreshCartButton to whether the last product saved or removed through a dialog still
     * has a cart row.
     */
    private boolean flag_cart = false;
    private NavigationView nav_view;
    private boolean refresh = false;
    /**
     * Holds the most recent Retrofit call, so swipe-to-refresh and onDestroy can cancel a page
     * request that is still running.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Used only by requestAction to delay page requests and to drop a delayed request that has not
     * run yet.
     */
    private final Handler requestHandler = new Handler();
    private View parent_view;
    private Animation shake;
    private RecyclerView recyclerView;
    private Button fab;
    private Button cat;
    private TextView counter;
    private AdapterProduct mAdapter;
    private SharedPref sharedPref;
    /**
     * Count shown in whichever quantity dialog is open. All four dialogs and their +/- and save
     * buttons read and write this one field, and each dialog resets it when it opens, so a count
     * never carries over from one product to the next.
     */
    private int number_of_item = 1;
    /**
     * Total for number_of_item at the price the open dialog uses; _price_product_string holds the
     * same value formatted for display.
     */
    private Double _price_product = 0.0;
    private String _price_product_string = "";
    /**
     * Total product count from the last successful response. It stays 0 until a page arrives, so
     * the load-more check post_total > getItemCount() is false and no next page is requested
     * before then.
     */
    private int post_total = 0;
    /**
     * Page number of the last failed request, which the retry button in the failed view asks for
     * again.
     */
    private int failed_page = 0;
    private Info info;
Long sendid=-1L;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the instance stored by the last onCreate; before any onCreate has run it is null.
     */
    public static ActivityNewProduct getInstance() {
        return ActivityNewProduct.activitydetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before initComponent and initToolbar look up
        // views, info must be loaded before any dialog shows info.currency, and requestAction(1)
        // comes last because it uses the adapter, list and swipe layout that initComponent
        // creates.
        this.refresh = true;
        setContentView(R.layout.activity_category_details);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Setting the layout direction from the "fa" locale makes the configuration right-to-left;
        // this changes the Configuration object held by the resources.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        // Stored before initComponent, because the listeners registered there call getInstance().
        ActivityNewProduct.activitydetail = this;

        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);

        sharedPref = new SharedPref(this);
        info = sharedPref.getInfoData();
        initComponent();
        initToolbar();
        displayCategoryData();
        requestAction(1);
    }

    private void initComponent() {
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The column count comes from Tools.getGridSpanCount for this context.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        // Tells RecyclerView that adapter changes do not change its own size, so inserts and
        // resets skip re-measuring the list.
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 0);
        recyclerView.setAdapter(mAdapter);
        // Routes a tap on a product. A product with a null or empty name only shows a wait toast.
        // Otherwise an existing cart row picks an edit dialog and its absence an add dialog,
        // ishamkar() picks the "h" variants that price with hamprice, and only vitrin "1" opens a
        // dialog; any other value shows a fixed toast instead.
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                if (obj.name == null || obj.name.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                } else {
                    // A null result means this product has no cart row yet.
                    Cart saved = db.getCart(obj.id);
                    if (saved != null) {
                        if (sharedPref.ishamkar()) {
                            if (obj.vitrin.equals("1")) {
                                dialogownproducth(obj, position, saved);
                            } else {
                                Toast.makeText(ActivityNewProduct.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                            // Appended in the ishamkar branches only, whether or not a dialog
                            // opened; for product 42 the log gains "*p-42-0-" followed by the
                            // current time in milliseconds.
                            sharedPref.setlog(sharedPref.getlog() + "*p-" + obj.id + "-" + 0 + "-" + System.currentTimeMillis());
                        } else {
                            if (obj.vitrin.equals("1")) {
                                dialogownproduct(obj, position, saved);
                            } else {
                                Toast.makeText(ActivityNewProduct.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (sharedPref.ishamkar()) {
                            if (obj.vitrin.equals("1")) {
                                dialogProductActionh(obj, position);
                            } else {
                                Toast.makeText(ActivityNewProduct.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                            // Same log entry as in the edit branch, so a tap is logged whether or
                            // not the product is already in the cart.
                            sharedPref.setlog(sharedPref.getlog() + "*p-" + obj.id + "-" + 0 + "-" + System.currentTimeMillis());
                        } else {
                            if (obj.vitrin.equals("1")) {
                                dialogProductAction(obj, position);
                            } else {
                                Toast.makeText(ActivityNewProduct.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

        // The adapter's setOnItemClickListener has overloads for three listener types; this one
        // handles taps on the product image and always opens the details screen.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), obj, false);


            }
        });
        fab = (Button) findViewById(R.id.basket);
        cat = (Button) findViewById(R.id.categoryitem);

        counter = (TextView) findViewById(R.id.text_count);
        counter.setVisibility(View.GONE);

        // detect when scroll reach bottom
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Example: with post_total 45, 20 items in the adapter and current_page 2, page 3
                // is requested. When the adapter already holds all 45, or current_page is 0,
                // setLoaded is called instead and no request is made.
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
            public void onItemClick(View view, final Product obj, int pos) {
                // Handles the share tap by opening a full-screen translucent preview of the
                // product image with buttons to close, share, open the gallery screen or add the
                // product to the gallery list.
                final Dialog nagDialog = new Dialog(ActivityNewProduct.getInstance(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The back key does not dismiss this dialog; only the close button does.
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.image_popup);
                Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                Button btnIvShare = (Button) nagDialog.findViewById(R.id.btnIvShare);
                final ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
                Button seegallery = (Button) nagDialog.findViewById(R.id.seegalley);
                // Loads the full-size image from the URL Constant.getURLimgProduct builds from
                // obj.image; the share button later captures whatever this view is showing.
                Tools.displayImageOriginal(ActivityNewProduct.getInstance(), ivPreview, Constant.getURLimgProduct(obj.image));

                // Opens the gallery screen without dismissing the preview, so the preview is still
                // there when the user comes back.
                seegallery.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
                startActivity(intent);
                });
                Button btnadd = (Button) nagDialog.findViewById(R.id.btnIvgallery);
                btnadd.setOnClickListener(v -> {
                        // The gallery row takes barcode, hamprice, hamprice_discount and image.
                        // The toast comes after saveGallery inside the try, so it appears only if
                        // the save did not throw; a failure is only logged.
                        Gallery gallery = new Gallery(obj.barcode, obj.hamprice, obj.hamprice_discount, obj.image);
                        try {
                        db.saveGallery(gallery);
                        Toast.makeText(ActivityNewProduct.this, "این محصول به لیست گالری اضافه شد", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        Log.wtf("My ERROR : ", e.getMessage());
                        }
                });
                btnIvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();
                    }
                });
                btnIvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the ImageView as drawn, so the shared file is the loaded
                        // preview rather than a fresh download.
                        ivPreview.buildDrawingCache();
                        Bitmap bitmap = ivPreview.getDrawingCache();
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The file name is fixed, so each share overwrites the image written by
                        // the previous one.
                        File imageToShare = new File(path, "rasouli.jpg");
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(imageToShare);
                            // Writes the bitmap as JPEG at quality 100, the highest JPEG quality
                            // setting.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.close();

                            // Scanning and sharing run only after the file was written; if writing
                            // throws, the exception is printed and no share sheet opens.
                            ActivityNewProduct.scanFile(ActivityNewProduct.getInstance(), Uri.fromFile(imageToShare));
                            ActivityNewProduct.shareToInstant(obj.name, imageToShare, v);
                        } catch (FileNotFoundException e) {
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
            @Override
            public void onRefresh() {
                // Cancelling the running call makes its onFailure see isCanceled() and skip
                // onFailRequest, so the failed view does not flash while the list is reset and
                // page 1 is requested again.
                if (callbackCall != null && callbackCall.isExecuted())
                    callbackCall.cancel();
                mAdapter.resetListData();
                requestAction(1);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(intent);
            }
        });
        // Goes back to the main screen and finishes this activity, so it is not kept on the back
        // stack.
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the given file URI so the media store picks up
     * the freshly written image.
     */
    private static void scanFile(Context c, Uri path) {
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScannerIntent.setData(path);
        c.sendBroadcast(mediaScannerIntent);
    }

    /**
     * Builds an ACTION_SEND intent carrying the image as a content URI and the product name as
     * text, and opens the system chooser through the clicked view's context. The read and write
     * grant flags let the receiving app open the content URI without storage permission of its
     * own.
     */
    private static void shareToInstant(String productName, File toShare, View view) {
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared in the manifest; FileProvider throws IllegalArgumentException when the file is
        // outside the paths configured for that authority. The package name is read through
        // getInstance().
        Uri imageUri = FileProvider.getUriForFile(
                view.getContext(),
                getInstance().getPackageName() + ".provider",
                toShare);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, productName);
        try {
            // If no app can take the intent, ActivityNotFoundException is caught and a short error
            // toast is shown instead.
            view.getContext().startActivity(Intent.createChooser(shareIntent, "Share it Via"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(view.getContext(), "خطا در اشتراک تصویر", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paints the app bar with a fixed colour; called from onCreate and again when settings are
     * saved.
     */
    private void displayCategoryData() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setBackgroundColor(Color.parseColor("#0692bc"));
    }

    /**
     * Must run after setContentView. Home-as-up shows a back arrow, and its tap arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(toolbarTitle());
    }

    protected String toolbarTitle() {
        return "محصولات جدید ";
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The up arrow behaves like the back key: this activity finishes and the main screen
            // opens.
            case android.R.id.home:
                finish();
                MainActivity.navigate(getInstance());
                break;
            case R.id.action_search:
                ActivitySearch.navigate(this);
                break;
            case R.id.action_cart:
                Intent intent = new Intent(this, ActivityShoppingCart.class);
                startActivity(intent);
                break;
            // Settings open in a dialog; saving it reloads the list from page 1.
            case R.id.action_setting:
                dialogsetting();
                break;
        }

        // Each case above still reaches the superclass call, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }


    /**
     * These handlers take a View, the shape android:onClick expects. Each one writes the checkbox
     * state to SharedPref as soon as it is toggled, so dialogsetting's save button does not read
     * the boxes. The cast throws ClassCastException if the view is not a CheckBox.
     */
    public void itemClickedcheck(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setchek(true);
        } else {
            sharedPref.setchek(false);
        }

    }

    public void itemClickedsale(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setsale(true);
        } else {
            sharedPref.setsale(false);
        }

    }

    public void itemClickedqty(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setqty(true);
        } else {
            sharedPref.setqty(false);
        }

    }

    public void itemClickedbarcode(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setbarcode(true);
        } else {
            sharedPref.setbarcode(false);
        }

    }

    /**
     * The "share" preference is the one dialogsetting shows in the box named chimage.
     */
    public void itemClickedshare(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setshare(true);
        } else {
            sharedPref.setshare(false);
        }

    }

    public void itemClickedbrand(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setbrand(true);
        } else {
            sharedPref.setbrand(false);
        }

    }

    public void itemClickednew(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setnew(true);
        } else {
            sharedPref.setnew(false);
        }

    }

    public void itemClickedvizhe(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setvizhe(true);
        } else {
            sharedPref.setvizhe(false);
        }

    }

    public void itemClickednext(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setnext(true);
        } else {
            sharedPref.setnext(false);
        }

    }


    /**
     * Last of the toggle handlers; it stores the state for the box named chnaghd.
     */
    public void itemClickednaghd(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {
            sharedPref.setnaghd(true);
        } else {
            sharedPref.setnaghd(false);
        }

    }


    /**
     * Opens a new settings dialog each time, with checkboxes preset from SharedPref. Their changes
     * are saved when toggled. The save button rebuilds the screen and reloads from page 1, so the
     * list reflects the new settings.
     */
    public void dialogsetting() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_setting);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The copied attributes get full width and content height, but they are applied only after
        // show() at the end of this method.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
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


        // Boxes are only ever checked here, never cleared; because the dialog is inflated fresh, a
        // false preference leaves its box unchecked.
        if (sharedPref.getcheck() == true) {
            chcheck.setChecked(true);
        }

        if (sharedPref.getsale() == true) {
            chsale.setChecked(true);
        }

        if (sharedPref.getbarcode() == true) {
            chbarcode.setChecked(true);
        }

        if (sharedPref.getqty() == true) {
            chqty.setChecked(true);
        }

        if (sharedPref.getshare() == true) {
            chimage.setChecked(true);
        }

        if (sharedPref.getbrand() == true) {
            chbrand.setChecked(true);
        }

        if (sharedPref.getnew() == true) {
            chnew.setChecked(true);
        }

        if (sharedPref.getvizhe() == true) {
            chvizhe.setChecked(true);
        }

        if (sharedPref.getnext() == true) {
            chnext.setChecked(true);
        }


        if (sharedPref.getnaghd() == true) {
            chnaghd.setChecked(true);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter is cleared first, then initComponent creates a new adapter
                // and registers all listeners again before page 1 is requested.
                ActivityNewProduct.this.mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                // updateNavCounter does not read its argument; it only recounts the cart for the
                // badge.
                updateNavCounter(nav_view);
                requestAction(1);
                dialog.dismiss();


            }
        });

        dialog.show();
        // Applied after show(), so the dialog fills the screen width.
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * super.onBackPressed is not called; finishing and opening the main screen takes its place.
     */
    @Override
    public void onBackPressed() {
        finish();
        MainActivity.navigate(getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and the cart badge on return, so cart changes made on other screens
        // such as the cart or details show here.
        mAdapter.notifyDataSetChanged();
        updateNavCounter(nav_view);
    }

    /**
     * Appends one page to the adapter and stops the refresh spinner; an empty page shows the
     * no-item view over the list.
     */
    private void displayApiResult(final List<Product> products) {
        mAdapter.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) {
            showNoItemView(true);
        }
    }

    /**
     * Add dialog at the normal price. The opening count is one pack or 1: with price 5000, is_pack
     * "1" and pack "6", the count starts at 6 and the total at "30,000". The minus button steps
     * down by a pack and stops at one pack, or stops at 1 for single items. The plus button keeps
     * the count at or below model.qty.
     */
    private void dialogProductAction(final Product model, final int position) {
        _price_product = model.price * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        // Locale.US with "%1$,.0f" gives Latin digits, comma thousand separators and no decimals
        // whatever the device locale is: 30000.0 becomes "30,000".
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
        // The field is only written by the buttons. Saving uses number_of_item, so text typed here
        // does not change the saved amount.
        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);

// For packs the count is in single units, a multiple of model.pack; the +/- handlers keep that
// step.
if(model.is_pack.equals("1")){
        number_of_item=Integer.valueOf(model.pack);}else{
    number_of_item= 1;
}
        qty.setText(String.valueOf(number_of_item));
        // The currency label comes from the Info that SharedPref loaded in onCreate.
        price_total.setText(" " + _price_product_string + " " + info.currency);

        // remove single item cart
        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

// Example with pack 6: from 18 one tap gives 12, then 6, and at 6 further taps do nothing because
// 6 > 6 is false.
if(model.is_pack.equals("1")){
            if (number_of_item > Integer.valueOf(model.pack)) {
                number_of_item = number_of_item - Integer.valueOf(model.pack);
                qty.setText(String.valueOf(number_of_item));
                _price_product = model.price * number_of_item;
                _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                price_total.setText(" " + _price_product_string + " " + info.currency);
            }}else {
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

        // add single item cart
        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")) {
                    // Increase is allowed only while the count after the step stays within
                    // model.qty; otherwise the limit toast appears. For a non-pack product with
                    // qty 3, taps go 1, 2, 3 and the next tap shows the toast.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });


        // shopping cart button
        (dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart row gets the chosen count, the current time and every price field of
                // the product, whichever dialog built it, so one row carries both the normal and
                // the hamprice values.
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
                        model.barcode);
                try {
                    // This dialog opens only when getCart found no row, so the save adds the
                    // product to the cart; if the save throws, the error is logged and the dialog
                    // still closes.
                    db.saveCart(cart);
                    mAdapter.notifyDataSetChanged();
                    // Refreshes flag_cart and the badge only after the row is written, so both see
                    // the new cart state.
                    refreshCartButton(model.id);
                    updateNavCounter(nav_view);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        (dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the add dialogs this button only closes the dialog; nothing is written to the
                // cart.
                dialog.dismiss();
            }
        });

        (dialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this button and sameproduct open the same details screen for this product,
                // and the dialog stays open behind it.
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);

            }
        });
        (dialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);

            }
        });


        dialog.show();
        // Applied after show(), so the dialog fills the screen width.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same add flow as dialogProductAction, but every total uses model.hamprice: with hamprice
     * 4000 and a pack of 6 the opening total is "24,000". The saved Cart takes the same fields as
     * in the normal-price dialog.
     */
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

        if(model.is_pack.equals("1")){
            number_of_item=Integer.valueOf(model.pack);}else{
            number_of_item= 1;
        }
        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        // remove single item cart
        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pack stepping and its floor work as in dialogProductAction, only priced with
                // hamprice.
                if(model.is_pack.equals("1")){
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }}else {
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

        // add single item cart
        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(model.is_pack.equals("1")) {
                    // Same limit as the normal-price dialog: the count after one pack step must
                    // stay at or below model.qty, otherwise the limit toast is shown.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });


        // shopping cart button
        (dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        model.barcode);
                try {
                    // Only reached when no cart row existed, so this adds a new row; a failure is
                    // logged and the dialog still closes.
                    db.saveCart(cart);
                    mAdapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    updateNavCounter(nav_view);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        (dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        (dialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);

            }
        });
        (dialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);

            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Edits an existing cart row. The count starts at saved.amount, and the first total is
     * saved.price_item times saved.amount, for example 3 × 12000 shown as "36,000". After that,
     * +/- taps price the count with model.price.
     */
    private void dialogownproduct(final Product model, final int position, final Cart saved) {
        _price_product = saved.price_item * saved.amount;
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
        // The count is set twice, and number_of_item is seeded from the saved row so the +/-
        // buttons continue from the amount already in the cart.
        qty.setText(String.valueOf(saved.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);

        number_of_item = saved.amount;
        qty.setText(String.valueOf(number_of_item));
        // The opening total uses the price stored in the row. If model.price is now 12500 and the
        // row was saved with 12000 for 3 units, one plus tap gives 4 × 12500 = "50,000".
        price_total.setText(" " + _price_product_string + " " + info.currency);
        final Button editcart = (Button) owndialog.findViewById(R.id.bt_save);
        editcart.setText("ویرایش تعداد محصول");
        final Button remove = (Button) owndialog.findViewById(R.id.bt_remove);
        remove.setText("حذف محصول از سبد");
        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved amount that is not a multiple of the pack still steps by a pack: with
                // pack 6, 8 becomes 2, and 2 cannot go lower because 2 > 6 is false.
                if(model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } }else {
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

        // add single item cart
        ((ImageView) owndialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")) {
                    // With pack 6 and qty 20, a saved amount of 8 goes to 14, then 20, and the
                    // next tap shows the limit toast because 26 > 20.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });


        // shopping cart button
        editcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        model.barcode);
                try {
                    // The existing row for this product is deleted before the new one is saved
                    // with the current count and timestamp.
                    db.deleteActiveCart(model.id);
                    db.saveCart(cart);
                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row, then refreshes the grid and the badge so the product no longer
                // shows as in the cart; this path has no try/catch.
                db.deleteActiveCart(model.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                owndialog.dismiss();
            }
        });

        (owndialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);
            }
        });
        (owndialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);

            }
        });


        // Window attributes are applied after show(), as in the other dialogs.
        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * Like dialogownproduct, but the opening total uses saved.naghdiprice and +/- taps price the
     * count with model.hamprice.
     */
    private void dialogownproducth(final Product model, final int position, final Cart saved) {
        _price_product = saved.naghdiprice * saved.amount;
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
        qty.setText(String.valueOf(saved.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);

        // As in dialogownproduct, the count starts from the saved amount so +/- steps continue
        // from the cart's value.
        number_of_item = saved.amount;
        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);
        final Button editcart = (Button) owndialog.findViewById(R.id.bt_save);
        editcart.setText("ویرایش تعداد محصول");
        final Button remove = (Button) owndialog.findViewById(R.id.bt_remove);
        remove.setText("حذف محصول از سبد");
        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pack and single-item stepping follow dialogownproduct; the only change is that
                // totals are priced with model.hamprice.
                if(model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item = number_of_item - Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }}else {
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

        // add single item cart
        ((ImageView) owndialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")) {
                    // The same qty ceiling as the other dialogs, checked after adding one pack.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item = number_of_item + Integer.valueOf(model.pack);
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityNewProduct.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });


        // shopping cart button
        editcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        model.barcode);
                try {
                    // Replaces the existing row: delete first, then save with the new count and
                    // current time.
                    db.deleteActiveCart(model.id);
                    db.saveCart(cart);
                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing works as in dialogownproduct: delete the row, then refresh the grid and
                // the badge.
                db.deleteActiveCart(model.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                owndialog.dismiss();
            }
        });

        (owndialog.findViewById(R.id.nazarat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);
            }
        });
        (owndialog.findViewById(R.id.sameproduct)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), model, false);

            }
        });


        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * Re-reads the cart row for the product, so flag_cart is true only while a row for productId
     * exists after the dialog's save or removal.
     */
    private void refreshCartButton(Long productId) {
        Cart active = db.getCart(productId);
        this.flag_cart = false;
        if (active != null)
            this.flag_cart = true;
    }

    private void requestListProduct(final int page_no) {

        // Stored before enqueueing, so swipe-to-refresh and onDestroy can cancel this exact call.
        callbackCall= requestProducts(page_no);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A null body, which Retrofit gives for non-2xx responses, or any status other
                // than "success" is handled as a failure of this page.
                if (resp != null && resp.status.equals("success")) {
                    // Updated on every successful page, so the load-more check always uses the
                    // latest total the server reported.
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.d("ONFAIL :", "onFailure()", t);
                // Cancelled calls, from swipe-to-refresh or onDestroy, skip the failed view; other
                // failures such as network errors show it.
                if (!call.isCanceled()) onFailRequest(page_no);
            }

        });
    }

    /**
     * Asks for one page of new products with Constant.PRODUCT_PER_REQUEST items; a subclass can
     * override this to page through a different endpoint.
     */
    protected Call<CallbackProduct> requestProducts(int page_no) {
        return RestAdapter.createAPI().getNewProduct(page_no, Constant.PRODUCT_PER_REQUEST);
    }

    /**
     * Remembers the page for the retry button, clears the adapter's loading state and the spinner,
     * and then picks the message by connectivity: R.string.noproduct when a network is present,
     * the no-internet text when not.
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

    private void requestAction(final int page_no) {
        // Both overlays are hidden first, so a retry or refresh shows the list again while the
        // request waits.
        showFailedView(false, "");
        showNoItemView(false);
        // Page 1 uses the pull-to-refresh spinner; later pages use the adapter's loading state at
        // the end of the list.
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            mAdapter.setLoading();
        }
        // A request still waiting from an earlier call is dropped, so quick reloads load once.
        requestHandler.removeCallbacksAndMessages(null);
        // Waits one second before sending the request. The Handler is bound to the main thread's
        // looper.
        requestHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs on requestHandler's thread after the delay, so the request is
                        // always made one second after the last requestAction call.
                        requestListProduct(page_no);
                    }
                }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the running call makes its onFailure skip onFailRequest, so no failed view is
        // shown for a screen that is going away.
        swipeProgress(false);
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    /**
     * Swaps the list for the failed layout or back. The message is set even when hiding, and the
     * retry listener is set again on each call; retry asks for failed_page again.
     */
    private void showFailedView(boolean show, String message) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        ((Button) findViewById(R.id.failed_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // failed_page was set by onFailRequest before the view became visible: if page 3
                // failed, retry calls requestAction(3), which uses the adapter's loading state
                // instead of the spinner.
                requestAction(failed_page);
            }
        });
    }

    /**
     * Shows the empty-list layout in place of the list, or puts the list back.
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
     * Shows the number of active cart rows on the badge and hides it at 0. Resetting the animation
     * and clearing the old one before starting makes the shake replay from the start on every
     * update.
     */
    private void updateNavCounter(NavigationView nv) {
        int cart_size = db.getActiveCartSize();
        if (cart_size > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(cart_size));
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding takes effect at once. Showing is posted to the layout's message queue, so it runs
     * after the view has been through layout, which matters when this is called from onCreate.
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
