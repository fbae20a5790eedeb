/*
 * Runs the checkout screen: it loads the active cart from the local database, shows its totals,
 * collects delivery and payment details, and posts the order to the server through Retrofit.
 * sharedPref.ishamkar() splits it into two modes. In reseller mode the user picks a payment
 * option, a delivery priority and a date, then a shift or a clock time loaded from the server for
 * that date. In the other mode a shipping spinner and name, phone and address fields are used. The
 * dialogs write the chosen values into shared string fields (CDATE, MILADI, OLV, CLOCK, SHIFT,
 * PAY, PAYTXT), which submitForm validates. The submit runs from a confirm dialog, through a
 * two-second delayed send, to a success dialog that follows clearing the cart, or to a retry
 * dialog.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterHavale;
import ir.eldevel.rasoulitrading.adapter.AdapterShoppingCart;
import ir.eldevel.rasoulitrading.adapter.DataTableAdapter;
import ir.eldevel.rasoulitrading.connection.API;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackHavale;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackOrder;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackPayHistory;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackShift;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackTahlil;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackTime;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.BuyerProfile;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Checkout;
import ir.eldevel.rasoulitrading.model.DataModel;
import ir.eldevel.rasoulitrading.model.Havale;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Markets;
import ir.eldevel.rasoulitrading.model.Order;
import ir.eldevel.rasoulitrading.model.ProductOrder;
import ir.eldevel.rasoulitrading.model.ProductOrderDetail;
import ir.eldevel.rasoulitrading.utils.CallbackDialog;
import ir.eldevel.rasoulitrading.utils.DialogUtils;
import ir.eldevel.rasoulitrading.utils.MyXAxisValueFormatter;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;
import ir.eldevel.rasoulitrading.utils.Tools;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCheckout extends AppCompatActivity {

    /**
     * Extra keys under which navigate() stores the latitude and longitude strings; onCreate reads
     * them back with the same keys.
     */
    private static final String ADDRESS_LAT = "key.address_lat";
    private static final String ADDRESS_LON = "key.address_lon";
    /**
     * Number of past months with an outstanding positive amount, counted by the analysis callback
     * in dialoggethistory. playBeeps reads it again on every tick to decide how many alerts to
     * play.
     */
    private int beep = 0;
    private SharedPref sharedPref;
    private DatabaseHandler db;
    private View parent_view;
    private Button history;
    private BarChart chart;
    private RecyclerView recyclerView, recyclerView2;
    private MaterialRippleLayout lyt_add_cart;
    /**
     * Count of analysis table rows whose month differs from the server's current month. It is
     * reset each time the history dialog opens.
     */
    private int row;

    private TextInputLayout buyer_name_lyt, phone_lyt, address_lyt, comment_lyt;
    private EditText buyer_name, phone, address, comment;
    private Spinner shipping;
    private LinearLayout lncheck;
    private RelativeLayout adddaterl, addtimerl, addshiftrl, olaviatrl, payrtl;
    private TextView currentdate, currenttime, currentshift, currentpaytype, total_order_check, price_peyk;
    private TextView total_order, total_dis, total_fees, peyk, total_feestxt, total_distxt, olaviat;
    private Info info;
    private BuyerProfile buyerProfile;
    private Markets marketinfo;
    /**
     * Amount sent as the order total. In reseller mode it is the cash sum. Otherwise it is the
     * item sum plus the delivery fee. setTotalPrice recomputes it on every resume.
     */
    private Double _total_fees = 0.00;
    private Double _peyk = 0.00;
    /**
     * Check-settlement sum in reseller mode, or the buyer's savings against the old prices
     * otherwise. It is sent as the discount field of the order.
     */
    private Double _total_dis = 0.00;
    /**
     * _total_fees formatted with thousands separators and no decimals. It is reused by the Order
     * built on success and by the online-payment button label.
     */
    private String _total_fees_str;
    private AdapterShoppingCart adapter;
    private DatePickerDialog datePickerDialog;
    /**
     * sendtypehamkar receives the delivery priority label at submit time. current holds the month
     * that the analysis response marks as current, and RTB the position string from that response.
     */
    private String sendtypehamkar = "", current = "", RTB = "0";
    private String lat = "", lon = "", registerphone = "", userid = "";

    /**
     * Selection state shared by the dialogs and the submit path. An empty string means "not
     * chosen". OLV and PAY hold 1-based option indexes as text. MILADI is the Gregorian yyyy-MM-dd
     * date used for the server queries. CDATE is the Persian date shown to the user.
     */
    private String CDATE = "", OLV = "", OLVTXT = "", MILADI = "", CLOCK = "", SHIFT = "", PAY = "", PAYTXT = "";

    // callback
    private Call<CallbackOrder> callbackCall = null;
    /**
     * Kept in fields so the latest analysis and transfer requests stay reachable after
     * dialoggethistory returns.
     */
    private Call<CallbackTahlil> tahlilCall = null;
    private Call<CallbackHavale> callbackCallhavale = null;
    private AdapterHavale havaleadapter;

    /**
     * One non-cancelable progress dialog shared by both delayed submit paths. Only
     * dialogFailedRetry, dialogSuccess and dialogSuccesspay dismiss it.
     */
    ProgressDialog progressDialog = null;

    private Call<CallbackPayHistory> payHistoryCall = null;
    private DataTableAdapter dataTableAdapter;
    private ProgressBar progressBarhistort;
    private StringBuilder stringBuilder;
    private Boolean scj = false;

    private Long date_ship_millis = 0L;

    /**
     * Starts the checkout with the delivery coordinates as String extras. onCreate casts them back
     * from getSerializableExtra, which works because String is Serializable.
     */
    public static void navigate(Activity activity, String lat, String lon) {
        Intent intent = new Intent(activity, ActivityCheckout.class);
        intent.putExtra(ADDRESS_LAT, lat);
        intent.putExtra(ADDRESS_LON, lon);
        activity.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views this activity inflates go through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // The casts assume the extras were put as Strings, as navigate() does. If the activity is
        // started without them, lat and lon are null and are sent that way in the order payload.
        lat = (String) getIntent().getSerializableExtra(ADDRESS_LAT);
        lon = (String) getIntent().getSerializableExtra(ADDRESS_LON);
        // Sets the layout direction on the current resources configuration from a Persian locale,
        // which makes the layout right-to-left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        String logs = sharedPref.getlog();
        // Adds an "*x-" marker with the entry time to the stored log string. A successful plain
        // submit later adds an "*f-" marker.
        sharedPref.setlog(logs + "*x-" + System.currentTimeMillis());
        info = sharedPref.getInfoData();
        marketinfo = sharedPref.getMarketData();
        buyerProfile = sharedPref.getBuyerProfile();
        registerphone = sharedPref.getMobileNumber();
        userid = sharedPref.getuserid();
        // The toolbar and views must be bound here, before onResume runs displayData, because
        // displayData uses recyclerView and the buyer fields.
        initToolbar();
        iniComponent();
        // The history dialog opens on entry whenever the stored code is anything other than "0".
        // getcode() must not return null, since equals is called on its result.
        if (!sharedPref.getcode().equals("0")) {
            dialoggethistory(sharedPref.getcode());
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        // The title joins a fixed Persian label with the logged-in full name from preferences.
        ab.setTitle("صورتحساب " + sharedPref.getloginfullname());
        Tools.systemBarLolipop(this);
    }

    /**
     * Binds the views and wires every picker, dialog and submit listener, then hides or shows rows
     * according to the user mode. It runs once from onCreate. displayData later fills in the data.
     */
    private void iniComponent() {
        parent_view = findViewById(android.R.id.content);
        history = findViewById(R.id.history);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        lyt_add_cart = findViewById(R.id.lyt_add_cart);
        total_order = findViewById(R.id.total_order);
        total_order_check = findViewById(R.id.total_order_check);
        peyk = findViewById(R.id.peyk);
        price_peyk = findViewById(R.id.price_peyk);
        total_fees = findViewById(R.id.total_fees);
        total_dis = findViewById(R.id.total_dis);
        total_feestxt = findViewById(R.id.total_feestxt);
        total_distxt = findViewById(R.id.total_distxt);
        buyer_name = findViewById(R.id.buyer_name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        comment = findViewById(R.id.comment);
        shipping = findViewById(R.id.shipping);
        olaviatrl = findViewById(R.id.olaviatrl);
        payrtl = findViewById(R.id.payrtl);
        adddaterl = findViewById(R.id.adddaterl);
        addtimerl = findViewById(R.id.addtimerl);
        addshiftrl = findViewById(R.id.addshiftrl);
        currentdate = findViewById(R.id.currentdate);
        currenttime = findViewById(R.id.currenttime);
        currentshift = findViewById(R.id.currentshift);
        currentpaytype = findViewById(R.id.paytype);
        olaviat = findViewById(R.id.olaviat);

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialoggethistory(sharedPref.getcode());
            }
        });
        // The time and shift rows stay hidden until a delivery priority is confirmed, which then
        // shows exactly one of them.
        addtimerl.setVisibility(View.GONE);
        addshiftrl.setVisibility(View.GONE);
        // تغییر تقویم
        PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("تایید تاریخ")
                .setNegativeButton("بستن تقویم")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(-1)
                .setMaxYear(-1)
                .setInitDate(-1, -2, -3)
                .setActionTextColor(Color.GRAY)
                .setTitleType(2)
                .setAllButtonsTextSize(16)
                .setShowInBottomSheet(false)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        // The picked moment is formatted as a Gregorian yyyy-MM-dd with Locale.US
                        // so the digits are ASCII for the server queries. MILADI is assigned
                        // before the past-date check, so it keeps the picked day even when that
                        // day is rejected.
                        Date date = new Date(persianPickerDate.getTimestamp());
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String dateText = df2.format(date);
                        MILADI = dateText;

                        // Today is formatted the same way, and both strings are parsed back, so
                        // the comparison works at day precision. For example, picking today while
                        // it is afternoon gives equal dates, before() is false, and the date is
                        // accepted.
                        long timestamp = System.currentTimeMillis();
                        Date date2 = new Date(timestamp);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String dateText22 = df.format(date2);
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date1 = sdf.parse(dateText);
                            Date date22 = sdf.parse(dateText22);
                            boolean isChosenTimeInPast = date1.before(date22);
                            // A past day clears CDATE, CLOCK and SHIFT, resets their labels,
                            // colours the date red and vibrates. submitForm then stops at its
                            // CDATE check.
                            if (isChosenTimeInPast) {
                                currentdate.setText("اخطار : تاریخ انتخابی گذشته است");
                                CDATE = "";
                                currenttime.setText("انتخاب ساعت ارسال");
                                currentshift.setText("انتخاب نوبت ارسال");
                                CLOCK = "";
                                SHIFT = "";
                                currentdate.setTextColor(getResources().getColor(R.color.colorred));
                                vibrateDevice();
                            } else {
                                // Shows the Persian year, month and day joined by slashes without
                                // zero padding, and copies that text into CDATE. Any new date also
                                // clears CLOCK and SHIFT, because those were chosen from the
                                // previous date's server list.
                                currentdate.setText(persianPickerDate.getPersianYear() + "/" + persianPickerDate.getPersianMonth() + "/" + persianPickerDate.getPersianDay());
                                CDATE = currentdate.getText().toString();
                                currentdate.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                currenttime.setText("انتخاب ساعت ارسال");
                                currentshift.setText("انتخاب نوبت ارسال");
                                CLOCK = "";
                                SHIFT = "";
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
        // One picker instance is built per activity and shown again on each click.
        adddaterl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        });

        //   زمان تحویل
        addtimerl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time list is requested for MILADI, so it must be set first. Otherwise a
                // toast and a vibration replace the dialog.
                if (MILADI.equals(""))
                {
                    Toast.makeText(ActivityCheckout.this, "تاریخ ارسال را مشخص نمایید", Toast.LENGTH_SHORT).show();
                    vibrateDevice();
                }
                else
                {
                    dialogtime();
                }
            }
        });

        //    نوبت تحویل
        addshiftrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as for the time row: the shift list is also requested for MILADI.
                if (MILADI.equals(""))
                {
                    Toast.makeText(ActivityCheckout.this, "تاریخ ارسال را مشخص نمایید", Toast.LENGTH_SHORT).show();
                    vibrateDevice();
                }
                else
                {
                    dialogshift();
                }
            }
        });

        // Payment Way
        payrtl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showoptionsDialog();
            }

            // Payment options. A tap stores the 1-based index in PAY, so the first option gives
            // "1", and stores its label in PAYTXT straight away. The dialog cannot be cancelled,
            // so the positive button is the only way out, and it only updates the visible label
            // when something was picked.
            private void showoptionsDialog() {
                String[] Olaviat = {"پرداخت نقدی با تخفیف 14.5 درصد", " چکی دوماهه تخفیف 10 درصد", " چکی چهارماهه ( بدون تخفیف )"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheckout.this);
                builder.setTitle("انتخاب روش پرداخت");
                builder.setCancelable(false);
                builder.setSingleChoiceItems(Olaviat, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PAY = String.valueOf((which + 1));
                        PAYTXT = Olaviat[which];
                    }
                });
                builder.setPositiveButton("تایید و بستن", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!PAYTXT.equals("")) {
                            currentpaytype.setText(PAYTXT);
                            currentpaytype.setTextSize(14);
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        // شیوه ارسال و هماهنگی با مشتری
        olaviatrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showoptionsDialog();
            }

            // Delivery priority options. A tap sets OLV to the 1-based index, updates the visible
            // label and copies the text to OLVTXT at once.
            private void showoptionsDialog() {
                String[] Olaviat = {"بار در تاریخ انتخابی برایم ارسال شود", "تحویل بار از انبار شهرک", "تحویل بار از انبار فروشگاه"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheckout.this);
                builder.setTitle("انتخاب اولویت ارسال");
                builder.setCancelable(false);
                builder.setSingleChoiceItems(Olaviat, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OLV = String.valueOf((which + 1));
                        olaviat.setText(Olaviat[which]);
                        OLVTXT = Olaviat[which];
                        olaviat.setTextSize(14);
                    }
                });
                builder.setPositiveButton("تایید و بستن", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming clears any earlier clock or shift, because the row that
                        // applies may change. Priorities "1" and "2" use the shift row and "3"
                        // uses the clock row. If no option was tapped, OLV is empty and both rows
                        // keep their current visibility.
                        currenttime.setText("انتخاب ساعت ارسال");
                        currentshift.setText("انتخاب نوبت ارسال");
                        CLOCK = "";
                        SHIFT = "";
                        if (OLV.equals("1") || OLV.equals("2")) {
                            addtimerl.setVisibility(View.GONE);
                            addshiftrl.setVisibility(View.VISIBLE);
                        } else {
                            if (OLV.equals("3")) {
                                addtimerl.setVisibility(View.VISIBLE);
                                addshiftrl.setVisibility(View.GONE);
                            }
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        lncheck = findViewById(R.id.lncheck);
        // Each field gets a watcher that revalidates it after every edit. The comment field has no
        // case in the watcher's switch, so nothing happens for it.
        buyer_name.addTextChangedListener(new CheckoutTextWatcher(buyer_name));
        phone.addTextChangedListener(new CheckoutTextWatcher(phone));
        address.addTextChangedListener(new CheckoutTextWatcher(address));
        comment.addTextChangedListener(new CheckoutTextWatcher(comment));

        // text input layout
        buyer_name_lyt = findViewById(R.id.buyer_name_lyt);
        phone_lyt = findViewById(R.id.phone_lyt);
        address_lyt = findViewById(R.id.address_lyt);
        comment_lyt = findViewById(R.id.comment_lyt);

        // progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.title_please_wait);
        progressDialog.setMessage(getString(R.string.content_submit_checkout));

        // Reseller mode hides the spinner and the buyer fields, relabels the two totals as cash
        // and check settlement sums, and shows the history button.
        if (sharedPref.ishamkar()) {
            shipping.setVisibility(View.GONE);
            buyer_name_lyt.setVisibility(View.GONE);
            phone_lyt.setVisibility(View.GONE);
            address_lyt.setVisibility(View.GONE);
            total_distxt.setText("جمع تسویه چکی");
            total_feestxt.setText("جمع تسویه نقدی");
            history.setVisibility(View.VISIBLE);
        } else {
            // The spinner list starts with a prompt at position 0, followed by info.shipping in
            // order. So positions 1 and 2 are the first two shipping entries, and submitForm and
            // dialogFailedRetry rely on that numbering to choose between plain and online
            // checkout.
            List<Object> dataList = new ArrayList<>();
            dataList.add(getString(R.string.choose_shipping));
            dataList.addAll(info.shipping);
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataList.toArray());
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            shipping.setAdapter(spinnerArrayAdapter);
            // Buyers see no priority, date, payment, time or shift rows, no check total and no
            // history button. Their order goes out with empty CLOCK, SHIFT, OLV and CDATE.
            olaviatrl.setVisibility(View.GONE);
            adddaterl.setVisibility(View.GONE);
            payrtl.setVisibility(View.GONE);
            addtimerl.setVisibility(View.GONE);
            addshiftrl.setVisibility(View.GONE);
            total_distxt.setText("سود شما از این خرید");
            total_feestxt.setText("جمع نهایی قیمت");
            lncheck.setVisibility(View.GONE);
            history.setVisibility(View.GONE);
        }
        lyt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
    }

    /**
     * Vibrates for 500 ms, only when the system returns a vibrator service and the device reports
     * that it has one.
     */
    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(500);
        }
    }

    /**
     * Builds the shift dialog and asks the server for the shifts of MILADI. Only entries with
     * IsActive "1" count. IntervalID "1" and "2" fill the two buttons, and a tap copies that
     * entry's name into SHIFT and the label. The notice appears when the list is empty or nothing
     * is active. Save only closes the dialog, because SHIFT is already set on tap.
     */
    public void dialogshift() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_shift);
        // The width is widened to full screen on a copy of the window attributes. The copy is
        // applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button reserve = dialog.findViewById(R.id.save);
        final Button time1 = dialog.findViewById(R.id.time1);
        final Button time2 = dialog.findViewById(R.id.time2);
        final LinearLayout lnprogress = dialog.findViewById(R.id.lnprogress);
        final LinearLayout notice = dialog.findViewById(R.id.notice);
        Call<CallbackShift> callReportTime = RestAdapter.createAPI().gettodayshift(MILADI);
        time1.setVisibility(View.GONE);
        time2.setVisibility(View.GONE);
        lnprogress.setVisibility(View.GONE);
        notice.setVisibility(View.GONE);
        callReportTime.enqueue(new Callback<CallbackShift>() {
            @Override
            public void onResponse(Call<CallbackShift> call, Response<CallbackShift> response) {
                // The progress row is shown on arrival and hidden again only on a success status,
                // so after an error status it stays visible beside the toast.
                lnprogress.setVisibility(View.VISIBLE);
                CallbackShift resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    lnprogress.setVisibility(View.GONE);
                    if (resp.times.size() > 0) {
                        int allItems = 0;
                        for (int i = 0; i < resp.times.size(); i++) {
                            String timeid = resp.times.get(i).IntervalID;
                            if (resp.times.get(i).IsActive.equals("1")) {
                                allItems++;
                                switch (timeid) {
                                    case "1":
                                        time1.setVisibility(View.VISIBLE);
                                        time1.setText(resp.times.get(i).name);
                                        // The loop index is copied into an effectively final local
                                        // so the click listener can capture it. The listener reads
                                        // resp, which stays alive through the closure.
                                        int finalI = i;
                                        time1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The chosen button turns green and the other turns
                                                // white, so only one shift looks selected. SHIFT
                                                // stores the shift's name, not its IntervalID.
                                                time1.setBackgroundColor(Color.GREEN);
                                                currentshift.setText(resp.times.get(finalI).name);
                                                SHIFT = resp.times.get(finalI).name;
                                                time2.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "2":
                                        time2.setVisibility(View.VISIBLE);
                                        time2.setText(resp.times.get(i).name);
                                        int finalI1 = i;
                                        time2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time2.setBackgroundColor(Color.GREEN);
                                                currentshift.setText(resp.times.get(finalI1).name);
                                                SHIFT = resp.times.get(finalI1).name;
                                                time1.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                        // allItems counts active entries in the server list. When it is zero, the
                        // notice replaces the empty button area.
                        if (allItems == 0) {
                            notice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        notice.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(ActivityCheckout.this, "خطا در لیست نوبت دهی برای تاریخ انتخابی", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackShift> call, Throwable t) {
                Toast.makeText(ActivityCheckout.this, "خطا در لیست نوبت دهی برای تاریخ انتخابی", Toast.LENGTH_SHORT).show();
            }
        });
        reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds the clock dialog. It has the same flow as dialogshift but eight buttons, for
     * IntervalID "1" to "8". Each button shows "ساعت " plus StartTime. A tap stores the bare
     * StartTime in CLOCK, turns that button green and the other seven white. Unlike dialogshift,
     * the progress row is shown before the request starts.
     */
    public void dialogtime() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        dialog.setContentView(R.layout.dialog_time);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button save = dialog.findViewById(R.id.save);
        final Button time1 = dialog.findViewById(R.id.time1);
        final Button time2 = dialog.findViewById(R.id.time2);
        final Button time3 = dialog.findViewById(R.id.time3);
        final Button time4 = dialog.findViewById(R.id.time4);
        final Button time5 = dialog.findViewById(R.id.time5);
        final Button time6 = dialog.findViewById(R.id.time6);
        final Button time7 = dialog.findViewById(R.id.time7);
        final Button time8 = dialog.findViewById(R.id.time8);
        final LinearLayout lnprogress = dialog.findViewById(R.id.lnprogress);
        final LinearLayout notice = dialog.findViewById(R.id.notice);
        Call<CallbackTime> callReportTime = RestAdapter.createAPI().gettodaytime(MILADI);
        time1.setVisibility(View.GONE);
        time2.setVisibility(View.GONE);
        time3.setVisibility(View.GONE);
        time4.setVisibility(View.GONE);
        time5.setVisibility(View.GONE);
        time6.setVisibility(View.GONE);
        time7.setVisibility(View.GONE);
        time8.setVisibility(View.GONE);
        lnprogress.setVisibility(View.GONE);
        notice.setVisibility(View.GONE);
        lnprogress.setVisibility(View.VISIBLE);
        callReportTime.enqueue(new Callback<CallbackTime>() {
            @Override
            public void onResponse(Call<CallbackTime> call, Response<CallbackTime> response) {
                // The progress row is hidden only when the status is "success". With an error
                // status it stays visible and a toast reports the error.
                CallbackTime resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    lnprogress.setVisibility(View.GONE);
                    if (resp.times.size() > 0) {
                        int allItems = 0;
                        for (int i = 0; i < resp.times.size(); i++) {
                            String timeid = resp.times.get(i).IntervalID;
                            if (resp.times.get(i).IsActive.equals("1")) {
                                allItems++;
                                switch (timeid) {
                                    case "1":
                                        time1.setVisibility(View.VISIBLE);
                                        time1.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI = i;
                                        time1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The clicked button is highlighted and the rest are
                                                // reset, which keeps a single visible selection.
                                                // Only CLOCK and the screen label change, and
                                                // nothing is sent until submit.
                                                time1.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI).StartTime);
                                                CLOCK = resp.times.get(finalI).StartTime;
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "2":
                                        time2.setVisibility(View.VISIBLE);
                                        time2.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI1 = i;
                                        time2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI1).StartTime);
                                                CLOCK = resp.times.get(finalI1).StartTime;
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "3":
                                        time3.setVisibility(View.VISIBLE);
                                        time3.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI2 = i;
                                        time3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI2).StartTime);
                                                CLOCK = resp.times.get(finalI2).StartTime;
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "4":
                                        time4.setVisibility(View.VISIBLE);
                                        time4.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI3 = i;
                                        time4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI3).StartTime);
                                                CLOCK = resp.times.get(finalI3).StartTime;
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "5":
                                        time5.setVisibility(View.VISIBLE);
                                        time5.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI4 = i;
                                        time5.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI4).StartTime);
                                                CLOCK = resp.times.get(finalI4).StartTime;
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "6":
                                        time6.setVisibility(View.VISIBLE);
                                        time6.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI5 = i;
                                        time6.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI5).StartTime);
                                                CLOCK = resp.times.get(finalI5).StartTime;
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "7":
                                        time7.setVisibility(View.VISIBLE);
                                        time7.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI6 = i;
                                        time7.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI6).StartTime);
                                                CLOCK = resp.times.get(finalI6).StartTime;
                                                time8.setBackgroundColor(Color.WHITE);
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                    case "8":
                                        time8.setVisibility(View.VISIBLE);
                                        time8.setText("ساعت " + resp.times.get(i).StartTime);
                                        int finalI7 = i;
                                        time8.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                time1.setBackgroundColor(Color.WHITE);
                                                time2.setBackgroundColor(Color.WHITE);
                                                time3.setBackgroundColor(Color.WHITE);
                                                time4.setBackgroundColor(Color.WHITE);
                                                time5.setBackgroundColor(Color.WHITE);
                                                time6.setBackgroundColor(Color.WHITE);
                                                time7.setBackgroundColor(Color.WHITE);
                                                time8.setBackgroundColor(Color.GREEN);
                                                currenttime.setText("ساعت " + resp.times.get(finalI7).StartTime);
                                                CLOCK = resp.times.get(finalI7).StartTime;
                                                vibrateDevice();
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                        // Same rule as the shift dialog: the notice shows only when no active
                        // entry exists.
                        if (allItems == 0) {
                            notice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        notice.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(ActivityCheckout.this, "خطا در لیست زمان بندی برای تاریخ انتخابی", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackTime> call, Throwable t) {

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The toolbar's home arrow goes back. The call still falls through to the superclass handler
     * for its return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * displayData runs on every resume, not once, so cart changes made on other screens, and the
     * totals built from them, appear when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        displayData();
    }

    /**
     * Builds a new cart adapter from the database on every call. setTotalPrice must come after the
     * adapter is assigned because it reads adapter.getItem(). The saved profile then fills the
     * buyer fields, with the phone taken from the stored mobile number rather than from the
     * profile.
     */
    private void displayData() {
        List<Cart> items = db.getActiveCartList();
        adapter = new AdapterShoppingCart(this, false, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        setTotalPrice();

        if (buyerProfile != null) {
            buyer_name.setText(buyerProfile.name);
            phone.setText(sharedPref.getMobileNumber());
            address.setText(buyerProfile.address);
        }
    }

    private void setTotalPrice() {
        // Totals are recomputed from the adapter's list, so they always match the rows on screen.
        List<Cart> items = adapter.getItem();
        Double totalPrice = 0.00;
        Double totalPricecheck = 0.00;
        // Reseller totals: the cash sum uses naghdiprice and the check sum uses chekprice. For
        // example, 3 units at 100,000 cash and 110,000 check give 300,000 and 330,000. No delivery
        // fee is added in this mode. intValue() drops any fraction of the amount.
        if (sharedPref.ishamkar()) {
            for (Cart c : items) {
                totalPrice += c.amount.intValue() * c.naghdiprice;
                totalPricecheck += c.amount.intValue() * c.chekprice;
            }
            _total_fees = totalPrice;
            _total_dis = totalPricecheck;
        } else {
            // Buyer totals: the item sum uses price_item. Savings add amount × (oldprice_item −
            // price_item), only for items with an old price above zero. For example, 2 units at
            // 90,000 with an old price of 100,000 give 180,000 and savings of 20,000. With a
            // delivery fee of 15,000, _total_fees is 195,000.
            for (Cart c : items) {
                totalPrice += c.amount.intValue() * c.price_item;
                if (c.oldprice_item > 0) {
                    totalPricecheck += c.amount.intValue() * c.oldprice_item - c.amount.intValue() * c.price_item;
                }
            }
            _total_fees = totalPrice + info.peyk;
            _total_dis = totalPricecheck;
        }

        // "%1$,.0f" with Locale.US gives comma grouping and ASCII digits, rounded to whole units.
        // For example, 1234567.6 becomes "1,234,568".
        String peyks = String.format(Locale.US, "%1$,.0f", info.peyk);
        String total = String.format(Locale.US, "%1$,.0f", totalPrice);
        _total_fees_str = String.format(Locale.US, "%1$,.0f", _total_fees);
        String totaldis = String.format(Locale.US, "%1$,.0f", _total_dis);

        // set text
        if (sharedPref.ishamkar()) {
            total_order.setText(total + " " + info.currency);
            total_order_check.setText(totaldis + " " + info.currency);
            total_dis.setText(totaldis + " " + info.currency);
            price_peyk.setText("هزینه ارسال به عهده همکار می باشد");
            total_fees.setText(_total_fees_str + " " + info.currency);
        } else {
            total_order.setText(total + " " + info.currency);
            total_order_check.setVisibility(View.GONE);
            total_dis.setText(totaldis + " " + info.currency);
            price_peyk.setText(peyks + " " + info.currency);
            total_fees.setText(_total_fees_str + " " + info.currency);
        }
    }

    /**
     * Validates the active mode's required choices in order. The first failure shows a snackbar
     * and returns. Once everything passes, it saves the buyer profile and opens the matching
     * confirm dialog.
     */
    private void submitForm() {
        // Check Reseller
        if (sharedPref.ishamkar()) {

            // In reseller mode this check looks only at PAY, the payment choice. The order is
            // payment, then date, then shift or clock.
            if (!validateShippinghamkar()) {
                Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_shippinghamkar, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            if (CDATE.equals("")) {
                Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_date, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            // The priority label is copied at submit time, so a later change of priority before
            // resubmitting is picked up.
            sendtypehamkar = OLVTXT;

            // Priorities "1" and "2" need a shift and "3" needs a clock time, which matches the
            // row shown by the priority dialog.
            if (OLV.equals("1") || OLV.equals("2")) {
                if (!validateShift()) {
                    Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_shift, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
            } else if (OLV.equals("3")) {
                if (!validateTime()) {
                    Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_time, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
            }

        } else {
            // Buyer checks: the spinner must be off its prompt, and the name, phone and address
            // must not be blank. The field checks also mark the field with an error and focus it.
            if (!validateShipping()) {
                Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_shipping, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
            if (!validateName()) {
                Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_name, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
            if (!validatePhone()) {
                Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_phone, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
            if (!validateAddress()) {
                Snackbar snackbar = Snackbar.make(parent_view, R.string.invalid_address, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
        }
        // The profile is always built from the three fields, including in reseller mode where they
        // are hidden and hold whatever displayData put in them. It is saved so the next visit
        // fills the fields in, and submitOrderData reads it.
        buyerProfile = new BuyerProfile();
        buyerProfile.name = buyer_name.getText().toString();
        buyerProfile.phone = phone.getText().toString();
        buyerProfile.address = address.getText().toString();
        sharedPref.setBuyerProfile(buyerProfile);
        hideKeyboard();

        // check if user reseller
        if (sharedPref.ishamkar()) {
            dialogConfirmCheckout();
        } else {
            // Spinner position 1 leads to the plain confirmation, and position 2 leads to the
            // online-payment confirmation with the current total.
            if (shipping.getSelectedItemPosition() == 1) {
                dialogConfirmCheckout();
            } else if (shipping.getSelectedItemPosition() == 2) {
                dialogConfirmCheckoutonline(_total_fees);
            }
        }

    }

    /**
     * Builds the order from the form state and posts it. Resellers send their payment label and
     * preOrder "yes", and buyers send "cod" and "no". CLOCK, SHIFT, OLV and CDATE go as they are,
     * so they are empty for buyers. The status is "wait".
     */
    private void submitOrderData() {

        // Create payload
        Checkout checkout = new Checkout();

        String paymentMode;
        String preOrder;
        if (sharedPref.ishamkar()) {
            paymentMode = PAYTXT;
            preOrder = "yes";
        } else {
            preOrder = "no";
            paymentMode = "cod";
        }

        checkout.product_order = new ProductOrder(
                1,
                CLOCK,
                SHIFT,
                OLV,
                CDATE,
                preOrder,
                buyerProfile.name,  // Buyer Name
                buyerProfile.address, // Buyer Address
                buyerProfile.phone, // Buyer Phone
                comment.getText().toString().trim(), // Order note
                paymentMode, // PaymentMode
                _total_fees,
                _total_dis,
                info.peyk,
                sharedPref.getuserid(),
                lat,
                lon,
                "wait",
                sendtypehamkar
        );

        // One detail line per cart row, carrying the unit price and both reseller prices, so the
        // server gets every price field whichever mode is active.
        checkout.product_order_detail = new ArrayList<>();
        for (Cart c : adapter.getItem()) {
            ProductOrderDetail who = new ProductOrderDetail(c.product_id, c.product_name, c.amount, c.price_item, c.naghdiprice, c.chekprice, c.unit);
            checkout.product_order_detail.add(who);
        }

        // The call is kept in callbackCall, which submitOrderDatapay also overwrites.
        callbackCall = RestAdapter.createAPI().submitProductOrder(checkout);
        callbackCall.enqueue(new Callback<CallbackOrder>() {
            @Override
            public void onResponse(Call<CallbackOrder> call, Response<CallbackOrder> response) {
                CallbackOrder resp = response.body();
                // A null body, for example on an HTTP error, or any status other than "success"
                // leads to the retry dialog, which also dismisses the progress dialog.
                if (resp == null || !resp.status.equals("success")) {
                    dialogFailedRetry();
                } else {
                    // On success each cart row is tagged with the new order id. The local active
                    // cart is deleted before the success dialog, so a later resume shows an empty
                    // cart. The "*f-" log marker is added only on this path.
                    Order order = new Order(resp.data.id, resp.data.code, _total_fees_str);
                    for (Cart c : adapter.getItem()) {
                        c.order_id = order.id;
                        order.cart_list.add(c);
                    }
                    // delete cart list
                    db.deleteActiveCart();
                    dialogSuccess(order.code);
                    String logs = sharedPref.getlog();
                    sharedPref.setlog(logs + "*f-" + System.currentTimeMillis());
                }
            }

            @Override
            public void onFailure(Call<CallbackOrder> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // Network or parse failures also offer a retry, unless the call was cancelled.
                if (!call.isCanceled()) dialogFailedRetry();
            }
        });
    }

    /**
     * Online-payment variant of submitOrderData. Clock, shift, priority, date and preOrder are
     * sent as "no", and the payment mode is "online". orderprice is only passed on to
     * dialogSuccesspay.
     */
    private void submitOrderDatapay(final Long orderprice) {

        // Create payload
        Checkout checkout = new Checkout();

        checkout.product_order = new ProductOrder(
                1,
                "no",
                "no",
                "no",
                "no",
                "no",
                buyerProfile.name,  // Buyer Name
                buyerProfile.address, // Buyer Address
                buyerProfile.phone, // Buyer Phone
                comment.getText().toString().trim(), // Order note
                "online", // PaymentMode
                _total_fees,
                _total_dis,
                info.peyk,
                sharedPref.getuserid(),
                lat,
                lon,
                "wait",
                sendtypehamkar
        );

        checkout.product_order_detail = new ArrayList<>();
        for (Cart c : adapter.getItem()) {
            ProductOrderDetail who = new ProductOrderDetail(c.product_id, c.product_name, c.amount, c.price_item, c.naghdiprice, c.chekprice, c.unit);
            checkout.product_order_detail.add(who);
        }

        callbackCall = RestAdapter.createAPI().submitProductOrder(checkout);
        callbackCall.enqueue(new Callback<CallbackOrder>() {
            @Override
            public void onResponse(Call<CallbackOrder> call, Response<CallbackOrder> response) {
                CallbackOrder resp = response.body();
                // Failure handling matches submitOrderData. On success the cart is cleared, and
                // the pay dialog opens instead of the order-history redirect.
                if (resp == null || !resp.status.equals("success")) {
                    dialogFailedRetry();
                } else {
                    Order order = new Order(resp.data.id, resp.data.code, _total_fees_str);
                    for (Cart c : adapter.getItem()) {
                        c.order_id = order.id;
                        order.cart_list.add(c);
                    }
                    // delete cart list
                    db.deleteActiveCart();
                    dialogSuccesspay(order.code, orderprice);
                }
            }

            @Override
            public void onFailure(Call<CallbackOrder> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (!call.isCanceled()) dialogFailedRetry();
            }
        });
    }

    /**
     * Shows the progress dialog, then posts the submit after 2000 ms on a Handler created on the
     * UI thread. The payload is built when the Runnable runs, so it reads the form state at that
     * moment.
     */
    private void delaySubmitOrderData() {
        progressDialog.show();
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        submitOrderData();
                    }
                }, 2000);
    }

    /**
     * Same two-second delayed start for the online path, keeping orderprice for the success
     * dialog.
     */
    private void delaySubmitOrderDatapay(final Long orderprice) {
        progressDialog.show();
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        submitOrderDatapay(orderprice);
                    }
                }, 2000);
    }

    /**
     * The Yes button starts the delayed plain submit, and No just closes the dialog.
     * dialogFailedRetry offers the same delayed submit again.
     */
    public void dialogConfirmCheckout() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(getString(R.string.confirm_checkout));
        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delaySubmitOrderData();
            }
        });
        builder.setNegativeButton(R.string.NO, null);
        builder.show();
    }

    /**
     * Opens the account history dialog for a customer code and starts two requests at once. The
     * analysis request fills the balance, position, monthly chart and table. The transfer request
     * fills the transfer list. Neither waits for the other.
     */
    private void dialoggethistory(String code) {
        // These are fields shared with the analysis callback and playBeeps, so they are
        // reset each time the dialog opens.
        row = 0;
        beep = 0;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_score);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button cancel = dialog.findViewById(R.id.cancel);
        final TextView retchek = dialog.findViewById(R.id.retchek);
        final TextView tahliltxt = dialog.findViewById(R.id.tahliltxt);
        final TextView margooee = dialog.findViewById(R.id.margooee);
        // The chart field is reassigned to this dialog's chart, and the analysis callback draws
        // into it.
        chart = dialog.findViewById(R.id.chart);
        final TextView rtobe = dialog.findViewById(R.id.rtobe);
        final LinearLayout sln = dialog.findViewById(R.id.sln);
        final ImageView emoji = dialog.findViewById(R.id.emoji);
        final TextView fullname = dialog.findViewById(R.id.fullname);
        final TextView mande = dialog.findViewById(R.id.mande);
        final TextView paytype = dialog.findViewById(R.id.paytype);
        final TextView date = dialog.findViewById(R.id.date);
        final TextView sum = dialog.findViewById(R.id.sum);
        final TextView noln = dialog.findViewById(R.id.noln);
        final RelativeLayout lastrl = dialog.findViewById(R.id.lastrl);
        recyclerView2 = dialog.findViewById(R.id.recyclerViewdetail);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        havaleadapter = new AdapterHavale(this, new ArrayList<Havale>());
        // Tapping a transfer row opens its detail screen with the Havale object as an intent
        // extra.
        havaleadapter.setOnItemClickListener(new AdapterHavale.OnAccept() {
            @Override
            public void onItemClick(View view, Havale obj, int position) {
                Intent intent = new Intent(ActivityCheckout.this, Activityhavaledetail.class);
                intent.putExtra("havalenumber", obj);
                startActivity(intent);
            }
        });
        dataTableAdapter = new DataTableAdapter(new ArrayList<DataModel>(), this);
        ((RecyclerView) dialog.findViewById(R.id.recyclerViewtable)).setAdapter(dataTableAdapter);
        recyclerView2.setAdapter(havaleadapter);
        recyclerView2.setNestedScrollingEnabled(false);
        fullname.setText(sharedPref.getloginfullname() + " (" + code + ") ");
        progressBarhistort = dialog.findViewById(R.id.progressbarhistory);
        // A fresh entry list for each dialog, filled only once by the analysis callback.
        final List<BarEntry> entries = new ArrayList<BarEntry>();

        API service = RestAdapter.createAPI();
        // Only the transfer callback hides this bar. The analysis callback never touches it.
        progressBarhistort.setVisibility(View.VISIBLE);
        tahlilCall = service.gettahlil(code);
        tahlilCall.enqueue(new Callback<CallbackTahlil>() {
            @Override
            public void onResponse(Call<CallbackTahlil> call, Response<CallbackTahlil> response) {
                CallbackTahlil resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // current and RTB are kept in fields. current is used below to leave the
                    // current month out of the arrears count. A position of "0" is shown as "?".
                    current = resp.current;
                    mande.setText(resp.mande);
                    RTB = resp.position;
                    if (resp.position.equals("0")) {
                        rtobe.setText("?");
                    } else {
                        rtobe.setText(resp.position);
                    }


                    // قسمت شکلک به ازای مانده
                    if (Long.valueOf(resp.price) > 0) {
                        emoji.setImageResource(R.drawable.smilee);
                        sln.setBackgroundResource(R.drawable.backorange);
                    } else if (Long.valueOf(resp.price) == 0) {
                        emoji.setImageResource(R.drawable.question);
                        sln.setBackgroundResource(R.drawable.backblue);
                    } else {
                        emoji.setImageResource(R.drawable.angry);
                        sln.setBackgroundResource(R.drawable.backred);
                    }


                    // Twelve monthly slots. Missing chart values stay 0, and slot i becomes a bar
                    // at x = i + 1, so the months sit at positions 1 to 12.
                    float[] mlist = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    try {
                        for (int i = 0; i < resp.chart.size(); i++) {
                            mlist[i] = Float.parseFloat(resp.chart.get(i));
                        }
                        for (int k = 0; k < 12; k++) {
                            float value = mlist[k];
                            System.out.println(value);
                        }

                        for (int i = 0; i < 12; ++i) {
                            entries.add(new BarEntry(i + 1, mlist[i]));
                        }
                        BarDataSet set = new BarDataSet(entries, "");
                        List<GradientColor> gradientColors = new ArrayList<>();
                        // Each bar's gradient follows its sign. Zero or positive runs from light
                        // gray to green, and negative runs from red to light gray. For example, a
                        // chart of ["5", "-2"] gives a green bar of 5, a red bar of -2, and ten
                        // green bars of 0.
                        for (int i = 0; i < 12; i++) {
                            if (mlist[i] >= 0) {
                                gradientColors.add(new GradientColor(Color.LTGRAY, Color.GREEN));
                            } else {
                                gradientColors.add(new GradientColor(Color.RED, Color.LTGRAY));
                            }
                        }
                        set.setGradientColors(gradientColors);
                        BarData data = new BarData(set);
                        // The Yekan font is loaded from assets once and used for the values, both
                        // axes, the legend and the description.
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
                        data.setValueTypeface(tf);
                        data.setBarWidth(0.7f);
                        chart.setData(data);


                        XAxis xAxis = chart.getXAxis();
                        xAxis.setValueFormatter(new MyXAxisValueFormatter());
                        // Granularity 1 with twelve labels gives one label per bar. The labels
                        // come from MyXAxisValueFormatter and are rotated vertically.
                        xAxis.setGranularity(1f);
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        xAxis.setTextSize(9f);
                        xAxis.setLabelCount(12);
                        xAxis.setTypeface(tf);
                        xAxis.setLabelRotationAngle(-90);
                        YAxis leftAxis = chart.getAxisLeft();
                        leftAxis.setTypeface(tf);
                        YAxis rightAxis = chart.getAxisRight();
                        Legend l = chart.getLegend();
                        l.setTypeface(tf);
                        rightAxis.setTypeface(tf);
                        Description description = new Description();
                        description.setText("");
                        description.setTextSize(8);
                        description.setTypeface(tf);
                        chart.setDescription(description);
                        // invalidate() redraws the chart with the data set above.
                        chart.invalidate();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A count of "0" is shown as "ندارد". Any other count is shown with its
                        // unit word.
                        if (resp.nopass.equals("0")) {
                            retchek.setText("ندارد");
                        } else {
                            retchek.setText(resp.nopass + " فقره ");
                        }
                        if (resp.ret.equals("0")) {
                            margooee.setText("ندارد");
                        } else {
                            margooee.setText(resp.ret + " دفعه ");
                        }

                        tahliltxt.setText("توجه ! " + resp.txt);
                        // The table is cleared and refilled from the response.
                        dataTableAdapter.resetListData();
                        dataTableAdapter.setItems(resp.datamodel);
                        dataTableAdapter.notifyDataSetChanged();
                        stringBuilder = new StringBuilder();
                        // Months other than the current one each add to row. Those whose analysis
                        // text is neither "0 ریال" nor negative also add a line to stringBuilder
                        // and increment beep. For example, past months of "0 ریال", "-5" and
                        // "120,000 ریال" give row 3 and beep 1.
                        for (DataModel model : resp.datamodel) {
                            if (!current.equals(model.getMah())) {
                                if (!model.getTahlil().equals("0 ریال") && !model.getTahlil().startsWith("-")) {
                                    stringBuilder.append(model.getMah() + " : مبلغ " + model.getTahlil() + "،").append("\n");
                                    beep++;
                                }
                                row++;
                            }
                        }

                        // A single flagged month gives no alert, and beep returns to 0. Two or
                        // more flagged months switch the face to angry and start playBeeps, which
                        // plays once per flagged month.
                        if (beep < 2)
                            beep = 0;
                        else {
                            AnimationUtils.loadAnimation(ActivityCheckout.this, R.drawable.vibrate_anim);
                            emoji.setImageResource(R.drawable.angry);
                            playBeeps();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body or a non-success status leaves the other analysis views at their
                    // layout defaults and puts an error message in the balance field.
                    mande.setText(" خطا در محاسبه مانده ");
                }
            }

            @Override
            public void onFailure(Call<CallbackTahlil> call, Throwable t) {
                Toast.makeText(ActivityCheckout.this, "خطا...", Toast.LENGTH_SHORT).show();
            }
        });

        callbackCallhavale = service.searchcode(code);
        progressBarhistort.setVisibility(View.VISIBLE);
        callbackCallhavale.enqueue(new Callback<CallbackHavale>() {
            @Override
            public void onResponse(Call<CallbackHavale> call, Response<CallbackHavale> response) {
                CallbackHavale resp = response.body();
                // A success fills the transfer list. Any other result hides the list and shows the
                // empty-state text. Both branches hide the progress bar.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView2.setVisibility(View.VISIBLE);
                    noln.setVisibility(View.GONE);
                    progressBarhistort.setVisibility(View.GONE);
                    havaleadapter.resetListData();
                    havaleadapter.setItems(resp.havale);
                    havaleadapter.notifyDataSetChanged();
                } else {
                    progressBarhistort.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.GONE);
                    noln.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CallbackHavale> call, Throwable t) {
                // A network failure of the transfer request closes the whole history dialog, even
                // if the analysis request already filled it.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is shown right away, and both callbacks update its views whenever their
        // responses arrive.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Chooses between a data-error toast and a no-internet toast, using NetworkCheck.
     */
    private void onFailRequest() {
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(ActivityCheckout.this, "خطادر دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ActivityCheckout.this, "مشکل ارتباط با اینترنت", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the sound and vibrates 500 ms every 1.5 s, beep times in all, then releases the
     * player. The counter sits in a one-element array so the Runnable can change it, and beep is
     * read again on each run.
     */
    private void playBeeps() {
        final Handler handler = new Handler();
        final int[] count = {0};
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.sor);
        final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Because beep is read on each tick and dialoggethistory resets it to 0, opening
                // the history dialog again during playback ends the loop at the next tick.
                if (count[0] < beep) {
                    mp.start();
                    count[0]++;
                    handler.postDelayed(this, 1500);
                    vibe.vibrate(500);

                } else {
                    // When the count is reached, no further tick is posted, so the player is
                    // released exactly once.
                    mp.release();
                }
            }
        });
    }

    /////////// START ONLINE PAY ///////////////////
    public void dialogConfirmCheckoutonline(final Double total) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("تایید عملیات");
        builder.setMessage("پرداخت به صورت انلاین انجام شود ؟ بعد از عملیات پرداخت، دکمه تکمیل فرایند خرید را فشار دهید تا مجددا به اپلیکیشن هدایت شوید و جزئیات خرید ثبت شود.");
        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delaySubmitOrderDatapay(total.longValue());
            }
        });
        builder.setNegativeButton(R.string.NO, null);
        builder.show();
    }

    /**
     * Any failed submit lands here. Retry resubmits with the current form state, through
     * submitOrderDatapay when a buyer has online payment chosen and through submitOrderData
     * otherwise.
     */
    public void dialogFailedRetry() {
        progressDialog.dismiss();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.failed);
        builder.setMessage(getString(R.string.failed_checkout));
        builder.setPositiveButton(R.string.TRY_AGAIN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The route is chosen again from the current spinner position and mode when the
                // retry button is tapped.
                if (!sharedPref.ishamkar() && shipping.getSelectedItemPosition() == 2) {
                    delaySubmitOrderDatapay(_total_fees.longValue());
                } else {
                    delaySubmitOrderData();
                }
            }
        });
        builder.show();
    }

    /**
     * The OK button dismisses the dialog, opens the order history and finishes this screen, so
     * Back does not return to the now-empty checkout. The negative callback does nothing.
     */
    public void dialogSuccess(String orderNumber) {
        progressDialog.dismiss();
        DialogUtils dialogUtils = new DialogUtils(this);
        Dialog dialog = dialogUtils.buildDialogInfo(
                getString(R.string.success_checkout),
                String.format(getString(R.string.msg_success_checkout), orderNumber),
                getString(R.string.OK),
                R.drawable.checked,
                new CallbackDialog() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        ActivityCheckout.this.startActivity(new Intent(getApplicationContext(), ActivityOrderHistory.class));
                        ActivityCheckout.this.finish();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                    }
                });
        dialog.show();
    }

    /**
     * The button label joins the payit string with the formatted total and currency. The total is
     * read from _total_fees_str, not priceorder. Tapping only dismisses the dialog and the
     * activity stays open.
     */
    public void dialogSuccesspay(String orderNumber, Long priceorder) {
        progressDialog.dismiss();
        DialogUtils dialogUtils = new DialogUtils(this);
        Dialog dialog = dialogUtils.buildDialogInfo(
                getString(R.string.success_checkout),
                String.format(getString(R.string.msg_success_checkout_pay), orderNumber),
                getString(R.string.payit) + _total_fees_str + " " + info.currency,
                R.drawable.checked,
                new CallbackDialog() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                    }
                });
        dialog.show();
    }

    /////////// END ONLINE PAY /////////////////

    /////////// START VALIDATE USER FORM ///////////////////

    private boolean validateName() {
        // Blank or whitespace-only text fails. The error text goes on the layout and the field
        // takes focus. Valid text turns off the error display.
        if (buyer_name.getText().toString().trim().isEmpty()) {
            buyer_name_lyt.setError(getString(R.string.invalid_name));
            requestFocus(buyer_name);
            return false;
        } else {
            buyer_name_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePhone() {
        // Only checks that the phone is not blank after trimming. Its format is not checked.
        if (phone.getText().toString().trim().isEmpty()) {
            phone_lyt.setError(getString(R.string.invalid_phone));
            requestFocus(phone);
            return false;
        } else {
            phone_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateAddress() {
        // Same emptiness rule for the address, with trimmed whitespace counting as empty.
        if (address.getText().toString().trim().isEmpty()) {
            address_lyt.setError(getString(R.string.invalid_address));
            requestFocus(address);
            return false;
        } else {
            address_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateShipping() {
        // Position 0 is the prompt entry that iniComponent inserts, so any real shipping choice
        // passes.
        if (shipping.getSelectedItemPosition() == 0) {
            return false;
        } else {
            return true;
        }
    }

    private boolean validateShippinghamkar() {
        // Despite its name, this checks that a payment option was picked, by testing for a
        // non-empty PAY.
        if (PAY.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    private boolean validateShift() {
        // SHIFT is set only by a tap in the shift dialog. Choosing a new date or a new priority
        // empties it again.
        if (SHIFT.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    private boolean validateTime() {
        // CLOCK is filled and cleared under the same rules as SHIFT, through the clock dialog.
        if (CLOCK.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Ties one watched field to its validator through the view id, so errors appear or clear while
     * the user types.
     */
    private class CheckoutTextWatcher implements TextWatcher {

        private View view;

        private CheckoutTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            // Only the name, phone and address ids have cases. Any other view, such as the comment
            // field, is ignored.
            switch (view.getId()) {
                case R.id.buyer_name:
                    validateName();
                    break;
                case R.id.phone:
                    validatePhone();
                    break;
                case R.id.address:
                    validateAddress();
                    break;
            }
        }
    }

    private void requestFocus(View view) {
        // The soft input is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void hideKeyboard() {
        // Hides the keyboard through the focused view's window token. Nothing happens when no view
        // has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /////////// END VALIDATE USER FORM ///////////////////

}
