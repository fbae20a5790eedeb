/*
 * Shows one category's products in a paged grid and lets the user add them to, or edit them in,
 * the local cart. navigate packs one of four category objects and a level into an Intent. onCreate
 * reads them, initComponent builds an empty product adapter with its listeners,
 * displayCategoryData fills the spinners for levels 1 and 2, and requestAction schedules page 1.
 * requestListProduct sends the level's id with the brandid, group and filter fields, so every sort
 * or tag change cancels the running call, clears the list, reruns initComponent and asks for page
 * 1 again. The quantity dialogs share the number_of_item and _price_product fields.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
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
import ir.eldevel.rasoulitrading.adapter.AdapterFcategory;
import ir.eldevel.rasoulitrading.adapter.AdapterLastcategory;
import ir.eldevel.rasoulitrading.adapter.AdapterProduct;
import ir.eldevel.rasoulitrading.adapter.AdapterSubcategory;
import ir.eldevel.rasoulitrading.adapter.SpinerAdapterBrand;
import ir.eldevel.rasoulitrading.adapter.SpinerAdapterTags;
import ir.eldevel.rasoulitrading.adapter.SpinnAdaptersubcat;
import ir.eldevel.rasoulitrading.adapter.SpinnerAdapterFcat;
import ir.eldevel.rasoulitrading.adapter.SpinnerAdapterLastcat;
import ir.eldevel.rasoulitrading.connection.API;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackFcategory;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackGeneral;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackLastCategory;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbacksubcategory;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Brand;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Category;
import ir.eldevel.rasoulitrading.model.Fcat;
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Lastcat;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.model.Subcat;
import ir.eldevel.rasoulitrading.model.Tags;
import ir.eldevel.rasoulitrading.utils.IntentShareHelper;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;
import ir.eldevel.rasoulitrading.utils.Tools;
import ir.eldevel.rasoulitrading.utils.UtilityFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Which of the four category objects is used is decided everywhere by level: 1 reads category, 2
 * subcategory, 3 lastcategory and 4 fcat, for the toolbar title, the log entry, the spinner
 * request and the id sent with each product request.
 */
public class ActivityCategoryDetails extends AppCompatActivity {
    /**
     * Extra keys written by navigate and read back in onCreate; both sides must use the same
     * constant, or the object read in onCreate comes back null.
     */
    private static final String CAT_OBJ = "key.Category_obj";
    private static final String SUB_OBJ = "key.SUB_OBJ";
    private static final String LAST_OBJ = "key.Last_OBJ";
    private static final String FCAT_OBJ = "key.Fcat_OBJ";
    /**
     * navigate stores the level as an int extra; onCreate reads it through getSerializableExtra
     * and casts it to int, which unboxes the Integer.
     */
    private static final String LEVEL = "key.LEVEL";




    /**
     * Its layout manager and adapter are replaced on every initComponent call, so each reload
     * starts from an empty grid.
     */
    private RecyclerView recyclerViewproduct;
    /**
     * Replaced by a new, empty AdapterProduct each time initComponent runs, and all item, share,
     * out-of-stock, image and load-more listeners are attached again to the new instance.
     */
    private AdapterProduct mAdapter;


    /**
     * Holds the user id, the ishamkar flag that picks the pricing dialogs, the display option
     * flags and a growing log string that initComponent and the item listener append to.
     */
    private SharedPref sharedPref;


    private Toolbar toolbar;
    /**
     * Set in onCreate and onResume; getInstance returns the screen last shown, which listeners and
     * the static share helper use as their Context.
     */
    static ActivityCategoryDetails activitydetail;
    private View parent_view;
    private Button fab,cat;

    private boolean flag_cart = false;
    private boolean refresh = false;
    /**
     * Loaded again on each initComponent call; updateNavCounter resets and restarts it on the cart
     * counter whenever the cart is not empty.
     */
    private Animation shake;
    /**
     * Local store read for cart rows (getCart, getActiveCartSize) and written by the quantity
     * dialogs and the gallery button.
     */
    private DatabaseHandler db;

    /**
     * Containers of the category spinner (spineer) and the tag spinner (spineer2); levels 3 and 4
     * hide both, and failed spinner requests hide them too.
     */
    private RelativeLayout spineer, spineer2;
    private SwipeRefreshLayout swipe_refresh;

    /**
     * Only the object that matches level is expected to be set; navigate calls from this class
     * pass null for the other three.
     */
    private Category category;
    private Subcat subcategory;
    private Lastcat lastcategory;
    private Fcat fcat;

    /**
     * Read once in onCreate; its currency string is appended to every price total the quantity
     * dialogs show.
     */
    private Info info;

    private NavigationView nav_view;
    private ActionBar actionBar;

    private static final String TAG = "TAG_";
    /**
     * The running product-page request; each reload cancels it before starting page 1, and its
     * callbacks skip the failure view when the call was canceled.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Created on the thread that builds the activity, so the delayed product requests it runs are
     * posted to the main thread.
     */
    private final Handler requestHandler = new Handler();
    private TextView cattitle,counter;
    /**
     * Holds the latest availability-notice request from the out-of-stock dialog.
     */
    private Call<CallbackGeneral> generalCall;
    private Spinner categoryspinner,tagspiner;


    private SpinnAdaptersubcat spinnAdaptersubcat;
    /**
     * Each of these spinner-data calls keeps only its latest request; requestListfcat and
     * requestbrand both write callbackCallfcat.
     */
    private Call<Callbacksubcategory> callbackCallsub = null;
    private AdapterSubcategory adapterSubcategory;

    private SpinnerAdapterLastcat spinnerAdapterLastcat;
    private Call<CallbackLastCategory> callbackCalllast = null;
    private AdapterLastcategory adapterLastcategory;

    private SpinnerAdapterFcat spinnerAdapterFcat;
    private Call<CallbackFcategory> callbackCallfcat = null;
    private AdapterFcategory adapterFcategory;

