/*
 * Shows the products of one brand as a paged grid loaded from the REST API, with a category
 * spinner and a sort selector that narrow the list; the brand arrives as a Serializable Brand in
 * the starting Intent. Sort and category changes and pull to refresh cancel the running product
 * Call, empty the adapter and call requestAction(1); settings save only empties and reloads.
 * requestAction waits one second on a Handler before requestListProduct sends brand id, filter,
 * catid and page, and the response's count_total then drives load-more paging. Tapping a product
 * opens one of four quantity dialogs, chosen by whether the product already has a cart row and
 * whether SharedPref reports hamkar. Those dialogs share number_of_item and _price_product and
 * write Cart rows through DatabaseHandler. A share dialog saves the product preview to the public
 * Pictures folder and passes it to other apps through a FileProvider Uri.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.karumi.expandableselector.ExpandableItem;
import com.karumi.expandableselector.ExpandableSelector;
import com.karumi.expandableselector.OnExpandableItemClickListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterProduct;
import ir.eldevel.rasoulitrading.adapter.SpinerAdapterCategory;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackCatBrand;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Brand;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Category;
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
 * Keeps a static reference to the most recently created instance, which listeners and the static
 * share helper use as their Context.
 */
public class ActivityBrand extends AppCompatActivity {

    /**
     * Intent extra key under which navigate stores the Brand and onCreate reads it back with
     * getSerializableExtra, so Brand must be Serializable for the round trip to work.
     */
    private static final String BRAND_OBJ = "key.BRAND_OBJ";

    private Brand brand;
    private View parent_view;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private NavigationView nav_view;
    /**
     * Set in onCreate and returned by getInstance; it stays null until the first onCreate of this
     * activity has run.
     */
    static ActivityBrand activitydetail;
    private RecyclerView recyclerView;
    private AdapterProduct mAdapter;
    private Button fab;
    private RelativeLayout spineer;
    private TextView counter;
    private SwipeRefreshLayout swipe_refresh;
    private DatabaseHandler db;
    private SharedPref sharedPref;
    private Animation shake;
    /**
     * Written by refreshCartButton after each cart save, edit or removal: true when
     * DatabaseHandler still has a cart row for the product just handled.
     */
    private boolean flag_cart = false;
    private boolean refresh = false;
    private Button cat;
    private Info info;
    private Spinner categoryspinner;
    private SpinerAdapterCategory spinerAdapterCategory;
    Long sendid = -1L;
    /**
     * Sort key sent with every product request. It starts at "0" for default order, and the sort
     * selector sets it to "0", "new", "arzan" or "avalible". It survives settings saves and pull
     * to refresh, so those reloads keep the current order.
     */
    String filter="0";
    /**
     * Replaced by the categories list of a successful category response, which may itself be null,
     * and set to null when that request fails or returns no success status, so any reader must
     * check for null.
     */
    public List<Category> mycats = new ArrayList<>();
    /**
     * Category id sent with each product request; -1 means no category chosen. The spinner
     * listener overwrites it on every selection, including a -1 one, so later sort reloads send
     * whatever was last picked.
     */
    Long catid = -1L;



    /**
     * Wraps the base Context with ViewPump, so views inflated for this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Entry point for opening a brand page. onCreate dereferences brand.id right away, so an
     * Intent that lacks this extra makes onCreate throw a NullPointerException.
     */
    public static void navigate(Activity activity, Brand brand) {
        Intent i = new Intent(activity, ActivityBrand.class);
        i.putExtra(BRAND_OBJ, brand);
        activity.startActivity(i);
    }

    /**
     * Returns the instance stored by the latest onCreate. Toasts, dialogs and navigation calls in
     * this class use it as their Context.
     */
    public static ActivityBrand getInstance(){
        return  activitydetail;
    }

