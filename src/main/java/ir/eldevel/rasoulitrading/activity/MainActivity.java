/*
 * Builds the store's home screen, which has a navigation drawer, a toolbar, stacked product
 * sections hosted as fragments, a cart button with a badge and a settings dialog. onCreate loads
 * the stored info and flags from SharedPref, then wires the toolbar, drawer, views and fragments
 * in a fixed order. Section fragments are attached only when their SharedPref flag is set, and the
 * public show and hide methods toggle each section's header and frame. Three Retrofit calls
 * (comment, user log and account activity) report back through enqueue callbacks. A static
 * reference and an active flag expose the latest instance and whether it is started.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackUser;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackVote;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackactivity;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.fragment.FragmentBrand;
import ir.eldevel.rasoulitrading.fragment.FragmentCategory;
import ir.eldevel.rasoulitrading.fragment.FragmentNewProduct;
import ir.eldevel.rasoulitrading.fragment.FragmentNext;
import ir.eldevel.rasoulitrading.fragment.FragmentSaleProduct;
import ir.eldevel.rasoulitrading.fragment.FragmentTopSlider;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Markets;
import ir.eldevel.rasoulitrading.utils.CallbackDialog;
import ir.eldevel.rasoulitrading.utils.DialogUtils;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Set true in onStart and false in onDestroy. It stays true while the activity is stopped but
     * not yet destroyed.
     */
    static boolean active = false;
    /**
     * Holds the most recently created instance, assigned in onCreate. It is never cleared, so
     * getInstance can return a destroyed activity after onDestroy.
     */
    static MainActivity activityMain;
    /**
     * Public load flags. refreshFragment resets category, product and news to false, but not
     * brand. showDataLoaded reads only news_load to decide whether to stop the refresh spinner.
     */
    public boolean category_load = false;
    public boolean news_load = false;
    public boolean product_load = false;
    public boolean brand_load = false;
    String TAG = "mainactivity";
    /**
     * Remember the current slide state so animateFab and animateSearchBar do nothing when asked
     * for the state they are already in.
     */
    boolean isFabHide = false;
    boolean isSearchBarHide = false;
    private SwipeRefreshLayout swipe_refresh;
    private FloatingActionButton fab;
    private TextView seehistory , seefactor , seeallnext , newbtn , salebtn , counter , nameofuser , havale , code;
    private AppBarLayout appBarLayout;
    private View parent_view;
    private Toolbar toolbar;
    private FloatingActionButton gallery;
    private CardView search_bar;
    private ActionBar actionBar;
    /**
     * Kept so showDialogFailed can tell whether a failure dialog is already on screen and avoid
     * stacking a second one.
     */
    private Dialog dialog_failed = null;
    /**
     * Intent extra key shared by navigate(Activity, Markets) and onCreate, which reads the Markets
     * object back with getSerializableExtra.
     */
    private static final String MARKET_OBJ = "key.MARKET_obj";
    private LinearLayout phone;
    private LinearLayout whatsapp;
    private LinearLayout instagram;
    private LinearLayout website;
    private LinearLayout telegram;
    private AlertDialog.Builder alertDialog;
    private Call<CallbackVote> callbackVoteCall;
    private NavigationView nav_view;
    private FrameLayout fsale,fbrand,fnext,fnew;
    private DatabaseHandler db;
    private LinearLayout lnsale,lnbrand,lnnew,lnnext;
    private Markets market;
    private SharedPref sharedPref;
    private ArrayList<String> myList;
    private Info info;

    /**
     * Returns the static instance set in onCreate, or null if no MainActivity has been created yet
     * in this process.
     */
    public static MainActivity getInstance() {
        return activityMain;
    }

    /**
     * Starts the activity with the market attached as a serializable extra, so Markets must be
     * Serializable for putExtra to accept it.
     */
    public static void navigate(Activity activity, Markets market) {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra(MARKET_OBJ, market);
        activity.startActivity(i);
    }

    /**
     * Starts the activity with no market extra. In that case onCreate leaves the market field
     * null.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Locale locale = new Locale("fa");
        Configuration configuration = getResources().getConfiguration();
        configuration.setLayoutDirection(locale);
        // Published before any init method runs, so code that calls getInstance during setup
        // already sees this instance.
        activityMain = this;
        db = new DatabaseHandler(this);
        sharedPref =  new SharedPref(this);
        info = sharedPref.getInfoData();
        // Null when the activity was opened through navigate(Activity), which adds no extra.
        market = (Markets) getIntent().getSerializableExtra(MARKET_OBJ);


        // Order matters. initDrawerMenu passes the toolbar set by initToolbar to the drawer
        // toggle, and initFragment changes the visibility of section views that initComponent
        // looks up.
        initToolbar();
        initDrawerMenu();
        initComponent();
        initFragment();
        // The spinner stays on until showDataLoaded sees news_load or showDialogFailed turns it
        // off.
        swipeProgress(true);
        if (sharedPref.isFirstLaunch()) {
            sharedPref.setFirstLaunch(false);
        }

        // Only partner ("hamkar") accounts get the server-side activity check, which can block the
        // app through a dialog.
        if (sharedPref.ishamkar()) {
            checkactivity(sharedPref.getuserid());
        }

        if (sharedPref.isLoggedIn()) {
            String token = sharedPref.gettoken();


            // The push registration token is sent only when the user is logged in and a token is
            // stored. The partner flag goes along with it.
            if (token!=null) {
                // send token to the server

                ThisApplication.getInstance().sendRegistrationToServer(token,sharedPref.ishamkar());
            }
            Log.e(TAG, "onCreate: isLoggedIn");
        }
    }




    /**
     * setSupportActionBar must run before getSupportActionBar, otherwise actionBar would be null
     * and the calls that follow would throw.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if (sharedPref.ishamkar()) {
            actionBar.setTitle(R.string.app_name+"(نسخه همکار)");
        } else {
            actionBar.setTitle(R.string.app_name+"(نسخه تک فروشی)");

        }
        actionBar.setTitle(R.string.app_name);
    }

    private void initDrawerMenu() {
        nav_view = findViewById(R.id.home_nav);
        DrawerLayout drawer = findViewById(R.id.home_drawer);
        // The toggle links the drawer to the toolbar's home icon. onDrawerOpened only defers to
        // the default behaviour.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState aligns the hamburger icon with the drawer's current open or closed state after
        // setup.
        toggle.syncState();
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // All drawer items go through onItemSelected, which also closes the drawer.
                return onItemSelected(menuItem.getItemId());
            }
        });
        nav_view.setItemIconTintList(getResources().getColorStateList(R.color.nav_state_list));
        // The contact links live in the first header view of the navigation drawer.
        View header = nav_view.getHeaderView(0);
        phone = header.findViewById(R.id.phone);
        whatsapp = header.findViewById(R.id.whatsapp);
        instagram = header.findViewById(R.id.instagram);
        website = header.findViewById(R.id.website);
        telegram = header.findViewById(R.id.telegram);


        // The number is read from SharedPref on each click, so updated info data applies without
        // rebuilding the drawer. An empty number still builds a valid link with an empty path.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phone = sharedPref.getInfoData().whatsapp;
                Uri uri = Uri.parse("https://wa.me/" + phone);
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + phone));
                    startActivity(i);
                }
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number prefilled and does not place the
                // call, so no call permission is needed.
                callIntent.setData(Uri.parse("tel:" + sharedPref.getInfoData().phone));
                startActivity(callIntent);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Uri uri = Uri.parse("https://www.instagram.com/sample_store_page/");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Pinning the package sends the link to the Instagram app. If that app is absent,
                // startActivity throws ActivityNotFoundException and the catch opens the same link
                // with no package, so any browser can handle it.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException ex) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/sample_store_page/"));
                    startActivity(i);
                }
            }
        });

        // Same try and fallback shape as the other links, with a fixed site address.
        website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://shop.example/");
                Intent websel = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(websel);
                } catch (ActivityNotFoundException ex) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://shop.example/"));
                    startActivity(i);
                }
            }
        });
        // Same pattern as the Instagram link. The Telegram app is tried first through setPackage,
        // and the catch falls back to an unpinned view intent built from the stored Telegram id.
        telegram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String telegramId = sharedPref.getInfoData().telegram;

                Uri uri = Uri.parse("https://t.me/" + telegramId);
                Intent telsel = new Intent(Intent.ACTION_VIEW, uri);
                telsel.setPackage("org.telegram.messenger");
                try {
                    startActivity(telsel);
                } catch (ActivityNotFoundException ex) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://t.me/" + telegramId));
                    startActivity(i);
                }
            }
        });

    }

    private void initFragment() {
        // Fills every section container in one transaction. The slider and category fragments are
        // always placed, and the four optional sections depend on SharedPref flags.
        FragmentTransaction teransaction = getSupportFragmentManager().beginTransaction();
        teransaction.replace(R.id.frame_content_slider, new FragmentTopSlider());
        teransaction.replace(R.id.frame_content_category, new FragmentCategory());

        // Both branches hide the section's header and frame. The flag only decides whether a
        // FragmentSaleProduct is attached, and showsale can reveal the section later.
        if (sharedPref.getvizhe()) {
            lnsale.setVisibility(View.GONE);
            fsale.setVisibility(View.GONE);
            teransaction.replace(R.id.frame_content_saleproduct, new FragmentSaleProduct());
        } else {

            lnsale.setVisibility(View.GONE);
            fsale.setVisibility(View.GONE);
        }

        // Same rule for the "next" section. It stays hidden, and FragmentNext is attached only
        // when getnext is true.
        if (sharedPref.getnext()) {
            lnnext.setVisibility(View.GONE);
            fnext.setVisibility(View.GONE);
            teransaction.replace(R.id.frame_content_nextproduct, new FragmentNext());
        } else {

            lnnext.setVisibility(View.GONE);
            fnext.setVisibility(View.GONE);
        }

        if (sharedPref.getnew()) {
            lnnew.setVisibility(View.GONE);
            fnew.setVisibility(View.GONE);
            teransaction.replace(R.id.frame_content_newproduct, new FragmentNewProduct());
        } else {

            lnnew.setVisibility(View.GONE);
            fnew.setVisibility(View.GONE);
        }

        if (sharedPref.getbrand()) {
            lnbrand.setVisibility(View.GONE);
            fbrand.setVisibility(View.GONE);
            teransaction.replace(R.id.frame_content_brandproduct, new FragmentBrand());
        } else {

            lnbrand.setVisibility(View.GONE);
            fbrand.setVisibility(View.GONE);
        }

        // Nothing is attached until commit. Because replace swaps each container's content,
        // calling initFragment again through refreshFragment puts in fresh fragment instances
        // rather than adding duplicates.
        teransaction.commit();


    }

    private void initComponent() {


        // Runs from onCreate and again from the settings dialog's save button, so each run finds
        // the views again and installs new listeners.
        parent_view = findViewById(R.id.parent_view);
        search_bar = findViewById(R.id.search_bar);

        lnsale = findViewById(R.id.lnsale);
        lnnew = findViewById(R.id.lnnew);
        lnnext = findViewById(R.id.lnnext);
        lnbrand = findViewById(R.id.lnbrand);
        fsale = findViewById(R.id.frame_content_saleproduct);
        fbrand = findViewById(R.id.frame_content_brandproduct);
        fnew = findViewById(R.id.frame_content_newproduct);
        fnext = findViewById(R.id.frame_content_nextproduct);
        swipe_refresh = findViewById(R.id.swipe_refresh_layout);
        fab = findViewById(R.id.fab);
        gallery = findViewById(R.id.gallery);
        counter = findViewById(R.id.text_count);
        // The gallery button appears only when the database reports at least one active gallery
        // entry. Zero entries hide it.
        if (db.getActiveGalleryList().size() > 0) {
            gallery.setVisibility(View.VISIBLE);
        } else {
            gallery.setVisibility(View.GONE);
        }

        nameofuser = findViewById(R.id.name);
        seefactor = findViewById(R.id.seefactor);
        seehistory = findViewById(R.id.seehistory);
        havale = findViewById(R.id.havale);
        code = findViewById(R.id.code);
        newbtn = findViewById(R.id.seeallnew);
        seeallnext = findViewById(R.id.seeallnext);
        salebtn = findViewById(R.id.seeallsale);

        // Must follow the lookup of counter and the creation of db, because updatenav writes the
        // cart count into counter.
        updatenav();

        appBarLayout = findViewById(R.id.app_bar_layout);
        NestedScrollView nsv = findViewById(R.id.nested_content);

        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Comparing the new and old scroll offsets gives the direction. Scrolling up
                // (smaller Y) brings the fab and search bar back, and scrolling down slides them
                // away. Equal offsets change nothing.
                if (scrollY < oldScrollY) { // up
                    animateFab(false);
                    animateSearchBar(false);
                }
                if (scrollY > oldScrollY) { // down
                    animateFab(true);
                    animateSearchBar(true);
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(i);
            }
        });


        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ActivityGallery.class);
                startActivity(i);
            }
        });

        // Partner accounts get the code label and three links: the invoices screen, the
        // last-purchase screen and the code-search screen.
        if (sharedPref.ishamkar()) {
            code.setVisibility(View.VISIBLE);
            nameofuser.setText( sharedPref.getloginfullname());
            seefactor.setText("صورتحساب و فاکتورها ");
            seehistory.setText("آخرین خرید ");

            seefactor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), ActivityHesab.class);
                    startActivity(i);
                }
            });

            seehistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), ActivityLast.class);
                    startActivity(i);
                }
            });

            havale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), ActivitySearchcode.class);
                    startActivity(i);
                }
            });




        } else {
            // Non-partner accounts hide the code label and the history link, and seefactor is
            // reused as a link to order history.
            nameofuser.setText( sharedPref.getloginfullname());
            code.setVisibility(View.GONE);
            seehistory.setVisibility(View.GONE);

            seefactor.setText("سفارشات گذشته");
            seefactor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), ActivityOrderHistory.class);
                    startActivity(i);
                }
            });
        }




        newbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ActivityNewProduct.class);
                startActivity(i);
            }
        });

        seeallnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ActivityNextProduct.class);
                startActivity(i);
            }
        });

        salebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ActivitySaleProduct.class);
                startActivity(i);
            }
        });


        // A pull gesture reloads every section through refreshFragment.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFragment();
            }
        });

        ImageButton imgsearch = (ImageButton) findViewById(R.id.action_search);
        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ActivitySearch.navigate(MainActivity.this);
            }
        });

    }

    /**
     * Resets the load flags and shows the spinner, then rebuilds the fragments 500 ms later on the
     * main thread through a Handler created here. brand_load is not reset.
     */
    private void refreshFragment() {
        category_load = false;
        product_load = false;
        news_load = false;

        swipeProgress(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                initFragment();
            }
        }, 500);
    }

    /**
     * Hiding applies at once. Showing is posted to the view's queue so it runs after the view has
     * been attached and laid out.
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
     * Builds a title-less comment dialog with two text fields. Send closes the dialog and passes
     * the comment and the market name to sendcomment, and cancel only closes it.
     */
    private void dialogSendcomment() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText comment = dialog.findViewById(R.id.commenttxt);

        final EditText name = dialog.findViewById(R.id.marketname);

        comment.setText("");
        name.setText("");

        Button send = dialog.findViewById(R.id.bt_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text is read after dismiss. The views still exist, so the typed values
                // are still available.
                dialog.dismiss();
                sendcomment(comment.getText().toString(), name.getText().toString());
            }
        });

        Button decline = dialog.findViewById(R.id.bt_cancel);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The layout params are applied after show, once the dialog window exists at full size,
        // which stretches it to the screen width with the height wrapping its content.
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Posts the name, the stored user id, the full name and the comment. The Call is kept in a
     * field, and the callback shows a success or error toast.
     */
    public void sendcomment(String comment, String name) {
        callbackVoteCall = RestAdapter.createAPI().sendcomment(name, sharedPref.getuserid(), sharedPref.getloginfullname(), comment);
        callbackVoteCall.enqueue(new Callback<CallbackVote>() {
            @Override
            public void onResponse(Call<CallbackVote> call, Response<CallbackVote> response) {
                CallbackVote resp = response.body();
                // A null body (for example a non-2xx response) and any status other than "success"
                // both lead to the error toast.
                if (resp != null && resp.status.equals("success")) {
                    Toast.makeText(MainActivity.this, "نظر شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MainActivity.this, "خطا در ثبت نظر شما ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<CallbackVote> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // A cancelled call ends up in onFailure too. The guard keeps cancellation from
                // showing an error toast.
                if (!call.isCanceled()) {
                    Toast.makeText(MainActivity.this, "خطا در ثبت نظر شما ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    /**
     * Maps each drawer item id to an action: a dialog, a chooser, or starting an activity. Unknown
     * ids do nothing but still close the drawer. Returning true marks the item as handled.
     */
    public boolean onItemSelected(@IdRes int itemId) {


        if (itemId == R.id.nav_comment) {
            dialogSendcomment();
        } else if (itemId == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The share text joins a fixed message with the download URL from the stored info data
            // and a fixed profile link.
            share.putExtra(Intent.EXTRA_TEXT, " \n اپلیکیشن ما را به آشنایان خود معرفی کنید" + "\nلینک دانلود اپ :\n" + sharedPref.getInfoData().url + "\nآدرس اینستاگرام\nhttps://www.instagram.com/sample_store_profile/");
            startActivity(Intent.createChooser(share, "معرفی توسط"));
        } else if (itemId == R.id.nav_cart) {
            startActivity(new Intent(this, ActivityShoppingCart.class));
        } else if (itemId == R.id.nav_message) {
            startActivity(new Intent(this, ActivityNotification.class));
        } else if (itemId == R.id.nav_history) {
            startActivity(new Intent(this, ActivityOrderHistory.class));
        } else if (itemId == R.id.nav_help) {
            startActivity(new Intent(this, Activityhelp.class));
        } else if (itemId == R.id.nav_logout) {
            // The confirm button clears the login through sharedPref.logout, opens SplashActivity
            // and finishes this activity. The cancel button only closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("خروج از حساب کاربری");
            alertDialog.setMessage("از حساب کاربری خود خارج می شوید ؟");
            alertDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sharedPref.logout();
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
        } else if (itemId == R.id.nav_support) {
            startActivity(new Intent(getApplicationContext(), ActivityContact.class));

        } else if (itemId == R.id.nav_ai) {
            startActivity(new Intent(this, ActivityAi.class));
        } else if (itemId == R.id.nav_setting) {
           dialogsetting();
        } else if (itemId == R.id.nav_ghavanin) {
            startActivity(new Intent(this, ActivityFaq.class));
        } else if (itemId == R.id.nav_about) {
            Tools.showDialogAbout(this);
        }
        // Runs for every id, including the ones that open a dialog, so the drawer is closed after
        // any selection.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.home_drawer);
        drawer.closeDrawers();
        return true;
    }

    /**
     * Slides the fab, gallery button and cart counter together so they stay aligned.
     */
    private void animateFab(boolean hide) {
        // Returns early when the requested state equals the current one. This stops repeated
        // scroll events from restarting the animation.
        if (isFabHide && hide || !isFabHide && !hide) return;
        isFabHide = hide;
        // Hiding moves the views down by twice the fab's height. For example, a 56 px fab gives
        // translationY 112, and showing resets it to 0. Before layout, getHeight is 0 and the move
        // is 0.
        int moveY = hide ? (2 * fab.getHeight()) : 0;
        fab.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
        gallery.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
        counter.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();

    }

    private void animateSearchBar(final boolean hide) {
        if (isSearchBarHide && hide || !isSearchBarHide && !hide) return;
        isSearchBarHide = hide;
        // Negative offset: the search bar slides upward by twice its own height, off the top edge.
        int moveY = hide ? -(2 * search_bar.getHeight()) : 0;
        search_bar.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so cart counts changed on other screens are shown
        // here, and the user log is sent again through userinfo.
        updateNavCounter(nav_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * Time of the last back press that showed the exit toast. 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.home_drawer);
        // Back first opens the drawer if it is closed. Only a back press with the drawer already
        // open goes on to the exit check.
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
            return;
        }

        doExitApp();
    }

    /**
     * Exits only when two presses fall within 2000 ms. For example, with exitTime 0 a press at
     * t=10000 gives 10000 > 2000, so the toast shows and exitTime becomes 10000. A press at
     * t=11500 gives 1500, so finishAffinity closes this task's activities.
     */
    public void doExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finishAffinity();
        }
    }
    /**
     * Called after section data loads. The spinner stops only once news_load is true, so a refresh
     * waits for that section.
     */
    public void showDataLoaded() {
        if (news_load) {
            swipeProgress(false);
        }
    }

    /**
     * Opens a dialog that streams the named file from a fixed uploads folder with standard media
     * controls. Playback starts before the dialog is shown.
     */
    public void openvideodialog(String video) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_video_player);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A fixed height of 800 pixels, so the visible size depends on screen density.
        lp.height = 800;
        Uri uri = Uri.parse("https://www.shop.example/assets/uploads/slider/" + video);
        VideoView videoView = (VideoView) dialog.findViewById(R.id.videoView);
        Button close = (Button) dialog.findViewById(R.id.close);
        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Each itemClicked handler casts its view to CheckBox and stores that box's checked state
     * under one SharedPref key. A view that is not a CheckBox throws ClassCastException.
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
    public void itemClickedshare(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            sharedPref.setshare(true);
        } else {
            sharedPref.setshare(false);

        }
    }
    /**
     * Writes the brand flag that initFragment reads to decide whether FragmentBrand is attached.
     */
    public void itemClickedbrand(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            sharedPref.setbrand(true);
        } else {
            sharedPref.setbrand(false);

        }
    }
    /**
     * Writes the flag that controls attaching FragmentNewProduct.
     */
    public void itemClickednew(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            sharedPref.setnew(true);
        } else {
            sharedPref.setnew(false);

        }
    }

    /**
     * Writes the flag that controls attaching FragmentSaleProduct.
     */
    public void itemClickedvizhe(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            sharedPref.setvizhe(true);
        } else {
            sharedPref.setvizhe(false);

        }
    }

    /**
     * Writes the flag that controls attaching FragmentNext.
     */
    public void itemClickednext(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            sharedPref.setnext(true);
        } else {
            sharedPref.setnext(false);

        }
    }
    public void itemClickednaghd(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            sharedPref.setnaghd(true);
        } else {
            sharedPref.setnaghd(false);

        }
    }

    /**
     * Shows one checkbox for each stored preference, pre-checked from SharedPref. The boxes are
     * never unchecked here, so they depend on the layout starting unchecked.
     */
    public void dialogsetting() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_setting);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button save = (Button) dialog.findViewById(R.id.save);
        final CheckBox chcheck= (CheckBox) dialog.findViewById(R.id.chcheck);
        final CheckBox chnaghd= (CheckBox) dialog.findViewById(R.id.chnaghd);
        final CheckBox chsale= (CheckBox) dialog.findViewById(R.id.chsale);
        final CheckBox chbarcode= (CheckBox) dialog.findViewById(R.id.chbarcode);
        final CheckBox chqty= (CheckBox) dialog.findViewById(R.id.chqty);
        final CheckBox chshare= (CheckBox) dialog.findViewById(R.id.chimage);
        final CheckBox chbrand= (CheckBox) dialog.findViewById(R.id.chbrand);
        final CheckBox chnew= (CheckBox) dialog.findViewById(R.id.chnew);
        final CheckBox chnext= (CheckBox) dialog.findViewById(R.id.chnext);
        final CheckBox chvizhe= (CheckBox) dialog.findViewById(R.id.chvizhe);
        if (sharedPref.getcheck()){
            chcheck.setChecked(true);
        }
        if (sharedPref.getsale()){
            chsale.setChecked(true);
        }
        if (sharedPref.getbarcode()){
            chbarcode.setChecked(true);
        }
        if (sharedPref.getqty()){
            chqty.setChecked(true);
        }
        if (sharedPref.getshare()){
            chshare.setChecked(true);
        }
        if (sharedPref.getbrand()){
            chbrand.setChecked(true);
        }
        if (sharedPref.getnew()){
            chnew.setChecked(true);
        }
        if (sharedPref.getvizhe()){
            chvizhe.setChecked(true);
        }
        if (sharedPref.getnext()){
            chnext.setChecked(true);
        }
        if (sharedPref.getnaghd()){
            chnaghd.setChecked(true);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Save does not read the checkboxes. It rebuilds the views and refreshes the
                // fragments from the flags already in SharedPref, so only changes that were
                // written to SharedPref before this point take effect.
                initComponent();
                refreshFragment();
                dialog.dismiss();

            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The show and hide methods switch a section's header row and fragment frame together, so the
     * title never shows without its content or the reverse.
     */
    public void hidenew() {
        lnnew.setVisibility(View.GONE);
        fnew.setVisibility(View.GONE);
    }

    public void hidenext() {
        lnnext.setVisibility(View.GONE);
        fnext.setVisibility(View.GONE);
    }

    public void hidebrand() {
        lnbrand.setVisibility(View.GONE);
        fbrand.setVisibility(View.GONE);
    }

    public void shownew() {
        lnnew.setVisibility(View.VISIBLE);
        fnew.setVisibility(View.VISIBLE);
    }

    public void shownext() {
        lnnext.setVisibility(View.VISIBLE);
        fnext.setVisibility(View.VISIBLE);
    }

    public void showbrand() {
        lnbrand.setVisibility(View.VISIBLE);
        fbrand.setVisibility(View.VISIBLE);
    }

    public void hidesale() {
        lnsale.setVisibility(View.GONE);
        fsale.setVisibility(View.GONE);
    }

    public void showsale() {
        lnsale.setVisibility(View.VISIBLE);
        fsale.setVisibility(View.VISIBLE);
    }
    /**
     * Shows a retry dialog for the given message resource and stops the spinner. Retry dismisses
     * the dialog and runs refreshFragment, and the negative action does nothing.
     */
    public void showDialogFailed(int msg) {
        // Returns when a failure dialog is already showing, so several failing sections produce
        // only one dialog.
        if (dialog_failed != null && dialog_failed.isShowing()) return;
        swipeProgress(false);
        dialog_failed = new DialogUtils(this).buildDialogWarning(-1, msg, R.string.TRY_AGAIN, R.drawable.error, new CallbackDialog() {
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                refreshFragment();
            }

            public void onNegativeClick(Dialog dialog) {

            }
        });
        dialog_failed.show();
    }

    /**
     * Shows the active cart count in the badge. A count of 0 or less hides the badge and writes
     * "0".
     */
    public void updatenav() {
        TextView counter = (TextView) findViewById(R.id.text_count);

        int items = db.getActiveCartSize(); // update cart count
        if (items > 0) {
            this.counter.setVisibility(View.VISIBLE);
            this.counter.setText(String.valueOf(items));
            counter.setText(String.valueOf(items));
        } else {
            this.counter.setVisibility(View.GONE);
            counter.setText("0");
        }
    }


    /**
     * Writes the cart count into the drawer's cart item and the floating badge. A count of 0 is
     * still written into the drawer item, but the floating badge is hidden.
     */
    private void updateNavCounter(NavigationView nav_view) {
        Menu menuNav = nav_view.getMenu();
        int items = 0;
        // cart menu update
        items = db.getActiveCartSize();
        // Relies on the nav_cart menu item having an action view that contains a counter TextView.
        // Without one, getActionView returns null and the next line throws.
        View count = menuNav.findItem(R.id.nav_cart).getActionView();
        TextView countv = (TextView) count.findViewById(R.id.counter);
        countv.setText(String.valueOf(items));
        if (items > 0) {
            this.counter.setVisibility(View.VISIBLE);
            this.counter.setText(String.valueOf(items));
        } else {
            this.counter.setVisibility(View.GONE);
        }
        userinfo();


    }

    /**
     * Sends the stored user id and log text to the server. The log is cleared only after a success
     * reply, so it is sent again on the next onResume if the call fails.
     */
    private void userinfo() {
        Call<CallbackUser> callbacuserCall = RestAdapter.createAPI().userinfolog(sharedPref.getuserid(),sharedPref.getlog());
        callbacuserCall.enqueue(new Callback<CallbackUser>() {
            @Override
            public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                CallbackUser resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    sharedPref.setlog("");
                }
            }

            @Override
            public void onFailure(Call<CallbackUser> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
            }
        });
    }

    /**
     * Fetches the partner's account state. It stores and shows the returned code and warns, with a
     * blocking dialog, when the status is "0".
     */
    private void checkactivity(String userid) {
        Call<Callbackactivity> callbackcontectCall = RestAdapter.createAPI().marketactivity(userid);
        callbackcontectCall.enqueue(new Callback<Callbackactivity>() {
            @Override
            public void onResponse(Call<Callbackactivity> call, Response<Callbackactivity> response) {
                Callbackactivity resp = response.body();
                // An empty code string leaves the stored code and the label unchanged.
                if (resp != null && !resp.code.equals("")) {
                    sharedPref.setcode(resp.code);
                    code.setText(" کد: " + resp.code);
                }
                if (resp != null && resp.status.equals("0")) {
                    new DialogUtils(getInstance()).buildDialogWarning(R.string.noacticeaccount, R.string.noactivedetail, R.string.CLOSE, R.drawable.stopwatch, new CallbackDialog() {
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            // Closing the inactive-account dialog ends this task's activities and
                            // opens the home screen. NEW_TASK is set on that home intent.
                            finishAffinity();
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }

                        public void onNegativeClick(Dialog dialog) {
                            finish();
                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<Callbackactivity> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
            }
        });
    }


}