    private SpinerAdapterBrand spinerbrand;
    private SpinerAdapterTags spinertags;


    /**
     * Set once from the Intent in onCreate and never changed, so every later reload uses the same
     * level.
     */
    private int level;

    private long market_id  ;

    // Number_of_items is number of each product that consumer wants to add to cart
    private int number_of_item = 1;
    // price is the price of the product according to the number_of_item
    private Double _price_product = 0.0;
    // price is the price of the product according to the number_of_item
    private String _price_product_string = "";

    // post_total is number of all post of category from server
    private int post_total = 0;
    // page to retry after a failed request
    private int failed_page = 0;

    /**
     * Recomputed from the level's object in requestListProduct before each product request; it
     * stays -1 only if level is outside 1 to 4.
     */
    Long sendid = -1L;
    /**
     * Id of the tag chosen in the tag spinner, sent with each product request; the tag listener
     * compares against it to ignore the tag already in force.
     */
    Long brandid = -1L;

    /**
     * Tag name sent with each product request; "0" is sent when no tag has been chosen or when the
     * listener sees the all-groups label.
     */
    String group="0";
    /**
     * Sort key set by the sort selector: "0", "new", "arzan" or "avalible", sent unchanged with
     * every product request.
     */
    String filter="0";

    /**
     * Starts a new instance of this screen. For example, the level-1 spinner calls
     * navigate(activity, null, subcat, null, null, 2), so the new screen reads subcategory, titles
     * itself with subcat_name and loads that subcategory's last-level list.
     */
    public static void navigate(Activity activity, Category category,Subcat subcat,Lastcat lastcat,Fcat fcat,int level) {
        Intent i = new Intent(activity, ActivityCategoryDetails.class);
        i.putExtra(CAT_OBJ, category);
        i.putExtra(SUB_OBJ, subcat);
        i.putExtra(LAST_OBJ, lastcat);
        i.putExtra(FCAT_OBJ, fcat);
        i.putExtra(LEVEL, level);
        activity.startActivity(i);
    }

    /**
     * Wraps the base context with ViewPumpContextWrapper so the library's view inflation
     * interceptors apply to every view this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the instance stored by the last onCreate or onResume, or null if no instance of this
     * screen has been created yet in the process.
     */
    public static ActivityCategoryDetails getInstance() {
        return activitydetail;
    }