    /**
     * Order matters here. brand must be read before the visit log entry, initToolbar (title) and
     * requestListcategory (brand id) run. initComponent must run before requestAction, because
     * requestAction touches swipe_refresh, recyclerView and mAdapter, which initComponent creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh=true;
        setContentView(R.layout.activity_brand_category);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Resources resources = getResources();
        // Sets the layout direction of the current resource configuration from the Persian locale,
        // which is right to left, before the views below are looked up.
        resources.getConfiguration().setLayoutDirection(new Locale("fa"));
        brand = (Brand) getIntent().getSerializableExtra(BRAND_OBJ);
        activitydetail=this;
        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        // Appends a visit record "*b-<brand id>-<epoch millis>" to the log string held in
        // SharedPref. For example, brand 12 opened at millis 5000 adds "*b-12-5000". Product taps
        // by hamkar users add records of the form "*p-<id>-0-<millis>".
        String logs = sharedPref.getlog();
        logs = logs + "*b-" + brand.id + "-" + System.currentTimeMillis();
        sharedPref.setlog(logs);
        // info supplies the currency suffix that every price label in the quantity dialogs appends
        // after the formatted total.
        info = sharedPref.getInfoData();
        initComponent();
        initToolbar();
        initializeSizesExpandableSelector();
        requestListcategory(brand.id);
        displayCategoryData();
        requestAction(1);

    }

    /**
     * Fills the sort selector with five items. Index 0 is the header label, and indexes 1 to 4 map
     * to sort keys. dialogsetting's save button calls this again, which rebuilds the item list and
     * resets the header.
     */
    private void initializeSizesExpandableSelector() {
        final ExpandableSelector sizesExpandableSelector =
                (ExpandableSelector) findViewById(R.id.es_sizes);
        List<ExpandableItem> items = new ArrayList<>();
        items.add(new ExpandableItem("مرتب سازی "));
        items.add(new ExpandableItem("پیش فرض "));
        items.add(new ExpandableItem("جدید ترین"));
        items.add(new ExpandableItem("ارزان ترین"));
        items.add(new ExpandableItem("موجودی"));
        sizesExpandableSelector.showExpandableItems(items);
        sizesExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override public void onExpandableItemClickListener(int i, View view) {
                // Each case copies the chosen item into the header slot, sets filter, cancels any
                // running product call, clears the old adapter, rebuilds the adapter and listeners
                // with initComponent and requests page 1. For example, tapping index 3 sends
                // filter "arzan". Index 0, the header itself, matches no case and only collapses
                // the selector.
                switch (i){
                    case 1:
                        swipeFirstItem(1,sizesExpandableSelector.getExpandableItem(1));
                        filter="0";
                        // isExecuted is true once the Call has been enqueued. Cancelling it makes
                        // its onFailure see isCanceled and skip the failed view, so the stale
                        // request does not show an error over the new load.
                        if (callbackCall != null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        // The old adapter is cleared first; initComponent then creates a fresh
                        // AdapterProduct, so page counting and the listeners restart together with
                        // the list.
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;

                    case 2:
                        swipeFirstItem(1,sizesExpandableSelector.getExpandableItem(2));
                        filter="new";
                        if (callbackCall != null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;
                    case 3:
                        swipeFirstItem(1,sizesExpandableSelector.getExpandableItem(3));
                        filter="arzan";
                        if (callbackCall != null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;

                    case 4:
                        swipeFirstItem(1,sizesExpandableSelector.getExpandableItem(4));
                        filter="avalible";
                        if (callbackCall != null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;
                }
                sizesExpandableSelector.collapse();
            }

            // Shows the chosen sort option as the selector's header item
            private void swipeFirstItem(int i, ExpandableItem expandableItem) {
                sizesExpandableSelector.updateExpandableItem(0,expandableItem);
            }
        });
    }

    /**
     * Looks up the list views, builds a new empty AdapterProduct and registers every click,
     * load-more, spinner and refresh listener. It runs from onCreate and again on each sort,
     * category or settings reload, and each call replaces mAdapter and rebinds all those listeners
     * to the new adapter.
     */
    private void initComponent() {
        swipe_refresh =  findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        spineer =  findViewById(R.id.spineer);
        categoryspinner  = findViewById(R.id.spinner);
        recyclerView = findViewById(R.id.recyclerView);
        // The column count comes from Tools.getGridSpanCount for this Context.
        recyclerView.setLayoutManager(new GridLayoutManager(this,Tools.getGridSpanCount(this)));
        recyclerView.setHasFixedSize(true);
        mAdapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(),0);
        recyclerView.setAdapter(mAdapter);

        // The selected Category's cat_id goes straight into catid. Only an id other than -1
        // cancels the running call and reloads from page 1. A -1 selection, such as the hint row
        // if it carries -1, changes catid without reloading.
        categoryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // spinerAdapterCategory is set only when the category response arrives; the
                // spinner has no adapter before that, so no selection can reach this line earlier.
                Category category = spinerAdapterCategory.getItem(i);
                catid=category.cat_id;
                if (!catid.equals(-1L)) {
                    if (callbackCall != null && callbackCall.isExecuted()) {
                        callbackCall.cancel();

                    }
                    mAdapter.resetListData();
                    initComponent();
                    requestAction(1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Routes a product tap. A product with an empty or null name gets a please-wait toast.
        // Otherwise the choice depends on whether a cart row exists for obj.id (edit dialog) or
        // not (add dialog), and on whether SharedPref.ishamkar is set (the "h" dialogs priced by
        // hamprice). Any dialog opens only when vitrin equals "1"; otherwise a toast says sales
        // have stopped.
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {

            @Override
            public void onItemClick(View view, Product obj, int pos) {

                if (obj.name != null && !obj.name.equals("")) {
                    // A non-null cart row means the product is already in the cart, so the edit
                    // dialogs open at the stored amount instead of one pack or one item.
                    Cart cart = db.getCart(obj.id);
                    if (cart != null) {
                        if (sharedPref.ishamkar()) {
                            if (obj.vitrin.equals("1")) {
                                dialogownproducth(obj, pos, cart);
                            } else {
                                Toast.makeText(ActivityBrand.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }

                            // Only the hamkar branches append a product-view record to the
                            // SharedPref log, and they do so whether or not the product is on
                            // sale.
                            String logs = sharedPref.getlog();
                            logs = logs + "*p-" + obj.id + "-" + "0" + "-" + System.currentTimeMillis();
                            sharedPref.setlog(logs);
                        } else {
                            if (obj.vitrin.equals("1")) {
                                dialogownproduct(obj, pos, cart);
                            } else {
                                Toast.makeText(ActivityBrand.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (sharedPref.ishamkar()) {
                            if (obj.vitrin.equals("1")) {
                                dialogProductActionh(obj, pos);
                            } else {
                                Toast.makeText(ActivityBrand.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                            String logs = sharedPref.getlog();
                            logs = logs + "*p-" + obj.id + "-" + "0" + "-" + System.currentTimeMillis();
                            sharedPref.setlog(logs);
                        } else {
                            if (obj.vitrin.equals("1")) {
                                dialogProductAction(obj, pos);
                            } else {
                                Toast.makeText(ActivityBrand.getInstance(), "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The adapter has one setOnItemClickListener overload per listener type. This one handles
        // taps on the product image and opens the details screen.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), obj,false);
            }
        });
        fab =  findViewById(R.id.basket);
        cat =  findViewById(R.id.categoryitem);
        counter =  findViewById(R.id.text_count);
        counter.setVisibility(View.GONE);

        // Asks for the next page while the server's count_total is larger than the adapter's item
        // count and current_page is not 0. For example, count_total 45 with 20 items loaded and
        // current_page 1 requests page 2. Otherwise setLoaded ends the loading state.
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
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

        // The share button opens a full-screen, non-cancelable dialog. It previews the product's
        // full image and offers the gallery screen, saving the product to the local gallery table,
        // closing and sharing the image.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onshareclicklistener() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                final Dialog nagDialog = new Dialog(ActivityBrand.getInstance(),  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.image_popup);
                Button btnClose = nagDialog.findViewById(R.id.btnIvClose);
                Button share_image = nagDialog.findViewById(R.id.btnIvShare);
                final ImageView ivPreview =  nagDialog.findViewById(R.id.iv_preview_image);
                Tools.displayImageOriginal(ActivityBrand.getInstance(), ivPreview, Constant.getURLimgProduct(obj.image));

                Button seegalley = (Button) nagDialog.findViewById(R.id.seegalley);
                seegalley.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
                        startActivity(intent);
                    }
                });

                Button savegalley = (Button) nagDialog.findViewById(R.id.btnIvgallery);
                savegalley.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The gallery row takes barcode, hamprice, hamprice_discount and image
                        // from the product. A failure in saveGallery is only logged, and in that
                        // case no confirmation toast appears.
                        Gallery gallery = new Gallery(obj.barcode,obj.hamprice,obj.hamprice_discount,obj.image);
                        try {
                            db.saveGallery(gallery);
                            Toast.makeText(ActivityBrand.this, "این محصول به لیست گالری اضافه شد", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        nagDialog.dismiss();
                    }
                });


                share_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Shares what the preview currently shows by reading its drawing cache.
                        // The cache is written as a quality-100 JPEG to the public Pictures folder
                        // under the fixed name rasouli.jpg, so each share overwrites the previous
                        // file. The file is then announced to the media scanner and passed to
                        // shareToInstant. IO errors are only printed.
                        ivPreview.buildDrawingCache();
                        Bitmap bitmap = ivPreview.getDrawingCache();
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File file = new File(path,"rasouli"+".jpg");
                        try {
                            FileOutputStream fileOutputStream=new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                            fileOutputStream.close();
                            scanFile(ActivityBrand.getInstance(), Uri.fromFile(file));
                            shareToInstant(obj.name,file,arg0);
                        }catch (FileNotFoundException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                });
                nagDialog.show();
            }
        });
        // Pull to refresh cancels the running call and reloads page 1 into the same adapter.
        // Unlike sort and category changes, it does not call initComponent.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                mAdapter.resetListData();
                requestAction(1);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),ActivityShoppingCart.class);
                startActivity(intent);
            }
        });

        // Opens MainActivity and finishes this screen, so back from there does not return here.
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the saved image so the media store indexes it.
     */
    private static void scanFile(Context context, Uri imageUri){
        Intent scanFileIntent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(imageUri);
        context.sendBroadcast(scanFileIntent);

    }
    /**
     * Builds an ACTION_SEND chooser with the file as EXTRA_STREAM and the product name as
     * EXTRA_TEXT. The content Uri comes from FileProvider with authority "<package
     * name>.provider". That authority must match a FileProvider the app declares, or getUriForFile
     * throws IllegalArgumentException. The read and write grant flags let the receiving app open
     * that Uri. If no app can handle the chooser, a toast is shown instead.
     */
    private static void shareToInstant(String title, File file, View view){
        Intent i= new Intent(Intent.ACTION_SEND);
        i.setType("image/png");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(view.getContext(),getInstance().getPackageName()+".provider",file));
        i.putExtra(Intent.EXTRA_TEXT ,title);
        try {
            view.getContext().startActivity(Intent.createChooser(i, "Share it Via"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(view.getContext(), "خطا در اشتراک تصویر", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Paints the app bar with the fixed colour #0692bc; settings save calls this again after
     * rebuilding the list.
     */
    private void displayCategoryData() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setBackgroundColor(Color.parseColor("#0692bc"));
    }

    /**
     * Installs the toolbar as the action bar with an up arrow and a title built from brand.name,
     * so brand must already be set.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("محصولات برند "+brand.name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);
        return true;
    }

    /**
     * Up finishes this screen and opens MainActivity. The other items open search or the cart, or
     * show the settings dialog. In all cases the superclass result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            MainActivity.navigate(getInstance());
        } else if (id == R.id.action_search) {
            ActivitySearch.navigate(this);
        }else if (id == R.id.action_cart) {
            startActivity(new Intent(this, ActivityShoppingCart.class));
        }else if (id == R.id.action_setting) {

            dialogsetting();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each itemClicked method has the public void m(View) shape that an XML onClick handler needs.
     * It casts the view to CheckBox, so it throws ClassCastException for any other view type, and
     * it stores the box's checked state in the matching SharedPref flag.
     */
    public void itemClickedcheck(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setchek(true);
        }
        else {
            sharedPref.setchek(false);
        }
    }
    public void itemClickedsale(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setsale(true);
        }
        else {
            sharedPref.setsale(false);
        }
    }
    public void itemClickedqty(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setqty(true);
        }
        else {
            sharedPref.setqty(false);
        }
    }
    public void itemClickedbarcode(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setbarcode(true);
        }
        else {
            sharedPref.setbarcode(false);
        }
    }
    /**
     * The share flag is the one dialogsetting shows on the box named chimage.
     */
    public void itemClickedshare(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setshare(true);
        }
        else {
            sharedPref.setshare(false);
        }
    }
    public void itemClickedbrand(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setbrand(true);
        }
        else {
            sharedPref.setbrand(false);
        }
    }
    public void itemClickednew(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setnew(true);
        }
        else {
            sharedPref.setnew(false);
        }
    }
    public void itemClickedvizhe(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setvizhe(true);
        }
        else {
            sharedPref.setvizhe(false);
        }
    }
    public void itemClickednext(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setnext(true);
        }
        else {
            sharedPref.setnext(false);
        }
    }
    public void itemClickednaghd(View view) {
        CheckBox cb = (CheckBox) view;
        if(cb.isChecked()){
            sharedPref.setnaghd(true);
        }
        else {
            sharedPref.setnaghd(false);
        }
    }
    /**
     * Shows the display settings dialog. The boxes are ticked from the SharedPref flags, but this
     * method attaches no listener to them. Save clears the adapter, rebuilds the list and its
     * listeners, recolours the app bar, refreshes the cart badge, rebuilds the sort selector and
     * reloads page 1. filter and catid keep their values through this.
     */
    public void dialogsetting()
    {
        final Dialog dialog=new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_setting);

        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        // The window attributes are copied, widened to full width and applied after show(), the
        // same sequence every dialog in this class uses.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width= WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;


        Button save = (Button) dialog.findViewById(R.id.save);
        CheckBox check = (CheckBox) dialog.findViewById(R.id.chcheck);
        CheckBox sale = (CheckBox) dialog.findViewById(R.id.chsale);
        CheckBox barcode = (CheckBox) dialog.findViewById(R.id.chbarcode);
        CheckBox qty = (CheckBox) dialog.findViewById(R.id.chqty);
        CheckBox image = (CheckBox) dialog.findViewById(R.id.chimage);
        // Inside this method the name brand refers to this CheckBox, which shadows the Brand
        // field.
        CheckBox brand = (CheckBox) dialog.findViewById(R.id.chbrand);
        CheckBox newp = (CheckBox) dialog.findViewById(R.id.chnew);
        CheckBox vizhe = (CheckBox) dialog.findViewById(R.id.chvizhe);

        // Boxes are only ever set to checked here, never cleared, so their layout defaults decide
        // the unchecked look.
        if(sharedPref.getcheck()){
            check.setChecked(true);
        }
        if(sharedPref.getsale()){
            sale.setChecked(true);
        }
        if(sharedPref.getbarcode()){
            barcode.setChecked(true);
        }
        if(sharedPref.getqty()){
            qty.setChecked(true);
        }
        if(sharedPref.getshare()){
            image.setChecked(true);
        }
        if(sharedPref.getbrand()){
            brand.setChecked(true);
        }
        if(sharedPref.getnew()){
            newp.setChecked(true);
        }
        if(sharedPref.getvizhe()){
            vizhe.setChecked(true);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                updateNavCounter(nav_view);
                initializeSizesExpandableSelector();
                requestAction(1);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
    /**
     * Back does not simply pop the stack: it finishes this screen and opens MainActivity
     * explicitly, just like the up arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
        MainActivity.navigate(getInstance());
    }


    /**
     * Redraws the rows so they reflect cart changes made on other screens, and refreshes the cart
     * badge. onResume also runs right after onCreate, when mAdapter already exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
        // updateNavCounter reads only the cart size from the database and ignores its
        // NavigationView argument.
        updateNavCounter(nav_view);
    }

    /**
     * Appends one page of products and stops the pull spinner. A page with zero products, whatever
     * its page number, replaces the list with the no-item view.
     */
    private void displayApiResult(final List<Product> products) {
        mAdapter.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) {
            showNoItemView(true);
        }
    }
    /**
     * Add-to-cart dialog priced by the retail price. It opens at one pack when is_pack is "1" and
     * at one item otherwise, and the first total is price times that count. For example, pack "6"
     * at price 1500 opens at 6 items showing " 9,000 " followed by the currency. The "%1$,.0f"
     * format with Locale.US groups thousands with commas and drops decimals.
     */
    private void dialogProductAction(Product model, int pos) {
        _price_product = model.price * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txt_title = (TextView) dialog.findViewById(R.id.title);
        TextView txt_unit = (TextView) dialog.findViewById(R.id.unit);
        txt_title.setText(model.name);
        txt_unit.setText("(" + model.unit + ")");

        final EditText et_quantity = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);
        if(model.is_pack.equals("1")){
            // number_of_item is a field shared by all four quantity dialogs, so each dialog resets
            // it when it opens. The plus, minus and save buttons then read whatever value the
            // latest dialog left.
            number_of_item = Integer.valueOf(model.pack);
        }else{
            number_of_item = 1;
        }

        et_quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ImageView img_dec = (ImageView) dialog.findViewById(R.id.img_decrease);
        img_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus steps down by one pack and never goes below a single pack, for example 12
                // to 6 with pack 6, after which 6 stays. Without packs it steps by one down to 1.
                // Each step recomputes the total as model.price times the new count.
                if(model.is_pack.equals("1")){
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }else{
                    if (number_of_item > 1) {
                        number_of_item--;
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product =  model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }

            }
        });

        ImageView img_inc = (ImageView) dialog.findViewById(R.id.img_increase);
        img_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    // The step up is allowed only while the count after it stays within model.qty;
                    // otherwise the purchase-limit toast is shown instead.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency );
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Without packs the count may rise one at a time up to model.qty. For example,
                    // with qty 3, a press at 3 shows the purchase-limit toast and leaves the count
                    // unchanged.
                    if (number_of_item < model.qty) {
                        number_of_item ++;
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        final Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved Cart records the chosen count, all four prices from the product, the
                // current time, the stock qty, the unit and the barcode. A save error is only
                // logged, and the dialog closes either way.
                Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount,model.hamprice_discount,model.hamprice, System.currentTimeMillis(),model.qty,model.unit,model.barcode);
                try {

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

        // In the add dialog the remove button only closes the dialog; nothing is written to the
        // cart.
        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both extra buttons open the same product details screen with the flag false.
        Button nazarat = (Button) dialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);
            }
        });
        Button sameproduct = (Button) dialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);

            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Same add dialog as dialogProductAction, but the opening total and every plus or minus step
     * use model.hamprice. For example, pack "4" at hamprice 2000 opens at 4 items showing 8,000.
     */
    private void dialogProductActionh(Product model, int pos) {

        _price_product = model.hamprice * (model.is_pack.equals("1") ? Integer.valueOf(model.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txt_title = (TextView) dialog.findViewById(R.id.title);
        TextView txt_unit = (TextView) dialog.findViewById(R.id.unit);
        txt_title.setText(model.name);
        txt_unit.setText("(" + model.unit + ")");

        final EditText et_quantity = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);
        if(model.is_pack.equals("1")){
            number_of_item = Integer.valueOf(model.pack);
        }else{
            number_of_item = 1;
        }
        et_quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ImageView img_dec = (ImageView) dialog.findViewById(R.id.img_decrease);
        img_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }else{
                    if (number_of_item > 1) {
                        number_of_item--;
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product =  model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView img_inc = (ImageView) dialog.findViewById(R.id.img_increase);
        img_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency );
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item ++;
                        et_quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        final Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Cart written here is built from the same fields as in the retail dialog;
                // only the totals shown while choosing differ.
                Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount,model.hamprice_discount,model.hamprice, System.currentTimeMillis(),model.qty,model.unit,model.barcode);
                try {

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

        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button nazarat = (Button) dialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);

            }
        });
        Button sameproduct = (Button) dialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);

            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
    /**
     * Edit dialog for a product already in the cart. It opens at the stored amount, and the first
     * total uses cart.price_item times that amount.
     */
    private void dialogownproduct(Product model,int pos, Cart cart) {

        _price_product = cart.price_item * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog owndialog = new Dialog(this);
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(owndialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txt_title = (TextView) owndialog.findViewById(R.id.title);
        TextView txt_unit = (TextView) owndialog.findViewById(R.id.unit);
        txt_title.setText(model.name);
        txt_unit.setText("(" + model.unit + ")");

        final EditText quantity = (EditText) owndialog.findViewById(R.id.quantity);
        quantity.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        // Plus and minus start from the stored amount. For example, amount 12 with pack 6 steps
        // down to 6, or up to 18 when qty allows it.
        number_of_item = cart.amount;
        quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);
        Button bt_edit = (Button) owndialog.findViewById(R.id.bt_save);
        bt_edit.setText("ویرایش تعداد محصول");
        Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول از سبد");

        ImageView img_dec = (ImageView) owndialog.findViewById(R.id.img_decrease);
        img_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        // After any step the total is recomputed from the product's current
                        // model.price, not from the cart's stored price_item.
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }else{
                    if (number_of_item > 1) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product =  model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView img_inc = (ImageView) owndialog.findViewById(R.id.img_increase);
        img_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency );
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item ++;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // The edit deletes the current row for model.id and then saves a new Cart with the new
        // count and a fresh timestamp. If saveCart throws after the delete, the error is only
        // logged and the dialog still closes.
        bt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount,model.hamprice_discount,model.hamprice, System.currentTimeMillis(),model.qty,model.unit,model.barcode);
                try {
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

        // Removal calls deleteActiveCart outside any try block, then refreshes the rows, the badge
        // and flag_cart before closing.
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

        Button nazarat = (Button) owndialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);
            }
        });
        Button sameproduct = (Button) owndialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);
            }
        });

        owndialog.show();
        owndialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Like dialogownproduct, but the opening total uses cart.naghdiprice and the plus and minus
     * buttons recompute it from model.hamprice.
     */
    private void dialogownproducth(Product model,int pos, Cart cart) {

        _price_product = cart.naghdiprice * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);

        final Dialog owndialog = new Dialog(this);
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(owndialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txt_title = (TextView) owndialog.findViewById(R.id.title);
        TextView txt_unit = (TextView) owndialog.findViewById(R.id.unit);
        txt_title.setText(model.name);
        txt_unit.setText("(" + model.unit + ")");

        final EditText quantity = (EditText) owndialog.findViewById(R.id.quantity);
        quantity.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);
        number_of_item = cart.amount;
        quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);
        Button bt_edit = (Button) owndialog.findViewById(R.id.bt_save);
        bt_edit.setText("ویرایش تعداد محصول");
        Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول از سبد");

        ImageView img_dec = (ImageView) owndialog.findViewById(R.id.img_decrease);
        img_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        // Unlike the opening total, which uses cart.naghdiprice, each step here
                        // uses model.hamprice times the new count.
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }else{
                    if (number_of_item > 1) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product =  model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency);
                    }
                }
            }
        });

        ImageView img_inc = (ImageView) owndialog.findViewById(R.id.img_increase);
        img_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")){
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " +_price_product_string + " " + info.currency );
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (number_of_item < model.qty) {
                        number_of_item ++;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }else {
                        Toast.makeText(ActivityBrand.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        bt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited row stores the same product fields as the other dialogs, including
                // both retail and hamkar prices.
                final Cart cart = new Cart(model.id, model.name, model.image, number_of_item, model.price, model.price_discount,model.hamprice_discount,model.hamprice, System.currentTimeMillis(),model.qty,model.unit,model.barcode);
                try {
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

        Button nazarat = (Button) owndialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);
            }
        });
        Button sameproduct = (Button) owndialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProductDetails.navigate(ActivityBrand.getInstance(), model,false);
            }
        });

        owndialog.show();
        owndialog.getWindow().setAttributes(layoutParams);
    }


    /**
     * Working state of whichever quantity dialog is open. The dialog builders set these fields on
     * open, and their plus and minus listeners update them. _price_product_string is the
     * comma-grouped total shown next to the currency.
     */
    private  String _price_product_string = "";
    private  Double _price_product = 0.0;
    private  int number_of_item = 1;


    /**
     * Sets flag_cart to whether DatabaseHandler still holds a cart row for the given product id.
     */
    private void refreshCartButton(Long id) {
        flag_cart = (db.getCart(id) != null) ? true : false;

    }
    /**
     * Loads the brand's categories into the spinner. A success with a list builds the adapter with
     * a hint row. A success with a null list, a non-success status or a network failure hides the
     * spinner row. mycats takes the response's list, or null on failure.
     */
    private void requestListcategory(final Long id) {
        callbackCallsub = RestAdapter.createAPI().getcategorybrand(id);
        callbackCallsub.enqueue(new Callback<CallbackCatBrand>() {
            @Override
            public void onResponse(Call<CallbackCatBrand> call, Response<CallbackCatBrand> response) {
                CallbackCatBrand resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    if (resp.categories != null) {
                        spinerAdapterCategory = new SpinerAdapterCategory(ActivityBrand.this, android.R.layout.simple_spinner_item, resp.categories, "انتخاب کنید");
                        categoryspinner.setAdapter(spinerAdapterCategory);
                    } else {
                        spineer.setVisibility(View.GONE);
                    }
                    mycats = resp.categories;
                } else {

                    // Failure here only hides the category row; the product list is left as it is.
                    spineer.setVisibility(View.GONE);
                    mycats=null;
                }
            }

            @Override
            public void onFailure(Call<CallbackCatBrand> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                spineer.setVisibility(View.GONE);
                mycats=null;

            }
        });

    }

    /**
     * callbackCall is the latest product request, which reloads and onDestroy cancel.
     * requestHandler is created during construction on the main thread and delays product
     * requests. callbackCallsub is the category request.
     */
    private Call<CallbackProduct> callbackCall = null;
    private final Handler requestHandler = new Handler();
    private Call<CallbackCatBrand> callbackCallsub = null;
    /**
     * post_total is count_total from the last successful product response, which load-more
     * compares with the adapter's item count. failed_page is the page that last failed, which the
     * retry button requests again.
     */
    private int post_total = 0;
    private int failed_page = 0;

    /**
     * Sends brand id, the current filter and catid, the page number and
     * Constant.PRODUCT_PER_REQUEST. The values are read when the delayed runnable fires, not when
     * requestAction was called.
     */
    private void requestListProduct(final int page_no) {
        callbackCall = RestAdapter.createAPI().getbrandproduct(brand.id,filter,catid,page_no, Constant.PRODUCT_PER_REQUEST);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // Only a body whose status is "success" updates post_total and appends its
                // products. A null body or any other status goes to the failure view.
                if (resp != null && resp.status.equals("success")) {
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.d("ONFAIL :", "onFailure()", t);
                // Calls cancelled by a reload or by onDestroy are skipped here, so only real
                // network failures show the failed view.
                if (!call.isCanceled()) onFailRequest(page_no);
            }

        });
    }

    /**
     * Stores the page for retry, ends both loading indicators and shows a message: the no-product
     * text when NetworkCheck reports a connection, the no-internet text otherwise.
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
     * Hides the failed and empty views, then shows the pull spinner for page 1 or the adapter's
     * loading state for later pages, and schedules the request one second later on requestHandler.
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
        requestHandler.postDelayed(new Runnable() {
            public void run() {
                requestListProduct(page_no);
            }
        }, 1000);
    }

    /**
     * Cancels the product call if it has been enqueued, so its callbacks take the cancelled path
     * and skip the failure UI.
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
     * Sets the message and switches between the list and the failed layout. The retry button is
     * rebound on every call to request failed_page again. For example, if page 3 failed, retry
     * reloads page 3 and appends it.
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
            public void onClick(View v) {
                requestAction(failed_page);
            }
        });
    }

    /**
     * Switches between the list and the empty-result layout. requestAction hides it before each
     * load, and displayApiResult shows it for an empty page.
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
     * Shows the number of active cart rows on the badge and replays the shake animation whenever
     * the count is above zero. reset and clearAnimation let the animation restart even if it is
     * still running. A count of zero hides the badge.
     */
    private void updateNavCounter(NavigationView nav_view) {
        int _count = db.getActiveCartSize();
        if(_count>0){
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(_count));
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        }else {
            counter.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding takes effect at once. Showing is posted to the layout's message queue, so
     * setRefreshing(true) runs after the view has been laid out, including the first call from
     * onCreate.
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
