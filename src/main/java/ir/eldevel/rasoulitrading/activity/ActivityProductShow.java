/*
 * Shows one product, starting from a Products object passed in the launching Intent, and keeps it
 * in step with the server and the local DatabaseHandler. onCreate reads the product, wires the
 * views, then calls requestAction, which fetches comments at once and full product details a
 * second later. A successful details response replaces the product field and calls
 * displayPostData, which fills in the title, the HTML description, prices for the user's role,
 * stock, images and the cart button. The cart buttons read and write the product's cart row
 * through db. The gallery section lists the database's active gallery rows and adds or removes the
 * current product by barcode. onResume rereads cart and gallery state so changes made on other
 * screens appear on return.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterGallery;
import ir.eldevel.rasoulitrading.adapter.AdapterProductImage;
import ir.eldevel.rasoulitrading.adapter.Adapter_comment;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackGeneral;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProductDetails_beta;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackcomment;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackcommentinsert;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.fragment.FragmentSimilarProducts;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.ProductImage;
import ir.eldevel.rasoulitrading.model.Products;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityProductShow extends AppCompatActivity {

    /**
     * Intent extra key for the product object; navigateBase writes it and onCreate reads it back.
     */
    private static final String EXTRA_OBJECT_OBJ = "key.EXTRA_OBJECT_OBJ";
    /**
     * Intent extra key for the fromNotif flag that navigateBase stores with the product.
     */
    private static final String EXTRA_FROM_NOTIF = "key.EXTRA_FROM_NOTIF";

    // activity transition
    public static void navigate(Activity activity, Products obj, Boolean fromNotif) {
        // obj must not be null, because its title is read for logging before the intent is built.
        Log.e("TAG", "after: "+obj.title );
        Intent i = navigateBase(activity, obj, fromNotif);
        activity.startActivity(i);
    }

    // activity transition
    public static Intent navigateBase(Context context, Products obj, Boolean fromNotif) {
        // Builds the launch intent without starting it, so callers that only hold a Context can
        // start the screen themselves.
        Log.e("AFTER PARAN", "navigateBase: "+obj );

        Intent i = new Intent(context, ActivityProductShow.class);
        // The cast means Products must implement Parcelable; otherwise a ClassCastException is
        // thrown here.
        i.putExtra(EXTRA_OBJECT_OBJ, (Parcelable) obj);
        i.putExtra(EXTRA_FROM_NOTIF, fromNotif);
        return i;
    }
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that same instance,
     * so it can be null.
     */
    static ActivityProductShow activityProductShow;

    /**
     * Returns null before any screen has been created or after the current one is destroyed.
     */
    public static ActivityProductShow getInstance() {
        return activityProductShow;
    }

    private SwipeRefreshLayout swipe_refresh;
    private Button commentbtn;
    private RecyclerView recyclerViewComment;
    private Adapter_comment adaptercomment;
    /**
     * Copied once from the intent product in onCreate, so it keeps the original id after product
     * is replaced by the server copy; used for the comments request and the notify-me request.
     */
    private String product_id;
    /**
     * Starts as the intent object and is replaced by resp.product when the details request
     * succeeds; every cart, gallery and display method reads it.
     */
    private Products product;
    /**
     * Loaded from SharedPref in onCreate; its currency is appended to every price string.
     */
    private Info info;
    /**
     * This list object is handed to AdapterGallery and is refilled in place by
     * refreshGallerySection rather than being replaced.
     */
    private List<Gallery> galleryItems=new ArrayList<>();
    private Double _price_product = 0.00;
    private String _price_product_string = "";
    private int number_of_item = 1;
    /**
     * Set by refreshCartButton to whether the database holds a cart row for this product id.
     */
    private boolean flag_cart = false;
    /**
     * Each Retrofit call field holds the most recently queued request of its kind; a new request
     * overwrites the old reference.
     */
    private Call<Callbackcomment> callbackcommentCall = null;
    private Call<Callbackcommentinsert> callbackcomment;
    private Call<CallbackProductDetails_beta> callbackCall = null;
    private LinearLayout lnGallery;
    private FrameLayout frameGalleryContent;
    private LinearLayout lytGalleryEmpty;
    private LinearLayout lytGalleryItems;
    private RecyclerView rvGalleryItems;
    private AdapterGallery galleryAdapter;
    private android.widget.TextView tvGalleryCount;
    private MaterialButton btnAddToGallery;
    private MaterialButton btnAddMoreGallery;
    private MaterialButton btnOpenGallery;

    /**
     * Stays null until displayPostData finds the view, which is why onPause and onResume check it
     * first.
     */
    private WebView webview = null;
    private SharedPref sharedPref;
    /**
     * Two price layouts; displayPostData shows exactly one of them depending on
     * sharedPref.ishamkar().
     */
    private LinearLayout normal, hamkar;
    private TextView statusBadge;
    private ImageButton btnSearch;
    private android.widget.TextView tvTitle;
    private android.widget.ImageButton btnBack, btnRemoveCart;
    private Call<CallbackGeneral> generalCall;

    private DatabaseHandler db;

    private Toolbar toolbar;

    private ImageButton btn_cart;

    private FrameLayout frameCart;
    private android.widget.TextView badgeCartCount;
    
    // Modern UI Components
    private MaterialButton btnAddCart;
    private CardView layoutQuantityControl;
    private android.widget.ImageButton btnDecrease, btnIncrease;
    private android.widget.TextView tvQuantity;
    private int currentQuantity = 1;








    /**
     * Wraps the base context with ViewPump so inflation in this screen passes through ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show);
        // On API 30 and above WindowCompat lets content draw behind the system bars; older
        // versions get the same layout through the legacy stable and fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // product passed in by the calling activity
        product = (Products) getIntent().getSerializableExtra(EXTRA_OBJECT_OBJ);
        // The extra must be present: product.id is read next, and a missing product causes a
        // NullPointerException.
        Log.e("GET PARAN", "onCreate: "+product );

        product_id = product.id;

        // db and sharedPref are created before the init methods because setupHeader and
        // setupGallerySection query db straight away.
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        info = sharedPref.getInfoData();

        // getInstance returns the most recently created screen while it is open. This is set
        // before the views are initialised.
        activityProductShow = this;
        // initComponent must run before requestAction, since the request path toggles the swipe
        // layout and cart buttons it looks up.
        initComponent();
        setupHeader();
        initFragment();
        setupGallerySection();



        requestAction();
    }

    /**
     * Every gallery view is null-checked, so a layout without the gallery section still loads.
     */
    private void setupGallerySection() {
        lnGallery = findViewById(R.id.ln_gallery);
        frameGalleryContent = findViewById(R.id.frame_gallery_content);
        lytGalleryEmpty = findViewById(R.id.lyt_gallery_empty);
        lytGalleryItems = findViewById(R.id.lyt_gallery_items);
        rvGalleryItems = findViewById(R.id.rv_gallery_items);
        tvGalleryCount = findViewById(R.id.tv_gallery_count);
        btnAddToGallery = findViewById(R.id.btn_add_to_gallery);
        btnAddMoreGallery = findViewById(R.id.btn_add_more_gallery);
        btnOpenGallery = findViewById(R.id.btn_open_gallery);

        if (rvGalleryItems != null) {
            rvGalleryItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvGalleryItems.setHasFixedSize(true);
            // The adapter gets the shared galleryItems list, so refreshGallerySection's in-place
            // refill is what the adapter shows.
            galleryAdapter = new AdapterGallery(this, true, galleryItems);
            rvGalleryItems.setAdapter(galleryAdapter);
            // Clicking a gallery item deletes the database rows with that barcode, then reloads
            // the section from the database.
            galleryAdapter.setOnItemClickListener((v, gallery) -> {
                db.deleteRowByBarcode(gallery.barcode);
                refreshGallerySection();
                Toast.makeText(this, "از گالری حذف شد", Toast.LENGTH_SHORT).show();
            });
        }

        if (btnAddToGallery != null) {
            btnAddToGallery.setOnClickListener(v -> addCurrentProductToGallery());
        }
        if (btnAddMoreGallery != null) {
            btnAddMoreGallery.setOnClickListener(v -> addCurrentProductToGallery());
        }
        if (btnOpenGallery != null) {
            btnOpenGallery.setOnClickListener(v -> startActivity(new Intent(this, ActivityGallery.class)));
        }

        // Initial fill; onResume repeats it so additions from the gallery screen show on return.
        refreshGallerySection();
    }

    /**
     * The barcode is the gallery key, so a product without one cannot be added.
     */
    private void addCurrentProductToGallery() {
        if (product == null || product.barcode == null || product.barcode.isEmpty()) {
            Toast.makeText(this, "امکان افزودن این محصول وجود ندارد", Toast.LENGTH_SHORT).show();
            return;
        }

        // This local list shadows the field; it is only used for the duplicate check, which
        // compares barcodes against the active gallery rows.
        List<Gallery> galleryItems = db.getActiveGalleryList();
        for (Gallery item : galleryItems) {
            if (item.barcode.equals(product.barcode)) {
                Toast.makeText(this, "این محصول قبلاً در گالری هست", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The gallery row stores the hamprice and hamprice_discount values, each defaulting to 0.0
        // when null, plus the image.
        Gallery gallery = new Gallery(
                product.barcode,
                product.hamprice != null ? product.hamprice.doubleValue() : 0.0,
                product.hamprice_discount != null ? product.hamprice_discount.doubleValue() : 0.0,
                product.image
        );

        // Any exception from saveGallery becomes an error toast, and the section is refreshed only
        // after a successful save.
        try {
            db.saveGallery(gallery);
            Toast.makeText(this, "به گالری اضافه شد ✅", Toast.LENGTH_SHORT).show();
            refreshGallerySection();
        } catch (Exception e) {
            android.util.Log.e("Gallery", "Error: " + e.getMessage());
            Toast.makeText(this, "خطا در افزودن به گالری", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads from the database each time instead of tracking changes, so it also reflects edits
     * made on other screens.
     */
    private void refreshGallerySection() {
        galleryItems.clear();
        galleryItems.addAll(db.getActiveGalleryList());

        // With no rows it shows the empty layout, sets the count label to zero and returns without
        // calling setItems.
        if (galleryItems.isEmpty()) {
            if (lytGalleryEmpty != null) lytGalleryEmpty.setVisibility(View.VISIBLE);
            if (lytGalleryItems != null) lytGalleryItems.setVisibility(View.GONE);
            if (tvGalleryCount != null) tvGalleryCount.setText("0 عکس");
            return;
        }

        if (lytGalleryEmpty != null) lytGalleryEmpty.setVisibility(View.GONE);
        if (lytGalleryItems != null) lytGalleryItems.setVisibility(View.VISIBLE);
        // The label is the row count plus a fixed suffix, for example 3 rows give "3 عکس".
        if (tvGalleryCount != null) tvGalleryCount.setText(galleryItems.size() + " عکس");
        if (galleryAdapter != null) galleryAdapter.setItems(galleryItems);
    }

    /**
     * The similar-products fragment is built from the intent product's categoryId, id and brandId,
     * once in onCreate; later detail responses do not rebuild it.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (product != null) {
            fragmentTransaction.replace(R.id.frame_content_sameproduct, FragmentSimilarProducts.newInstance(product.categoryId, product.id, product.brandId));
            // The commit happens only when product is non-null; otherwise the transaction is left
            // uncommitted and nothing is added.
            fragmentTransaction.commit();
        }
    }
    
    /**
     * Header views are null-checked except btn_cart, which is used directly and so must exist in
     * the layout.
     */
    private void setupHeader() {
        // Initialize header components
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);
        btnSearch = findViewById(R.id.btn_search);
        frameCart = findViewById(R.id.frame_cart);
        badgeCartCount = findViewById(R.id.badge_cart_count);

        // Set up header text
        if (tvTitle != null) {
            tvTitle.setText("جزئیات محصول");
        }

        // Back button
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> onBackPressed());
        }

        // Search button
        if (btnSearch != null) {
            btnSearch.setOnClickListener(v -> {
                startActivity(new Intent(this, ActivitySearchAdvance.class));
            });
        }
        // btn_cart and frameCart both open the shopping cart screen.
        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), ActivityShoppingCart.class));
        });

        // Cart button
        if (frameCart != null) {
            frameCart.setOnClickListener(v -> {
                startActivity(new Intent(this, ActivityShoppingCart.class));
            });
        }
        
        // Draws the badge from the database as soon as the header is wired.
        updateCartBadge();
    }
    
    /**
     * Shows the active cart size from the database; for example 3 shows "3", and 0 or less hides
     * the badge.
     */
    private void updateCartBadge() {
        if (badgeCartCount == null) return;
        
        // Get cart count from database
        int cartCount = db.getActiveCartSize();
        if (cartCount > 0) {
            badgeCartCount.setVisibility(View.VISIBLE);
            badgeCartCount.setText(String.valueOf(cartCount));
        } else {
            badgeCartCount.setVisibility(View.GONE);
        }
    }
    
    private void performSearch(String query) {
        Toast.makeText(this, "جستجو برای: " + query, Toast.LENGTH_SHORT).show();
    }

    /**
     * A qty above zero gives a green in-stock badge, anything else a red out-of-stock one; the
     * badge becomes visible in both cases.
     */
    private void updateProductStatus(Products product) {
        if (statusBadge != null) {
            if (product.qty > 0) {
                // Product is in stock
                statusBadge.setText("موجود");
                statusBadge.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green_500)));
                statusBadge.setVisibility(View.VISIBLE);
            } else {
                // Product is out of stock
                statusBadge.setText("ناموجود");
                statusBadge.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_500)));
                statusBadge.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Looks up the price layouts, status badge, comments list and cart controls; each listener is
     * attached only when its view exists.
     */
    private void initComponent() {

        normal = findViewById(R.id.customerln);
        hamkar = findViewById(R.id.hamkarln);
        statusBadge = findViewById(R.id.status_badge);

        swipe_refresh = findViewById(R.id.swipe_refresh_layout);
        if (swipe_refresh != null) {
            // Pulling to refresh reruns the whole request sequence, comments and details together.
            swipe_refresh.setOnRefreshListener(() -> requestAction());
        }

        commentbtn = findViewById(R.id.commentbtn);
        if (commentbtn != null) {
            commentbtn.setOnClickListener(view1 -> dialogSendcomment());
        }

        recyclerViewComment = findViewById(R.id.recyclerViewComment);
        if (recyclerViewComment != null) {
            // A one-column grid lays comments out as a vertical list; nested scrolling is off so
            // the list scrolls with its parent.
            recyclerViewComment.setLayoutManager(new GridLayoutManager(this, 1));
            adaptercomment = new Adapter_comment(this, new ArrayList<>());
            recyclerViewComment.setAdapter(adaptercomment);
            recyclerViewComment.setNestedScrollingEnabled(false);
            // Hidden until a successful comments response arrives in requestComment.
            recyclerViewComment.setVisibility(View.GONE);
        }
        
        // Modern UI Components
        btnAddCart = findViewById(R.id.btn_add_cart);
        layoutQuantityControl = findViewById(R.id.layout_quantity_control);
        btnDecrease = findViewById(R.id.btn_decrease);
        btnIncrease = findViewById(R.id.btn_increase);
        btnRemoveCart = findViewById(R.id.btn_remove_cart);
        tvQuantity = findViewById(R.id.tv_quantity);
        
        // Set up cart button
        if (btnAddCart != null) {
            btnAddCart.setOnClickListener(v -> {
                addToCartFromProduct();
            });
        }
        
        // Set up quantity controls
        if (btnDecrease != null) {
            btnDecrease.setOnClickListener(v -> decreaseQuantity());
        }
        
        if (btnIncrease != null) {
            btnIncrease.setOnClickListener(v -> increaseQuantity());
        }
        
        if (btnRemoveCart != null) {
            btnRemoveCart.setOnClickListener(v -> removeFromCart());
        }
    }
    
    /**
     * Handles the main cart button, which doubles as the notify-me button when the product is out
     * of stock.
     */
    private void addToCartFromProduct() {
        // Check if product is in stock
        if (product == null || product.qty == null || product.qty <= 0) {
            // A null or non-positive qty opens the notify-me dialog instead of adding.
            dialogout();
            return;
        }
        
        // Check if already in cart
        Cart cartItem = db.getCart(Long.valueOf(product.id));
        // An existing row is not incremented here; the method only switches to the quantity
        // control showing the stored amount.
        if (cartItem != null) {
            // Already in cart, show quantity control
            showQuantityControl(cartItem.amount);
            return;
        }
        
        // Check pack limitation
        int amount = 1;
        // Pack products start at the pack size, for example pack "6" gives 6; an unparseable pack
        // falls back to 1.
        if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
            try {
                amount = Integer.parseInt(product.pack);
            } catch (Exception e) {
                amount = 1;
            }
        }
        
        // Check stock limit
        if (amount > product.qty) {
            // The first pack must fit in stock, for example pack 6 with qty 4 is refused with a
            // purchase-limit toast.
            Toast.makeText(this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Add to cart
        saveToCart(amount);
    }
    
    /**
     * Works only on an existing cart row and steps by the pack size or 1. Example: amount 6, pack
     * 6, qty 10 gives 12, which exceeds 10 and is refused.
     */
    private void increaseQuantity() {
        if (product == null) return;
        
        Cart cartItem = db.getCart(Long.valueOf(product.id));
        if (cartItem == null) return;
        
        int amountToIncrease = 1;
        if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
            try {
                amountToIncrease = Integer.parseInt(product.pack);
            } catch (Exception e) {
                amountToIncrease = 1;
            }
        }
        
        int newAmount = cartItem.amount + amountToIncrease;
        
        // Check stock limit
        if (newAmount > product.qty) {
            Toast.makeText(this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The database is updated before the label and badge, so both redraw from the stored
        // value.
        cartItem.amount = newAmount;
        db.updateCart(cartItem);
        
        if (tvQuantity != null) {
            tvQuantity.setText(String.valueOf(newAmount));
        }
        
        updateCartBadge();
    }
    
    /**
     * Steps down by the pack size or 1. Example: amount 6, pack 6 gives 0, which removes the row;
     * amount 7 gives 1, which is kept.
     */
    private void decreaseQuantity() {
        if (product == null) return;
        
        Cart cartItem = db.getCart(Long.valueOf(product.id));
        if (cartItem == null) return;
        
        int amountToDecrease = 1;
        if (product.is_pack != null && product.is_pack.equals("1") && product.pack != null) {
            try {
                amountToDecrease = Integer.parseInt(product.pack);
            } catch (Exception e) {
                amountToDecrease = 1;
            }
        }
        
        int newAmount = cartItem.amount - amountToDecrease;
        
        if (newAmount <= 0) {
            // Remove from cart
            removeFromCart();
        } else {
            cartItem.amount = newAmount;
            db.updateCart(cartItem);
            
            if (tvQuantity != null) {
                tvQuantity.setText(String.valueOf(newAmount));
            }
            
            updateCartBadge();
        }
    }
    
    /**
     * Deletes the product's cart row by id; refreshCartButton then swaps the quantity control back
     * to the add button.
     */
    private void removeFromCart() {
        if (product == null) return;
        
        db.deleteActiveCart(Long.valueOf(product.id));
        Toast.makeText(this, "از سبد خرید حذف شد", Toast.LENGTH_SHORT).show();
        
        refreshCartButton();
        updateCartBadge();
    }
    
    /**
     * Builds the cart row from the current product, using 0 for missing numbers and "" for missing
     * strings, and the current time in milliseconds as the timestamp.
     */
    private void saveToCart(int amount) {
        // Long.valueOf parses the product id string and throws NumberFormatException when it is
        // not numeric.
        Cart cart = new Cart(
            Long.valueOf(product.id),
            product.title,
            product.image != null ? product.image : "",
            amount,
            product.price != null ? product.price.doubleValue() : 0.0,
            product.price_discount != null ? product.price_discount.doubleValue() : 0.0,
            product.hamprice_discount != null ? product.hamprice_discount.doubleValue() : 0.0,
            product.hamprice != null ? product.hamprice.doubleValue() : 0.0,
            System.currentTimeMillis(),
            product.qty != null ? product.qty.longValue() : 0L,
            product.unit != null ? product.unit : "",
            product.barcode != null ? product.barcode : ""
        );
        
        db.saveCart(cart);
        Toast.makeText(this, "به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show();
        
        refreshCartButton();
        updateCartBadge();
    }
    
    /**
     * showQuantityControl and showAddButton are opposite states: one of the add button and the
     * quantity control is visible, the other gone.
     */
    private void showQuantityControl(int quantity) {
        if (btnAddCart != null) {
            btnAddCart.setVisibility(View.GONE);
        }
        if (layoutQuantityControl != null) {
            layoutQuantityControl.setVisibility(View.VISIBLE);
        }
        if (tvQuantity != null) {
            tvQuantity.setText(String.valueOf(quantity));
        }
    }
    
    private void showAddButton() {
        if (btnAddCart != null) {
            btnAddCart.setVisibility(View.VISIBLE);
        }
        if (layoutQuantityControl != null) {
            layoutQuantityControl.setVisibility(View.GONE);
        }
    }
    /**
     * Comment dialog; the full-width layout params are copied from the dialog window and applied
     * only after dialog.show().
     */
    private void dialogSendcomment() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_comment);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        EditText commenttxt = dialog.findViewById(R.id.commenttxt);
        EditText marketname = dialog.findViewById(R.id.marketname);

        commenttxt.setText("");
        marketname.setText("");
        // The dialog closes before sending, and the text is sent as typed, empty included, with
        // "1" as the role flag when sharedPref.ishamkar() is true and "0" otherwise.
        dialog.findViewById(R.id.bt_send).setOnClickListener(v -> {
            dialog.dismiss();
            String ishamkarstring = "0";
            if (sharedPref.ishamkar()) {
                ishamkarstring = "1";
            }
            sendcomment(commenttxt.getText().toString(), marketname.getText().toString(), ishamkarstring);
        });
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts the comment with the product id, stored user id and full name; the server's message is
     * shown either way, with a fixed text when the body is null. The comment list is not reloaded
     * afterwards.
     */
    public void sendcomment(String comment, String marketname, String ishamkarstring) {
        callbackcomment = RestAdapter.createAPI().savecomment(Long.valueOf(product.id), sharedPref.getuserid(), sharedPref.getloginfullname(), marketname, comment, ishamkarstring);
        callbackcomment.enqueue(new retrofit2.Callback<Callbackcommentinsert>() {
            @Override
            public void onResponse(Call<Callbackcommentinsert> call, retrofit2.Response<Callbackcommentinsert> response) {
                Callbackcommentinsert resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    Toast.makeText(ActivityProductShow.this, resp.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityProductShow.this, resp != null ? resp.message : "خطا در ثبت دیدگاه", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<Callbackcommentinsert> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) {
                    Toast.makeText(ActivityProductShow.this, "خطا در ثبت دیدگاه", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hides the failure view and starts the spinner, queues comments at once and product details
     * after 1000 ms on the main thread's Handler. Only the details success or onFailRequest stops
     * the spinner.
     */
    private void requestAction() {
        showFailedView(false, "");
        swipeProgress(true);

        new Handler().postDelayed(() -> {
            requestProductDetailsApi();
        }, 1000);
        requestComment();
    }

    /**
     * Uses product_id, the id from the intent. A non-success response is ignored silently; only a
     * transport failure that was not cancelled shows the failure view.
     */
    private void requestComment() {
        callbackcommentCall = RestAdapter.createAPI().getcomments(Long.valueOf(product_id));
        callbackcommentCall.enqueue(new Callback<Callbackcomment>() {
            @Override
            public void onResponse(Call<Callbackcomment> call, Response<Callbackcomment> response) {
                Callbackcomment resp = response.body();
                if (resp != null && resp.status.equals("success") && recyclerViewComment != null) {
                    recyclerViewComment.setVisibility(View.VISIBLE);
                    adaptercomment.setItems(resp.comentlist);
                    adaptercomment.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Call<Callbackcomment> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) {
                    onFailRequest();
                }
            }
        });
    }

    /**
     * Stops the spinner and picks the failure text from NetworkCheck: a generic failure when
     * connected, a no-internet message otherwise.
     */
    private void onFailRequest() {
        swipeProgress(false);
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.failed_text));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }
    }

    /**
     * On success the server's product replaces the field before displayPostData runs; a null body
     * or non-success status goes to onFailRequest, and cancelled calls are ignored.
     */
    private void requestProductDetailsApi() {
        callbackCall = RestAdapter.createAPI().getProductDetails_beta(product.id);
        callbackCall.enqueue(new Callback<CallbackProductDetails_beta>() {
            @Override
            public void onResponse(Call<CallbackProductDetails_beta> call, Response<CallbackProductDetails_beta> response) {
                CallbackProductDetails_beta resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    product = resp.product;
                    displayPostData();
                    swipeProgress(false);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackProductDetails_beta> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) {
                    onFailRequest();
                }
            }
        });
    }

    /**
     * Wraps the product HTML in a page with an asset font, right-to-left direction, justified text
     * and a fixed line height; the format call fills in the font file name and 25 for the line
     * height.
     */
    void initVebView(WebView wvDescription, String html) {
        String mimeType = "text/html";
        String encoding = "UTF-8";
        String fontface = "yekan.ttf";
        int fontsize = 25;

        String myHtmlString = "<html><head><style type=\"text/css\">@font-face{font-family: MyFont;src: url(\"file:///android_asset/fonts/%s\")}body {font-family: MyFont;font-size: medium;text-align: justify; line-height: %spx;}</style></head><body dir='rtl'>";
        myHtmlString = String.format(myHtmlString, fontface, fontsize);

        // Removes the text-align:, font-family:, line-height: and dir= markers from the product
        // HTML so the wrapper's styles are not overridden, and rewrites width= attributes to
        // insert 100%.
        html = html.replace("text-align:", "").replace("font-family:", "").replace("line-height:", "").replace("dir=", "").replace("width=", "width=\"100%;\"");
        myHtmlString += html + "</body></html>";
        String head = "<style>img{display: inline;height: auto;max-width: 100%;</style>";
        // The head style limits images to the view width, and the asset base URL is where relative
        // URLs in the HTML resolve.
        wvDescription.loadDataWithBaseURL("file:///android_asset/", head + myHtmlString, mimeType, encoding, null);

        // default font size and single-column layout
        final WebSettings webSettings = wvDescription.getSettings();
        // Default text size 16 and single-column layout, which reflows text to the view width.
        webSettings.setDefaultFontSize(16);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Called after each successful details response, so it must tolerate being run again on the
     * same views.
     */
    private void displayPostData() {
        TextView productTitle = findViewById(R.id.title);
        if (productTitle != null) {
            productTitle.setText(Html.fromHtml(product.title));
        }

        webview = findViewById(R.id.content);
        if (webview != null) {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setBuiltInZoomControls(true);
            webview.setBackgroundColor(Color.TRANSPARENT);
            webview.setWebChromeClient(new WebChromeClient());
            initVebView(webview, product.description);
            // Returning true for ACTION_MOVE consumes drags, so the WebView does not scroll
            // internally; other touch events still reach it.
            webview.setOnTouchListener((view, motionEvent) -> motionEvent.getAction() == MotionEvent.ACTION_MOVE);
        }

        TextView price = findViewById(R.id.price);
        TextView price_strike = findViewById(R.id.price_strike);

        TextView hamprice = findViewById(R.id.hamprice);
        TextView chekprice = findViewById(R.id.chekprice);

        // The role flag picks the layout. Prices use "%1$,.0f" with Locale.US, so 1250000.4 is
        // shown as "1,250,000", followed by the currency.
        if (sharedPref.ishamkar()) {
            // Handle visibility with null safety
            if (normal != null) normal.setVisibility(View.GONE);
            if (hamkar != null) hamkar.setVisibility(View.VISIBLE);

            // Handle hamprice with null safety
            if (hamprice != null) {
                // A nonzero hamprice_discount adds a second chekprice line; zero hides that line.
                if (product.hamprice_discount.doubleValue() != 0) {
                    hamprice.setText("نقدی : " + String.format(Locale.US, "%1$,.0f", product.hamprice) + " " + info.currency);
                    if (chekprice != null) {
                        chekprice.setText("چکی : " + String.format(Locale.US, "%1$,.0f", product.hamprice_discount) + " " + info.currency);
                    }
                } else {
                    hamprice.setText("نقدی : " + String.format(Locale.US, "%1$,.0f", product.hamprice) + " " + info.currency);
                    if (chekprice != null) {
                        chekprice.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            // Handle visibility with null safety
            if (hamkar != null) hamkar.setVisibility(View.GONE);
            if (normal != null) normal.setVisibility(View.VISIBLE);

            // Handle price with null safety
            if (price != null) {
                // A nonzero price_discount is shown struck through beside the price; zero hides
                // the struck line.
                if (product.price_discount.doubleValue() != 0) {
                    price.setText((String.format(Locale.US, "%1$,.0f", product.price) + " " + info.currency));
                    if (price_strike != null) {
                        price_strike.setText(String.format(Locale.US, "%1$,.0f", product.price_discount) + " " + info.currency);
                        price_strike.setPaintFlags(price_strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        price_strike.setVisibility(View.VISIBLE);
                    }
                } else {
                    price.setText((String.format(Locale.US, "%1$,.0f", product.price) + " " + info.currency));
                    if (price_strike != null) {
                        price_strike.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Handle status with null safety
        TextView status = findViewById(R.id.status);
        // In stock shows the quantity; otherwise the out-of-stock text, and the add button is
        // relabelled as notify-me with a red tint.
        if (status != null) {
            if (product.qty > 0) {
                status.setText("موجودی : " + product.qty);
            } else {
                status.setText(getString(R.string.out_of_stock));

                if (btnAddCart != null) {
                    btnAddCart.setText("در صورت موجود شدن به من اطلاع بده");
                    btnAddCart.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorred)));
                }

            }
        }

        // Display image slider
        displayImageSlider();
        
        // Update product status
        updateProductStatus(product);
        
        // This runs after the stock block above. When the product is out of stock and not in the
        // cart, the button keeps the notify-me text and opens the notify-me dialog.
        refreshCartButton();
        // Redraws the badge after the cart button is refreshed for the new product.
        updateCartBadge();
    }

    /**
     * The first page is always the main image; product_images is appended only when product.image
     * is non-null.
     */
    private void displayImageSlider() {
        LinearLayout layout_dots = findViewById(R.id.layout_dots);
        final ViewPager viewPager = findViewById(R.id.pager);

        if (viewPager == null) {
            return;
        }

        final AdapterProductImage slider = new AdapterProductImage(this, new ArrayList<>());
        List<ProductImage> worksList = new ArrayList<>();

        // Add main product image
        ProductImage p = new ProductImage();
        p.product_id = Long.valueOf(product.id);
        p.name = product.image;
        worksList.add(p);

        // Add additional images
        if (product.image != null) {
            worksList.addAll(product.product_images);
        }

        slider.setItems(worksList);
        viewPager.setAdapter(slider);
        viewPager.setCurrentItem(0);

        // Setup dots indicator
        if (layout_dots != null) {
            // The dot count comes from the adapter, so it matches the number of pages.
            addBottomDots(layout_dots, slider.getCount(), 0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (layout_dots != null) {
                    // Every page change rebuilds all the dots with the selected index highlighted.
                    addBottomDots(layout_dots, slider.getCount(), i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Clears the container and adds size 15x15 dots with 10 px margins, all in the soft colour;
     * for example size 3 and current 1 highlight the middle dot. Size 0 adds none and skips the
     * highlight.
     */
    private void addBottomDots(LinearLayout layoutDots, int size, int current) {
        ImageView[] dots = new ImageView[size];
        layoutDots.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(5 * 3, 5 * 3));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(ContextCompat.getColor(this, R.color.darkOverlaySoft));
            layoutDots.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[current].setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryLight));
        }
    }

    /**
     * When the failure or main layout is missing it only toasts the message, and only when show is
     * true.
     */
    private void showFailedView(boolean show, String message) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        View lyt_main_content = findViewById(R.id.lyt_main_content);
        TextView failed_message = findViewById(R.id.failed_message);
        Button failed_retry = findViewById(R.id.failed_retry);

        if (lyt_failed == null || lyt_main_content == null) {
            // If layout not found, just show toast
            if (show) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (failed_message != null) {
            failed_message.setText(message);
        }

        if (show) {
            lyt_main_content.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            lyt_main_content.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }

        if (failed_retry != null) {
            // The retry listener is attached again on every call and reruns the full request
            // sequence.
            failed_retry.setOnClickListener(view -> requestAction());
        }
    }

    /**
     * Turning off takes effect immediately; turning on is posted to the view's queue so it runs
     * after the view is laid out.
     */
    private void swipeProgress(final boolean show) {
        if (swipe_refresh == null) {
            return;
        }
        if (!show) {
            swipe_refresh.setRefreshing(show);
            return;
        }
        swipe_refresh.post(() -> swipe_refresh.setRefreshing(show));
    }

    /**
     * Back presses go through onBackAction, which calls the superclass directly and so avoids
     * recursing into this override.
     */
    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * Pausing and resuming the WebView keeps its timers and media in step with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }

        // Rereads cart and gallery rows so changes made on the cart or gallery screens show on
        // return; on first launch this runs before the details response arrives.
        refreshCartButton();
        updateCartBadge();
        refreshGallerySection();

    }

    /**
     * getInstance lets go of a closed screen, unless a newer one has taken its place.
     */
    @Override
    protected void onDestroy() {
        if (activityProductShow == this) activityProductShow = null;
        super.onDestroy();
    }

    private void onBackAction() {
        super.onBackPressed();
    }

    /**
     * Notify-me dialog: saving sends the stored user id, product_id and role flag to the awareme
     * endpoint.
     */
    private void dialogout() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_awareme);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.findViewById(R.id.bt_save).setOnClickListener(v -> {
            try {
                String ishamkarstring = "0";
                if (sharedPref.ishamkar()) {
                    ishamkarstring = "1";
                }
                // Exceptions thrown while building or queuing the call are caught below and only
                // logged.
                generalCall = RestAdapter.createAPI().awareme(sharedPref.getuserid(), String.valueOf(product_id), ishamkarstring);
                generalCall.enqueue(new Callback<CallbackGeneral>() {
                    @Override
                    public void onResponse(Call<CallbackGeneral> call, Response<CallbackGeneral> response) {
                        dialog.dismiss();
                        CallbackGeneral resp = response.body();
                        if (resp != null && resp.status.equals("success")) {
                            Toast.makeText(ActivityProductShow.this, "درخواست شما برای اطلاع رسانی از موجودی محصول ثبت گردید", Toast.LENGTH_SHORT).show();
                        } else {
                            // A rejected request reuses the page's failure view through
                            // onFailRequest.
                            onFailRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<CallbackGeneral> call, Throwable t) {
                        Log.e("onFailure", "" + t.getMessage());
                        dialog.dismiss();
                        if (!call.isCanceled()) onFailRequest();
                    }
                });
            } catch (Exception e) {
                Log.wtf("My ERROR : ", e.getMessage());
            }
            // The dialog closes right after the call is queued, without waiting for the response.
            dialog.dismiss();
        });
        dialog.findViewById(R.id.bt_remove).setOnClickListener(v ->
                dialog.dismiss()
        );

        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }

    /**
     * Does nothing until product is set. When a cart row exists it shows the quantity control;
     * otherwise it shows the add button, styled as a grey notify-me button without an icon when
     * qty is null or non-positive, and as the enabled primary add button with the cart icon
     * otherwise.
     */
    private void refreshCartButton() {
        if (product != null) {
            Cart cart = db.getCart(Long.valueOf(product.id));
            this.flag_cart = (cart != null);
            
            if (this.flag_cart) {
                // Product is in cart - show quantity control
                showQuantityControl(cart.amount);
            } else {
                // Product is not in cart - show add button
                showAddButton();
                
                // Update button state based on stock
                if (product.qty == null || product.qty <= 0) {
                    if (btnAddCart != null) {
                        btnAddCart.setText("در صورت موجود شدن به من اطلاع بده");
                        btnAddCart.setBackgroundTintList(ColorStateList.valueOf(
                            ContextCompat.getColor(this, R.color.grey_700)));
                        btnAddCart.setIcon(null);
                    }
                } else {
                    if (btnAddCart != null) {
                        btnAddCart.setText(R.string.bt_add_cart);
                        btnAddCart.setEnabled(true);
                        btnAddCart.setAlpha(1.0f);
                        btnAddCart.setBackgroundTintList(ColorStateList.valueOf(
                            ContextCompat.getColor(this, R.color.colorPrimary)));
                        btnAddCart.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cart));
                    }
                }
            }
        }
    }
}