    /**
     * The order matters: the layout must be set before findViewById, the extras, db and sharedPref
     * must exist before initComponent reads level and writes the log, and counter and shake must
     * exist before updateNavCounter runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh = true;
        setContentView(R.layout.activity_category_details_new);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Sets the layout direction of the resources' configuration from the Persian locale, which
        // is right-to-left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        // Stored before initComponent, because listeners it attaches call getInstance.
        activitydetail = this;
        parent_view = findViewById(android.R.id.content);
        category = (Category) getIntent().getSerializableExtra(CAT_OBJ);
        lastcategory=(Lastcat) getIntent().getSerializableExtra(LAST_OBJ);
        subcategory=(Subcat) getIntent().getSerializableExtra(SUB_OBJ);
        fcat=(Fcat) getIntent().getSerializableExtra(FCAT_OBJ);

        // The cast unboxes the Integer, so an Intent without this extra throws a
        // NullPointerException here; navigate always supplies it.
        level=(int) getIntent().getSerializableExtra(LEVEL);
       db = new DatabaseHandler(this);
        sharedPref= new SharedPref(this);
                // Info is read here before initComponent so the currency is ready when a quantity
                // dialog opens.
                info = sharedPref.getInfoData();
        initComponent();
        initToolbar();

        initializeSizesExpandableSelector();
        displayCategoryData();
        updateNavCounter(nav_view);
        // Schedules page 1 with the default filter "0", brandid -1 and group "0".
        requestAction(1);



    }

    /**
     * Sets up the sort selector; picking an option reloads the product list with that filter.
     */
    private void initializeSizesExpandableSelector() {
        // Item 0 is the heading; items 1 to 4 are the sort options, mapped in the switch below to
        // the filter strings "0", "new", "arzan" and "avalible".
        ExpandableSelector sizesExpandableSelector = findViewById(R.id.es_sizes);
        List<ExpandableItem> items = new ArrayList();
        items.add(new ExpandableItem("مرتب سازی "));

        items.add(new ExpandableItem("پیش فرض "));
        items.add(new ExpandableItem("جدید ترین"));
        items.add(new ExpandableItem("ارزان ترین"));
        items.add(new ExpandableItem("موجودی"));
        sizesExpandableSelector.showExpandableItems(items);
        // Each option case follows the same steps: copy the picked label into slot 0, set filter,
        // cancel the running product call, clear and rebuild the adapter, then request page 1.
        // Clicking the heading (index 0) only collapses the selector.
        sizesExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override public void onExpandableItemClickListener(int index, View view) {
                switch (index){
                    case 1:
                        // Copies the chosen label into position 0, so the collapsed selector shows
                        // the active sort instead of the heading.
                        swipeFirstItem(1, sizesExpandableSelector.getExpandableItem(1));
                        filter="0";
                        // The cancel stops the old page from landing in the new list; its
                        // onFailure then sees isCanceled and shows no error.
                        if (callbackCall!=null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        // Rebuilds the adapter and all listeners, which also appends another "*c"
                        // entry to the SharedPref log.
                        initComponent();
                        requestAction(1);
                        break;
                    case 2:
                        swipeFirstItem(1, sizesExpandableSelector.getExpandableItem(2));
                        filter="new";
                        if (callbackCall!=null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;
                    case 3:
                        swipeFirstItem(1, sizesExpandableSelector.getExpandableItem(3));
                        filter="arzan";
                        if (callbackCall!=null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;
                    case 4:
                        swipeFirstItem(1, sizesExpandableSelector.getExpandableItem(4));
                        filter="avalible";
                        if (callbackCall!=null && callbackCall.isExecuted()) {
                            callbackCall.cancel();
                        }
                        mAdapter.resetListData();
                        initComponent();
                        requestAction(1);
                        break;
                }
               // Runs for every index, including 0, so the list always closes after a click.
               sizesExpandableSelector.collapse();
            }

            // Only position 0 is updated; the index argument is not used.
            private void swipeFirstItem(int index, ExpandableItem chosenItem) {
                sizesExpandableSelector.updateExpandableItem(0, chosenItem);

            }




        });
    }

    /**
     * Called on start and again on every reload from the sort selector, the tag spinner, the swipe
     * refresh and the settings dialog. Each call looks up the views again, builds a new empty
     * adapter, attaches every listener again and appends one log entry for the current level.
     */
    private void initComponent() {
        swipe_refresh = findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        categoryspinner=findViewById(R.id.spinner);
        tagspiner=findViewById(R.id.spinner2);
        spineer = findViewById(R.id.spineer);
        spineer2=findViewById(R.id.spineer2);
        recyclerViewproduct = findViewById(R.id.product_rcl);
        // Column count comes from Tools.getGridSpanCount for this context.
        recyclerViewproduct.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerViewproduct.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterProduct(this, recyclerViewproduct, new ArrayList<Product>(),0);
        recyclerViewproduct.setAdapter(mAdapter);




        // Only the level-1 spinner request gives this spinner an adapter; at other levels its
        // container is hidden.
        tagspiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Tags tag=spinertags.getItem(i);
                // The spinner also reports its opening selection (the hint, id -1): the tag in
                // force again starts no second load of page 1.
                if (tag.id.equals(brandid)) return;
               // Example: choosing a tag with id 7 named "Shoes" sets brandid 7 and group "Shoes";
               // picking it again returns at the check above without a reload.
               brandid=tag.id;
               group=tag.name;
               if (group.equals("همه گروه ها")){
                   group="0";
               }
                // Same reload sequence as a sort change: cancel, clear, rebuild, request page 1.
                if (callbackCall!=null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                mAdapter.resetListData();
                initComponent();
                requestAction(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each branch appends one entry to the SharedPref log in the form "*c-level-id-millis";
        // for example level 1 with cat_id 15 appends "*c-1-15-" followed by the current time in
        // milliseconds. The string grows with every call.
        if (level == 1) {
            sharedPref.setlog(sharedPref.getlog()+"*c-"+level+"-"+category.cat_id+"-"  + System.currentTimeMillis());

            // Picking a subcategory opens a new level-2 screen for it; an item whose subcat_id is
            // 0 opens nothing, so the spinner's first selection when its adapter is set does not
            // navigate.
            categoryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Subcat mysubcat=spinnAdaptersubcat.getItem(i);
                    if (!mysubcat.subcat_id.equals(0L)){
                        // getInstance is used as the starting Activity; it points at the screen
                        // last created or resumed.
                        navigate(ActivityCategoryDetails.getInstance(), null, mysubcat,null,null,2);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });



        } else if (level == 2) {
            sharedPref.setlog(sharedPref.getlog()+"*c-"+level+"-"+subcategory.subcat_id+"-"  + System.currentTimeMillis());

            // Same as level 1 one step down: a last-level category with a non-zero id opens a
            // level-3 screen.
            categoryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Lastcat mylastcat=spinnerAdapterLastcat.getItem(i);
                    if (!mylastcat.lastcat_id.equals(0L)){
                        navigate(ActivityCategoryDetails.getInstance(), null, null,mylastcat,null,3);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });



        }
        else if (level == 3) {
            sharedPref.setlog(sharedPref.getlog()+"*c-"+level+"-"+lastcategory.lastcat_id+"-"  + System.currentTimeMillis());

            spineer.setVisibility(View.GONE);
            spineer2.setVisibility(View.GONE);
        }
        else if (level == 4) {
            sharedPref.setlog(sharedPref.getlog()+"*c-"+level+"-"+fcat.fcat_id+"-"  + System.currentTimeMillis());

            spineer.setVisibility(View.GONE);
            spineer2.setVisibility(View.GONE);
        }






        // out-of-stock product clicked: offer an availability notice
        mAdapter.setOnItemClickListener(new AdapterProduct.Onoutofstock() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                final Dialog dialog = new Dialog(ActivityCategoryDetails.this);
                // hide title
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_awareme);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The window's current attributes are copied, widened to full width, and applied
                // after dialog.show() below.
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                Button saveButton = (Button) dialog.findViewById(R.id.bt_save);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String sending;
                            // The third argument to awareme is "1" for ishamkar users and "0" for
                            // everyone else.
                            if (sharedPref.ishamkar()==true) {
                                sending = "1";
                            }else sending = "0";

                            API api = RestAdapter.createAPI();
                            // Sends the user id and the product id as a string.
                            generalCall = api.awareme(sharedPref.getuserid(),String.valueOf(obj.id),sending);
                            generalCall.enqueue(new Callback<CallbackGeneral>() {
                                @Override
                                public void onResponse(Call<CallbackGeneral> call, Response<CallbackGeneral> response) {
                                    dialog.dismiss();
                                    CallbackGeneral resp = response.body();
                                    // A null body or a status other than "success" calls the
                                    // no-argument onFailRequest, which only hides the category
                                    // spinner container.
                                    if (resp == null) {
                                        onFailRequest();
                                    } else if (resp.status.equals("success")) {
                                        Toast.makeText(ActivityCategoryDetails.this, "درخواست شما برای اطلاع رسانی از موجودی محصول ثبت گردید", Toast.LENGTH_SHORT).show();
                                    } else {
                                        onFailRequest();
                                    }
                                }

                                @Override
                                public void onFailure(Call<CallbackGeneral> call, Throwable t) {
                                    Log.e("onFailure", "" + t.getMessage());
                                    dialog.dismiss();
                                    // A canceled call skips onFailRequest; the dialog is dismissed
                                    // in either case.
                                    if (!call.isCanceled()) {
                                        onFailRequest();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                        // The dialog closes as soon as the request is queued, without waiting for
                        // the reply; the callbacks only show the toast or hide the spinner.
                        dialog.dismiss();
                    }
                });
                Button removeButton = (Button) dialog.findViewById(R.id.bt_remove);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(lp);


            }
        });

        // Runs on a product's share action: opens a full-screen preview of its image with buttons
        // to close, share, save to the local gallery or open the gallery screen.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onshareclicklistener() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                final Dialog nagDialog = new Dialog(ActivityCategoryDetails.getInstance(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the back key does not close the preview; only the close
                // button dismisses it.
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.image_popup);
                Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
                Button btnshare = (Button)nagDialog.findViewById(R.id.btnIvShare);
                ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);
                // Loads the product's image from the URL built by Constant.getURLimgProduct into
                // the preview.
                Tools.displayImageOriginal(ActivityCategoryDetails.getInstance(), ivPreview, Constant.getURLimgProduct(obj.image));
                Button sanad=(Button)nagDialog.findViewById(R.id.seegalley) ;

                sanad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the gallery screen on top of the preview; the preview stays open
                        // behind it.
                        Intent intent=new Intent(getApplicationContext(),ActivityGallery.class);
                        startActivity(intent);

                    }
                });
                Button btnIvgallery = nagDialog.findViewById(R.id.btnIvgallery);
                btnIvgallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The gallery entry keeps barcode, hamprice, hamprice_discount and image;
                        // a failure in saveGallery is logged and no toast is shown.
                        Gallery gallery=new Gallery(
                                obj.barcode,
                                obj.hamprice,
                                obj.hamprice_discount,
                                obj.image
                        );
                        try {
                            db.saveGallery(gallery);
                            Toast.makeText(ActivityCategoryDetails.this,"این محصول به لیست گالری اضافه شد",  Toast.LENGTH_SHORT).show();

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
                btnshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // UtilityFile builds a Uri from the preview ImageView, which
                        // IntentShareHelper shares with the product name as text.
                        Uri bmpUri = UtilityFile.getLocalBitmapUri(getApplicationContext(),ivPreview);
                        IntentShareHelper.shareOnWhatsapp(ActivityCategoryDetails.getInstance(),  obj.name, bmpUri);
                    }
                });
                nagDialog.show();
            }
        });

        //on item list clicked
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Product obj, int pos) {
                // A product with no name shows a please-wait toast and opens no dialog.
                if(obj.name == null || obj.name.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-null cart row for obj.id means the product is already in the cart.
                final Cart cart = db.getCart(obj.id);
                if(cart == null) {
                    if (sharedPref.ishamkar() == true) {
                        if (obj.vitrin.equals("1")) {
                            dialogProductActionh(obj, pos);
                        } else
                            Toast.makeText(ActivityCategoryDetails.this, "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();

                        // For ishamkar users a "*p-id-0-millis" entry is appended to the log on
                        // every tap, whether or not the dialog opened.
                        sharedPref.setlog(sharedPref.getlog()+"*p-"+obj.id+"-"+0  + "-" + System.currentTimeMillis());
                    } else {
                        if (obj.vitrin.equals("1")) {
                            dialogProductAction(obj, pos);
                        } else
                            Toast.makeText(ActivityCategoryDetails.this, "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();

                    }
                } else {
                    if (sharedPref.ishamkar() == true) {
                        if (obj.vitrin.equals("1")) {
                            dialogownproducth(obj, pos, cart);
                        } else
                            Toast.makeText(ActivityCategoryDetails.this, "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();

                        sharedPref.setlog(sharedPref.getlog()+"*p-"+obj.id+"-"+0 + "-" + System.currentTimeMillis());
                    } else {
                        if (obj.vitrin.equals("1")) {
                            dialogownproduct(obj, pos, cart);
                        } else
                            Toast.makeText(ActivityCategoryDetails.this, "فروش این محصول متوقف شده است", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                // Tapping the image opens the product details screen with false as the third
                // argument.
                ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(), obj, false);

            }
        });



        fab = findViewById(R.id.basket);
        cat = findViewById(R.id.categoryitem);
        counter=findViewById(R.id.text_count);
        // Starts hidden; updateNavCounter shows it again when the cart has rows.
        counter.setVisibility(View.GONE);
        // Asks for the next page only while post_total is above the adapter's item count and
        // current_page is not 0. For example, with post_total 45 and 20 items after page 1,
        // current_page 1 requests page 2; with all 45 loaded, setLoaded ends the loading state
        // instead.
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

        // on swipe list
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (callbackCall!=null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }

                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                updateNavCounter(nav_view);
                initializeSizesExpandableSelector();
                requestAction(1);
            }
        });

        // The basket button opens the cart screen; the category button opens MainActivity and
        // finishes this screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(i);
            }
        });
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });



    }


    /**
     * Writes the bitmap as JPEG at quality 50 into a new MediaStore image row named "filename",
     * then offers it through an ACTION_SEND chooser.
     */
    public void shareImage(Bitmap bitmap) {


        Uri images;
        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        // From Android Q the external images collection is addressed by the
        // VOLUME_EXTERNAL_PRIMARY volume name; older versions use EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "filename");
        Uri uri = contentResolver.insert(images, contentValues);

        // try-with-resources closes the file descriptor; an IOException is logged and the share
        // intent is still sent with the same uri.
        try (ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(uri, "w", null)) {
            FileDescriptor fd = pdf.getFileDescriptor();
            OutputStream out = new FileOutputStream(fd);
            BufferedOutputStream buffer = new BufferedOutputStream(out);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, buffer);
            buffer.flush();
            buffer.close();
        } catch (IOException e) {
            Log.e(TAG, "Error saving bitmap", e);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "some text here");
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the given uri as data.
     */
    private static void scanFile(Context context, Uri imageUri) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(imageUri);
        context.sendBroadcast(scanIntent);
    }


    /**
     * Shares a file through FileProvider. The authority is the package name plus ".provider", and
     * getUriForFile throws if no provider with that authority is declared. The intent is sent as
     * image/png.
     */
    private static void shareToInstant(String body, File file, View view) {
        {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                            view.getContext(),
                            ActivityCategoryDetails.getInstance().getPackageName() + ".provider",
                            file
                    )
            );
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            try {
                // The chooser is started from the view's context; if no activity can handle it,
                // ActivityNotFoundException is caught and a toast is shown.
                view.getContext().startActivity(Intent.createChooser(shareIntent, "Share it Via"));

            }

            catch (ActivityNotFoundException e) {

                Toast.makeText(view.getContext(),"خطا در اشتراک تصویر",
                        Toast.LENGTH_SHORT).show();

            }


        }
    }


    /**
     * The app bar color is fixed to #0692bc. Level 1 loads subcategories and tags, level 2 loads
     * last-level categories; levels 3 and 4 load no spinner data.
     */
    private void displayCategoryData() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setBackgroundColor(Color.parseColor("#0692bc"));
        if (level == 1) {
            requestListsubcat(category.cat_id);
        } else if (level == 2) {
            requestListlastcat(subcategory.subcat_id);
        }
    }

    /**
     * On success the tag spinner is shown when tagsList is present and the subcategory spinner
     * gets an adapter when subcat is present. Both adapters get the same hint string. brands and
     * tags are kept in mybrands and mytags; any failure hides both containers and sets both lists
     * to null.
     */
    private void requestListsubcat(Long cat_id) {
        API api=RestAdapter.createAPI();
        callbackCallsub=api.getsubcat(cat_id);
        callbackCallsub.enqueue(new Callback<Callbacksubcategory>() {
            @Override
            public void onResponse(Call<Callbacksubcategory> call, Response<Callbacksubcategory> response) {
                Callbacksubcategory respons=response.body();
                if (respons != null && respons.status.equals("success")) {
                    if (respons.tagsList!=null){
                            spineer2.setVisibility(View.VISIBLE);
                            spinertags=new SpinerAdapterTags(ActivityCategoryDetails.this,
                                android.R.layout.simple_spinner_item, respons.tagsList,"انتخاب کنید");
                        // Setting the adapter selects the first item, which reaches the tag
                        // listener; the brandid check there keeps it from starting a second load.
                        tagspiner.setAdapter(spinertags);
                    }else
                        spineer2.setVisibility(View.GONE);

                    if (respons.subcat!=null){
                        spinnAdaptersubcat=new SpinnAdaptersubcat(ActivityCategoryDetails.this,
                                android.R.layout.simple_spinner_item, respons.subcat,"انتخاب کنید");
                        // The first selection reaches the level-1 listener, which opens nothing
                        // for an item with subcat_id 0.
                        categoryspinner.setAdapter(spinnAdaptersubcat);
                    }else spineer.setVisibility(View.GONE);

                    mybrands=respons.brands ;
                    mytags=respons.tagsList;


                } else {
                    onFailRequest();
                    spineer2.setVisibility(View.GONE);
                    spineer.setVisibility(View.GONE);
                    mybrands=null;
                    mytags=null;
                }
            }

            @Override
            public void onFailure(Call<Callbacksubcategory> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // A canceled call skips onFailRequest, but the containers are hidden and the lists
                // cleared in both cases.
                if (!call.isCanceled()) onFailRequest();
                spineer2.setVisibility(View.GONE);
                spineer.setVisibility(View.GONE);
                mybrands=null;
                mytags=null;
            }
        });
    }

    /**
     * Level 2 has no tag spinner: on success the tag container is always hidden and mybrands and
     * mytags are set to null, while the category spinner gets the last-level list if present.
     */
    private void requestListlastcat(Long cat_id) {
        API api=RestAdapter.createAPI();
        callbackCalllast=api.getlastcat(cat_id);
        callbackCalllast.enqueue(new Callback<CallbackLastCategory>() {
            @Override
            public void onResponse(Call<CallbackLastCategory> call, Response<CallbackLastCategory> response) {
                CallbackLastCategory respons=response.body();
                if (respons != null && respons.status.equals("success")) {
                    if (respons.lastcat!=null){
                        spinnerAdapterLastcat=new SpinnerAdapterLastcat(ActivityCategoryDetails.this,
                                android.R.layout.simple_spinner_item, respons.lastcat,"انتخاب کنید");
                        categoryspinner.setAdapter(spinnerAdapterLastcat);
                    }else spineer.setVisibility(View.GONE);
                    spineer2.setVisibility(View.GONE);
                    mybrands=null;
                    mytags=null;

                } else {
                    onFailRequest();
                    spineer2.setVisibility(View.GONE);
                    spineer.setVisibility(View.GONE);
                    mybrands=null;
                    mytags=null;
                }
            }

            @Override
            public void onFailure(Call<CallbackLastCategory> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) onFailRequest();
                spineer2.setVisibility(View.GONE);
                spineer.setVisibility(View.GONE);
                mybrands=null;
                mytags=null;
            }
        });
    }

    /**
     * Same pattern for the fcat list: a non-null fcats fills the category spinner and the tag
     * container is hidden. A null body or a status other than "success" only calls onFailRequest,
     * leaving the lists as they were.
     */
    private void requestListfcat(Long cat_id) {
        API api=RestAdapter.createAPI();
        callbackCallfcat=api.getfcat(cat_id);
        callbackCallfcat.enqueue(new Callback<CallbackFcategory>() {
            @Override
            public void onResponse(Call<CallbackFcategory> call, Response<CallbackFcategory> response) {
                CallbackFcategory respons=response.body();
                if (respons == null) {
                    onFailRequest();
                } else if (respons.status.equals("success")) {
                    if (respons.fcats!=null){
                        spinnerAdapterFcat=new SpinnerAdapterFcat(ActivityCategoryDetails.this,
                                android.R.layout.simple_spinner_item, respons.fcats,"انتخاب کنید");
                        categoryspinner.setAdapter(spinnerAdapterFcat);
                    }else spineer.setVisibility(View.GONE);
                    spineer2.setVisibility(View.GONE);
                    mybrands=null;
                    mytags=null;

                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackFcategory> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    /**
     * Requests finalbrand for the id into the shared callbackCallfcat field; a success only hides
     * the tag container, and every outcome sets mybrands and mytags to null.
     */
    private void requestbrand(Long cat_id) {
        API api=RestAdapter.createAPI();
        callbackCallfcat=api.finalbrand(cat_id);
        callbackCallfcat.enqueue(new Callback<CallbackFcategory>() {
            @Override
            public void onResponse(Call<CallbackFcategory> call, Response<CallbackFcategory> response) {
                CallbackFcategory respons=response.body();
                if (respons != null && respons.status.equals("success")) {
                    spineer2.setVisibility(View.GONE);
                    mybrands=null;
                    mytags=null;

                } else {
                    onFailRequest();
                    mybrands=null;
                    mytags=null;
                }
            }

            @Override
            public void onFailure(Call<CallbackFcategory> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) onFailRequest();
                mybrands=null;
                mytags=null;
            }
        });
    }

    /**
     * The up arrow is enabled, and the title comes from the name field of the object that matches
     * level.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        if (level == 2) {
            actionBar.setTitle(subcategory.subcat_name);
        } else if (level == 3) {
            actionBar.setTitle(lastcategory.lastcat_name);
        } else if (level == 4) {
            actionBar.setTitle(fcat.fcat_name);
        }
        else if (level == 1) {
            actionBar.setTitle(category.cat_name);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);

        return true;
    }

    /**
     * The home item finishes this screen and opens MainActivity; search, cart and settings each
     * open their screen or dialog. The method then returns the superclass result for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            // getInstance is read after finish(), so it still points at the instance last created
            // or resumed.
            MainActivity.navigate(getInstance());
        }
        else if (id == R.id.action_search) {
            ActivitySearch.navigate(this);
        }
        else if (id == R.id.action_cart) {
            Intent i = new Intent(this, ActivityShoppingCart.class);
            startActivity(i);
        } else if (id == R.id.action_setting) {
           dialogsetting();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each itemClicked method casts its view to CheckBox, so any other view type throws
     * ClassCastException. It writes the box's checked state straight to the matching SharedPref
     * flag.
     */
    public void itemClickedcheck(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setchek(true);
        }else sharedPref.setchek(false);
            }

    public void itemClickedsale(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setsale(true);
        }else sharedPref.setsale(false);
    }

    public void itemClickedqty(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setqty(true);
        }else sharedPref.setqty(false);
    }

    public void itemClickedbarcode(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setbarcode(true);
        }else sharedPref.setbarcode(false);
    }

    public void itemClickedshare(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setshare(true);
        }else sharedPref.setshare(false);
    }

    public void itemClickedbrand(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setbrand(true);
        }else sharedPref.setbrand(false);
    }

    public void itemClickednew(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setnew(true);
        }else sharedPref.setnew(false);
    }

    public void itemClickedvizhe(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setvizhe(true);
        }else sharedPref.setvizhe(false);
    }

    public void itemClickednext(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setnext(true);
        }else sharedPref.setnext(false);
    }

public void itemClickednaghd(View view){
        if (((CheckBox)view).isChecked()){
            sharedPref.setnaghd(true);
        }else sharedPref.setnaghd(false);
    }



    /**
     * Shows the stored display options as checkboxes and, on save, reloads the screen from page 1.
     */
    public void dialogsetting() {
            final Dialog dialog = new Dialog(this);
            // Requests FEATURE_RIGHT_ICON before setContentView, as window features must be
            // requested before content is set.
            dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
            dialog.setContentView(R.layout.dialog_setting);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            Button save=(Button)dialog.findViewById(R.id.save);
        CheckBox chcheck=(CheckBox) dialog.findViewById(R.id.chcheck);
        CheckBox chnaghd=(CheckBox) dialog.findViewById(R.id.chnaghd);
        CheckBox chsale=(CheckBox) dialog.findViewById(R.id.chsale);
        CheckBox chbarcode=(CheckBox) dialog.findViewById(R.id.chbarcode);
        CheckBox chqty=(CheckBox) dialog.findViewById(R.id.chqty);
        CheckBox chimage=(CheckBox) dialog.findViewById(R.id.chimage);
        CheckBox chbrand=(CheckBox) dialog.findViewById(R.id.chbrand);
        CheckBox chnew=(CheckBox) dialog.findViewById(R.id.chnew);
        CheckBox chnext=(CheckBox) dialog.findViewById(R.id.chnext);
        CheckBox chvizhe=(CheckBox) dialog.findViewById(R.id.chvizhe);

        // Only true flags check a box; a false flag leaves the box as the layout defines it.
        // chimage shows the getshare flag.
        if (sharedPref.getcheck())
            chcheck.setChecked(true);
        if (sharedPref.getsale())
            chsale.setChecked(true);
        if (sharedPref.getbarcode())
            chbarcode.setChecked(true);
        if (sharedPref.getqty())
            chqty.setChecked(true);
        if (sharedPref.getshare())
            chimage.setChecked(true);
        if (sharedPref.getbrand())
            chbrand.setChecked(true);
        if (sharedPref.getnew())
            chnew.setChecked(true);
        if (sharedPref.getvizhe())
            chvizhe.setChecked(true);
        if (sharedPref.getnext())
            chnext.setChecked(true);
        if (sharedPref.getnaghd())
            chnaghd.setChecked(true);
        // Save does not read the checkboxes. It repeats the swipe-refresh sequence without
        // cancelling the running product call, and requestAction's removeCallbacksAndMessages
        // drops any request not yet sent.
        save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.resetListData();
                    initComponent();
                    displayCategoryData();
                    updateNavCounter(nav_view);
                    initializeSizesExpandableSelector();
                    requestAction(1);


                    dialog.dismiss();
                }
            }
            );

            dialog.show();
            dialog.getWindow().setAttributes(lp);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs also when coming back from a deeper screen started with navigate, so activitydetail
     * points at this screen again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activitydetail = this;
        // Redraws the rows, which can change when the cart was edited on another screen.
        mAdapter.notifyDataSetChanged();
        // Resetting to position 0 lets the user pick the same subcategory again, since a Spinner
        // does not report a reselection of the current item. If the tag spinner was on another
        // item, the change reaches its listener, which then takes the first item's id and reloads
        // page 1.
        categoryspinner.setSelection(0);
        tagspiner.setSelection(0);
        updateNavCounter(nav_view);
    }



    /**
     * insertData appends the page to the rows already shown. An empty page shows the no-item view
     * whichever page it is.
     */
    private void displayApiResult(List<Product> products) {
        mAdapter.notifyDataSetChanged();
        mAdapter.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) showNoItemView(true);
    }

    /**
     * flag_cart is true when a cart row exists for item_id.
     */
    private void refreshCartButton(Long item_id) {
        final Cart cart = db.getCart(item_id);
        flag_cart = cart != null;
    }

    /**
     * Sends page number, Constant.PRODUCT_PER_REQUEST, the level's id, level, brandid, group and
     * filter. On success count_total goes to post_total, which the load-more check compares with
     * the item count, and the products are appended.
     */
    private void requestListProduct(final int page_no) {

        API api = RestAdapter.createAPI();
        // Example: at level 2 with subcat_id 31, sendid becomes 31; a level outside 1 to 4 leaves
        // sendid as it was.
        if (level==1)
            sendid=category.cat_id;
            else if (level==2)
                sendid=subcategory.subcat_id;
                else if (level==3)
                    sendid=lastcategory.lastcat_id;
            else if (level==4)
                sendid=fcat.fcat_id;

        callbackCall = api.getListProduct(page_no,Constant.PRODUCT_PER_REQUEST,sendid,level,brandid,group,filter);
        callbackCall .enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                if (resp == null) {
                    onFailRequest(page_no);
                } else if (resp.status.equals("success")) {
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.d("ONFAIL :", "onFailure()", t);
                // Canceled calls, from a reload or onDestroy, show no failure view.
                if (!call.isCanceled()) onFailRequest(page_no);
            }
        });
    }

    /**
     * Failure handler for the spinner and availability requests: it only hides the category
     * spinner container.
     */
    private void onFailRequest() {
        spineer.setVisibility(View.GONE);
    }

    /**
     * Failure handler for product pages. It keeps the page for the retry button, ends the loading
     * state and shows a message: noproduct while a network is connected, no_internet_text
     * otherwise.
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
     * Clears the failure and no-item views, shows the pull-to-refresh spinner for page 1 or the
     * adapter's loading state for later pages, then sends the request after 1000 ms.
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
        // requestHandler is bound to the main thread's looper, so the request is made from the UI
        // thread.
        requestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestListProduct(page_no);
            }
        }, 1000L);
    }

    /**
     * Only the product call is canceled here; its onFailure then sees isCanceled and shows no
     * failure view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeProgress(false);
        if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
    }

    /**
     * Sets the message and switches between the list and the failure layout. The retry button, set
     * again on each call, requests failed_page: if page 3 failed, retry runs requestAction(3).
     */
    private void showFailedView(boolean show, String message) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            recyclerViewproduct.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerViewproduct.setVisibility(View.VISIBLE);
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
     * Shows either the empty-result layout or the product list, never both.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_no_item);

        if (show) {
            recyclerViewproduct.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerViewproduct.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the number of active cart rows. For a count above 0 it shows the count and restarts
     * the shake animation from the beginning through reset and clearAnimation; 0 hides the
     * counter.
     */
    private void updateNavCounter(NavigationView navigationView) {
        int count = db.getActiveCartSize();
        if (count > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(count));
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding is immediate; showing is posted to the layout's queue so it runs after any pending
     * layout of the refresh view.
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

    /**
     * Add dialog priced with price. A pack product starts at one pack and steps by the pack size,
     * any other starts at 1 and steps by 1. Increases stop at qty. Each step writes number_of_item
     * and _price_product, which every dialog shares and resets on opening.
     */
    private void dialogProductAction(Product p,int pos) {
        final Product model = p;
        // Example: price 12,000 with is_pack "1" and pack "6" gives 72,000, shown as "72,000"
        // because the US-locale format groups thousands with commas and drops decimals. pack is
        // parsed with Integer.valueOf and must be a whole number.
        _price_product = p.price * (p.is_pack.equals("1") ? Integer.valueOf(p.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(this);

        // hide title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ((TextView) dialog.findViewById(R.id.title)).setText(p.name);
        ((TextView) dialog.findViewById(R.id.unit)).setText("("+p.unit+")");
        final EditText quantity = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);

        if(p.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(p.pack);
        } else {
            number_of_item = 1;
        }

        quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")) {
                    // A pack count never goes below one pack: with pack 6, a count of 6 stays at
                    // 6.
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }

                } else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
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
                if(model.is_pack.equals("1")) {
                    // Increase is allowed only while the count after it stays within qty. For
                    // example, pack 6 with qty 20 goes 6, 12, 18, then shows the limit toast.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A single-unit count stops at qty: with qty 5 the count goes up to 5 and the
                    // next press shows the limit toast.
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });

        Button saveButton = (Button) dialog.findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart row takes the chosen count, all four price fields of the product, the
                // current time, qty, unit and barcode.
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



                // A failure in saveCart is logged; the dialog closes in either case.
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
        Button removeButton = (Button) dialog.findViewById(R.id.bt_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Both nazarat and sameproduct open the product details screen for this product.
        Button nazarat = (Button) dialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });

        Button sameproduct = (Button) dialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);

            }
        });






        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same dialog as dialogProductAction, but the shown totals use hamprice. The saved cart row
     * holds the same fields in both dialogs.
     */
    private void dialogProductActionh(Product p, int pos) {
        final Product model = p;
        // Example: hamprice 10,000 with pack "4" opens at 40,000.
        _price_product = p.hamprice * (p.is_pack.equals("1") ? Integer.valueOf(p.pack) : 1);
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog dialog = new Dialog(this);
        // hide title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ((TextView) dialog.findViewById(R.id.title)).setText(p.name);
        ((TextView) dialog.findViewById(R.id.unit)).setText("("+p.unit+")");
        final EditText quantity = (EditText) dialog.findViewById(R.id.quantity);
        final TextView price_total = (TextView) dialog.findViewById(R.id.price_total);

        if(p.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(p.pack);
        } else {
            number_of_item = 1;
        }

        quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -=Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                }else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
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
                    // Pack steps stop once the next pack would pass qty: pack 4 with qty 10 goes
                    // 4, 8, then shows the limit toast.
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        Button saveButton = (Button) dialog.findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart row is built exactly as in dialogProductAction; only the total shown in
                // the dialog differs.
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
        Button removeButton = (Button) dialog.findViewById(R.id.bt_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Button nazarat = (Button) dialog.findViewById(R.id.nazarat);
        nazarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });

        Button sameproduct = (Button) dialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Edit dialog for a product already in the cart, for regular users. It opens with the cart
     * amount and a total of cart.price_item × amount; the plus and minus steps then use
     * model.price × count.
     */
    private void dialogownproduct(Product p,int pos,Cart cart) {
        final Product model = p;
        // For example, price_item 10,000 and amount 3 open with a total of 30,000.
        _price_product = cart.price_item * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(this);
        // hide title
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ((TextView) owndialog.findViewById(R.id.title)).setText(p.name);
        ((TextView) owndialog.findViewById(R.id.unit)).setText("("+p.unit+")");
        final EditText quantity = (EditText) owndialog.findViewById(R.id.quantity);
        quantity.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);

        // The count starts from the stored amount, so later steps start from it. A pack product
        // whose amount is not a multiple of the pack keeps that remainder.
        number_of_item = cart.amount;
        quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        Button saveButton = (Button) owndialog.findViewById(R.id.bt_save);
        saveButton.setText("ویرایش تعداد محصول");
        Button removeButton = (Button) owndialog.findViewById(R.id.bt_remove);
        removeButton.setText("حذف محصول از سبد");

        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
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
                if(model.is_pack.equals("1")) {
                    if (number_of_item + Integer.valueOf(model.pack) <= model.qty) {
                        number_of_item += Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.price * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Saving replaces the cart row: the old row for model.id is deleted, then a new one is
        // saved with the current count and time.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Removing deletes the row, then updates the rows and the cart counter before closing.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
               ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });

        Button sameproduct = (Button) owndialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });


        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }
    /**
     * Edit dialog for a product already in the cart, for ishamkar users. It opens with
     * cart.naghdiprice × amount, for example 9,000 × 4 = 36,000, while the plus and minus steps
     * use model.hamprice × count.
     */
    private void dialogownproducth(Product p,int pos,Cart cart) {
        final Product model = p;
        _price_product = cart.naghdiprice * cart.amount;
        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
        final Dialog owndialog = new Dialog(this);
        // hide title
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ((TextView) owndialog.findViewById(R.id.title)).setText(p.name);
        ((TextView) owndialog.findViewById(R.id.unit)).setText("("+p.unit+")");
        final EditText quantity = (EditText) owndialog.findViewById(R.id.quantity);
        quantity.setText(String.valueOf(cart.amount));
        final TextView price_total = (TextView) owndialog.findViewById(R.id.price_total);

        number_of_item = cart.amount;
        quantity.setText(String.valueOf(number_of_item));
        price_total.setText(" " + _price_product_string + " " + info.currency);

        Button saveButton = (Button) owndialog.findViewById(R.id.bt_save);
        saveButton.setText("ویرایش تعداد محصول");
        Button removeButton = (Button) owndialog.findViewById(R.id.bt_remove);
        removeButton.setText("حذف محصول از سبد");

        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.is_pack.equals("1")) {
                    if (number_of_item > Integer.valueOf(model.pack)) {
                        number_of_item -= Integer.valueOf(model.pack);
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    }
                } else {
                    if (number_of_item > 1) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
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
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    if (number_of_item < model.qty) {
                        number_of_item++;
                        quantity.setText(String.valueOf(number_of_item));
                        _price_product = model.hamprice * number_of_item;
                        _price_product_string = String.format(Locale.US, "%1$,.0f", _price_product);
                        price_total.setText(" " + _price_product_string + " " + info.currency);
                    } else {
                        Toast.makeText(ActivityCategoryDetails.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // As in dialogownproduct, saving deletes the row for model.id and saves a new one with the
        // current count.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
               ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });

        Button sameproduct = (Button) owndialog.findViewById(R.id.sameproduct);
        sameproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.navigate(ActivityCategoryDetails.getInstance(),model,false);
            }
        });


        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }
    /**
     * Filled from the level-1 spinner response; set to null after the other spinner responses and
     * after failures, and an empty list until the first response.
     */
    public List<Brand> mybrands= new ArrayList<>();
    public List<Tags> mytags= new ArrayList<>();

}
