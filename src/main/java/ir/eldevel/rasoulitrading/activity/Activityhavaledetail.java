/*
 * Shows the progress of one Havale record, passed in through the starting intent, as a timeline of
 * stage cards, and lets the user dial the staff responsible for each stage. onCreate reads the
 * record, builds the toolbar and calls initComponent. initComponent binds the views, attaches the
 * dial listeners and chooses which card of each stage is visible from the record's status fields.
 * getphonenumber then fetches the phone list over Retrofit into the shared phonelist field. Every
 * listener reads that field only when tapped, so numbers that arrive after the screen is built are
 * still used, and a number of "0" produces a waiting toast instead of a dial.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterSearch;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackHavale;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackSarparast;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Havale;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.Locale;
import java.util.Random;

import pl.hypeapp.materialtimelineview.MaterialTimelineView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activityhavaledetail extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it refers to the instance of this activity created most recently.
     */
    static Activityhavaledetail activityhavaledetail;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AdapterSearch adapter;
    private ProgressDialog pDialog;
    private ProgressBar progressBar;
    private Call<CallbackHavale> callbackCall = null;
    private Call<CallbackSarparast> sarparastCall = null;
    private SharedPref sharedPref;
    /**
     * The record shown on screen, read from the "havalenumber" extra; initToolbar and
     * initComponent dereference it, so the starting intent is expected to carry it.
     */
    private Havale myhavale = null;
    /**
     * Phone numbers used by every call button. It starts as a freshly constructed
     * CallbackSarparast and is replaced as a whole by getphonenumber's callback; listeners read
     * this field at tap time instead of capturing a copy, so they see the replacement.
     */
    private CallbackSarparast phonelist;
    private String TAG = "Activityhavaledetail";

    private TextView numberhavale;
    private TextView sabttime;
    private TextView sabt_description;

    /**
     * Accounting cards, one per outcome: sec1 for approval codes "1" and "5", sec2 for "2", sec3
     * for "4" and "6", sec4 for "3" and sec5 for "0".
     */
    private CardView hesabdarisec1;
    private TextView hesabdaristatus;
    private TextView hesabdari_description;
    private TextView hesabdaritime;

    private CardView hesabdarisec2;
    private TextView hesabdaristatus2;
    private TextView hesabdari_description2;
    private TextView hesabdaritime2;
    private TextView callhesabdari2;

    private CardView hesabdarisec3;
    private TextView hesabdaristatus3;
    private TextView hesabdari_description3;
    private TextView hesabdaritime3;
    private TextView callhesabdari3;

    private CardView hesabdarisec4;
    private TextView hesabdaristatus4;
    private TextView hesabdari_description4;
    private TextView hesabdaritime4;
    private TextView callhesabdari4;

    private CardView hesabdarisec5;

    /**
     * In each stage pair below, the first card shows who finished the stage and when, and the
     * second is the not-yet-done card.
     */
    private CardView printsec1;
    private CardView printsec2;
    private TextView print_description;
    private TextView printtime;
    private TextView printcall;


    private CardView hamkarsec1;
    private CardView hamkarsec2;
    private TextView hamkar_description;
    private TextView hamkartime;
    private TextView hamkarcall;

    private CardView checksec1;
    private CardView checksec2;
    private TextView check_description;
    private TextView checktime;
    private TextView checkcall;

    /**
     * Packing stage: boxsec1 is packed, boxsec2 is the extra transfer card, boxsec3 is not yet
     * packed; toptrans is the timeline marker shown only for a transfer.
     */
    private CardView boxsec1;
    private CardView boxsec2;
    private CardView boxsec3;
    private TextView box_description;
    private TextView trans_description;
    private TextView boxtime;
    private TextView transtime;
    private TextView boxcall;
    private TextView trans;
    private MaterialTimelineView toptrans;

    private CardView exitsec1;
    private CardView exitsec2;
    private TextView exit_description;
    private TextView exittime;
    private TextView exitcall;


    private LinearLayout noln;
    /**
     * Row that holds the exit call button; shown only for accounting codes "1" and "5".
     */
    private LinearLayout exitcallln;



    /**
     * Returns the instance stored by onCreate, or null if no instance of this activity has been
     * created yet.
     */
    public static Activityhavaledetail getInstance() {
        return activityhavaledetail;
    }


    /**
     * Wrapping the base context makes views inflated by this activity pass through ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        sharedPref = new SharedPref(this);
        // Sets the layout direction from the Persian locale, which is written right to left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));

        activityhavaledetail = this;
        phonelist = new CallbackSarparast();

        // Without extras myhavale stays null.
        if (getIntent().getExtras() != null) {
            myhavale = (Havale) getIntent().getExtras().get("havalenumber");
        }

        // Order matters here: initToolbar reads myhavale.number for the title, and initComponent
        // needs both the inflated layout and the record. getphonenumber runs last, which is fine
        // because the listeners only read phonelist when tapped.
        initToolbar();
        initComponent();


        getphonenumber();
    }



    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is required.
     */
    public void calluser(String phoneno) {
        Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneno));
        startActivity(in);
    }

    /**
     * Binds views, attaches dial listeners, then sets each stage's card visibility and text from
     * myhavale. It is also run again by refreshme, which rebinds the views and replaces every
     * listener.
     */
    private void initComponent() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        numberhavale = (TextView) findViewById(R.id.numberhavale);
        sabttime = (TextView) findViewById(R.id.sabttime);
        sabt_description = (TextView) findViewById(R.id.sabt_description);

        hesabdarisec1 = (CardView) findViewById(R.id.hesabdarisec1);
        hesabdaristatus = (TextView) findViewById(R.id.hesabdaristatus);
        hesabdari_description = (TextView) findViewById(R.id.hesabdari_description);
        hesabdaritime = (TextView) findViewById(R.id.hesabdaritime);

        hesabdarisec2 = (CardView) findViewById(R.id.hesabdarisec2);
        hesabdaristatus2 = (TextView) findViewById(R.id.hesabdaristatus2);
        hesabdari_description2 = (TextView) findViewById(R.id.hesabdari_description2);
        hesabdaritime2 = (TextView) findViewById(R.id.hesabdaritime2);
        callhesabdari2 = (TextView) findViewById(R.id.callhesabdari2);

        hesabdarisec3 = (CardView) findViewById(R.id.hesabdarisec3);
        hesabdaristatus3 = (TextView) findViewById(R.id.hesabdaristatus3);
        hesabdari_description3 = (TextView) findViewById(R.id.hesabdari_description3);
        hesabdaritime3 = (TextView) findViewById(R.id.hesabdaritime3);
        callhesabdari3 = (TextView) findViewById(R.id.callhesabdari3);

        hesabdarisec4 = (CardView) findViewById(R.id.hesabdarisec4);
        hesabdaristatus4 = (TextView) findViewById(R.id.hesabdaristatus4);
        hesabdari_description4 = (TextView) findViewById(R.id.hesabdari_description4);
        hesabdaritime4 = (TextView) findViewById(R.id.hesabdaritime4);
        callhesabdari4 = (TextView) findViewById(R.id.callhesabdari4);

        hesabdarisec5 = (CardView) findViewById(R.id.hesabdarisec5);


        // Each tap picks one of hs1, hs2 or hs3 through generate_random(1, 3). The same rule is
        // used by the other two accounting buttons and, past its own gate, by the print button.
        // Because the choice is made per tap, one tap may hit a number that is still "0" and toast
        // even when another of the three is already loaded.
        callhesabdari2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int randomNumber = generate_random(1, 3);

                switch (randomNumber) {
                    case 1:
                        // A number of "0" is treated as not fetched yet: a toast is shown and
                        // nothing is dialed.
                        if (phonelist.hs1.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs1);
                        }
                        break;

                    case 2:
                        if (phonelist.hs2.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs2);
                        }
                        break;

                    case 3:
                        if (phonelist.hs3.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs3);
                        }
                        break;
                }
            }
        });

        // Same random choice among hs1 to hs3 as callhesabdari2.
        callhesabdari3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int randomNumber = generate_random(1, 3);

                switch (randomNumber) {
                    case 1:
                        if (phonelist.hs1.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs1);
                        }
                        break;

                    case 2:
                        if (phonelist.hs2.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs2);
                        }
                        break;

                    case 3:
                        if (phonelist.hs3.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs3);
                        }
                        break;
                }
            }
        });

        // Same random choice among hs1 to hs3 as callhesabdari2.
        callhesabdari4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int randomNumber = generate_random(1, 3);

                switch (randomNumber) {
                    case 1:
                        if (phonelist.hs1.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs1);
                        }
                        break;

                    case 2:
                        if (phonelist.hs2.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs2);
                        }
                        break;

                    case 3:
                        if (phonelist.hs3.equals("0")) {
                            Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                        } else {
                            calluser(phonelist.hs3);
                        }
                        break;
                }
            }
        });


        printsec1 = (CardView) findViewById(R.id.printsec1);
        printsec2 = (CardView) findViewById(R.id.printsec2);
        print_description = (TextView) findViewById(R.id.print_description);
        printtime = (TextView) findViewById(R.id.printtime);
        printcall = (TextView) findViewById(R.id.printcall);

        // While acstatus is "0", before accounting has acted, the tap only shows a toast refusing
        // follow-up. After that it dials one of hs1 to hs3 at random, like the accounting buttons.
        printcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myhavale.acstatus.equals("0")) {
                    Toast.makeText(Activityhavaledetail.this, "تا پایان اقدام حسابداری امکان پیگیری وجود ندارد", Toast.LENGTH_LONG).show();
                } else {
                    int randomNumber = generate_random(1, 3);

                    switch (randomNumber) {
                        case 1:
                            if (phonelist.hs1.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.hs1);
                            }
                            break;

                        case 2:
                            if (phonelist.hs2.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.hs2);
                            }
                            break;

                        case 3:
                            if (phonelist.hs3.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.hs3);
                            }
                            break;
                    }
                }
            }
        });


        hamkarsec1 = (CardView) findViewById(R.id.hamkarsec1);
        hamkarsec2 = (CardView) findViewById(R.id.hamkarsec2);
        hamkar_description = (TextView) findViewById(R.id.hamkar_description);
        hamkartime = (TextView) findViewById(R.id.hamkartime);
        hamkarcall = (TextView) findViewById(R.id.hamkarcall);

        // Past the acstatus gate, the number depends on myhavale.anbar: "1", "2" and "3" pick ma1,
        // ma2 and ma3. Any other anbar value matches no case, and the tap does nothing.
        hamkarcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myhavale.acstatus.equals("0")) {
                    Toast.makeText(Activityhavaledetail.this, "تا پایان اقدام حسابداری امکان پیگیری وجود ندارد", Toast.LENGTH_LONG).show();
                } else {
                    switch (myhavale.anbar) {

                        case "1":
                            if (phonelist.ma1.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.ma1);
                            }
                            break;

                        case "2":
                            if (phonelist.ma2.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.ma2);
                            }
                            break;

                        case "3":
                            if (phonelist.ma3.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.ma3);
                            }
                            break;

                    }

                }
            }
        });


        checksec1 = (CardView) findViewById(R.id.checksec1);
        checksec2 = (CardView) findViewById(R.id.checksec2);
        check_description = (TextView) findViewById(R.id.check_description);
        checktime = (TextView) findViewById(R.id.checktime);
        checkcall = (TextView) findViewById(R.id.checkcall);

        // Same acstatus gate and anbar selection as hamkarcall, but using ck1 to ck3.
        checkcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myhavale.acstatus.equals("0")) {
                    Toast.makeText(Activityhavaledetail.this, "تا پایان اقدام حسابداری امکان پیگیری وجود ندارد", Toast.LENGTH_LONG).show();
                } else {
                    switch (myhavale.anbar) {

                        case "1":
                            if (phonelist.ck1.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.ck1);
                            }
                            break;

                        case "2":
                            if (phonelist.ck2.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.ck2);
                            }
                            break;

                        case "3":
                            if (phonelist.ck3.equals("0")) {
                                Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                            } else {
                                calluser(phonelist.ck3);
                            }
                            break;

                    }

                }
            }
        });

        boxsec1 = (CardView) findViewById(R.id.boxsec1);
        boxsec2 = (CardView) findViewById(R.id.boxsec2);
        boxsec3 = (CardView) findViewById(R.id.boxsec3);
        box_description = (TextView) findViewById(R.id.box_description);
        trans_description = (TextView) findViewById(R.id.trans_description);
        boxtime = (TextView) findViewById(R.id.boxtime);
        transtime = (TextView) findViewById(R.id.transtime);
        boxcall = (TextView) findViewById(R.id.boxcall);
        trans = (TextView) findViewById(R.id.trans);
        toptrans = (MaterialTimelineView) findViewById(R.id.toptrans);

        exitsec1 = (CardView) findViewById(R.id.exitsec1);
        exitsec2 = (CardView) findViewById(R.id.exitsec2);
        exit_description = (TextView) findViewById(R.id.exit_description);
        exittime = (TextView) findViewById(R.id.exittime);
        exitcall = (TextView) findViewById(R.id.exitcall);
        exitcallln = (LinearLayout) findViewById(R.id.exitcallln);


        // The exit call row appears only for acstatus "1" or "5", the two codes that also show
        // accounting card sec1. Inside, the listener depends on transfer_status: "0" attaches a
        // dialer keyed on anbar, "1" attaches one keyed on transfer_from. Any other
        // transfer_status leaves exitcall with no listener from this method.
        if (!myhavale.acstatus.equals("1") && !myhavale.acstatus.equals("5")) {
            exitcallln.setVisibility(View.GONE);
        } else {
            exitcallln.setVisibility(View.VISIBLE);
            // Transfer status "0": the number comes from mx1, mx2 or mx3 by anbar; an anbar
            // outside "1" to "3" does nothing.
            if (myhavale.transfer_status.equals("0")) {
                exitcall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (myhavale.anbar) {

                            case "1":
                                if (phonelist.mx1.equals("0")) {
                                    Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                                } else {
                                    calluser(phonelist.mx1);
                                }
                                break;

                            case "2":
                                if (phonelist.mx2.equals("0")) {
                                    Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                                } else {
                                    calluser(phonelist.mx2);
                                }
                                break;

                            case "3":
                                if (phonelist.mx3.equals("0")) {
                                    Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                                } else {
                                    calluser(phonelist.mx3);
                                }
                                break;

                        }
                    }
                });
            }

            // Transfer status "1": the number is chosen by transfer_from, the code of the place
            // the record was moved from, instead of by anbar.
            if (myhavale.transfer_status.equals("1")) {
                exitcall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (myhavale.transfer_from) {

                            case "1":
                                if (phonelist.mxt1.equals("0")) {
                                    Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                                } else {
                                    calluser(phonelist.mxt1);
                                }
                                break;

                            case "2":
                                if (phonelist.mx2.equals("0")) {
                                    Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                                } else {
                                    calluser(phonelist.mx2);
                                }
                                break;

                            case "3":
                                if (phonelist.mxt3.equals("0")) {
                                    Toast.makeText(Activityhavaledetail.this, "در حال دریافت شماره موبایل", Toast.LENGTH_LONG).show();
                                } else {
                                    calluser(phonelist.mxt3);
                                }
                                break;

                        }
                    }
                });
            }
        }


        // Everything below only sets visibility and text; the listeners above read myhavale again
        // at tap time.
        if (myhavale != null) {

            // Hidden first so that it reappears only in the packed-and-transferred branch further
            // down; this also resets it when initComponent is run again.
            toptrans.setVisibility(View.GONE);

            numberhavale.setText(myhavale.number);
            sabttime.setText(myhavale.created_at);
            sabt_description.setText("ثبت توسط " + myhavale.sabtname);

            // Each accounting branch shows its own card and hides the other four, so exactly one
            // card is visible for codes "0" to "6". Only the visible card gets the actor name and
            // time. Any other acstatus matches no branch and leaves the visibility as the layout
            // defines it.
            if (myhavale.acstatus.equals("1") || myhavale.acstatus.equals("5")) {
                hesabdarisec5.setVisibility(View.GONE);
                hesabdarisec4.setVisibility(View.GONE);
                hesabdarisec3.setVisibility(View.GONE);
                hesabdarisec2.setVisibility(View.GONE);
                hesabdarisec1.setVisibility(View.VISIBLE);
                hesabdari_description.setText("توسط " + myhavale.acname);
                hesabdaritime.setText(myhavale.actime);
                // Codes "1" and "5" share card sec1 and differ only in this status label.
                if (myhavale.acstatus.equals("1")) {
                    hesabdaristatus.setText("تایید نقدی");
                }
                if (myhavale.acstatus.equals("5")) {
                    hesabdaristatus.setText("تایید چکی");
                }
            }

            if (myhavale.acstatus.equals("2")) {
                hesabdarisec2.setVisibility(View.VISIBLE);
                hesabdarisec1.setVisibility(View.GONE);
                hesabdarisec3.setVisibility(View.GONE);
                hesabdarisec4.setVisibility(View.GONE);
                hesabdarisec5.setVisibility(View.GONE);
                hesabdari_description2.setText("توسط " + myhavale.acname);
                hesabdaritime2.setText(myhavale.actime);
                hesabdaristatus2.setText("تایید جمع آوری");
            }

            if (myhavale.acstatus.equals("4") || myhavale.acstatus.equals("6")) {
                hesabdarisec3.setVisibility(View.VISIBLE);
                hesabdarisec1.setVisibility(View.GONE);
                hesabdarisec2.setVisibility(View.GONE);
                hesabdarisec4.setVisibility(View.GONE);
                hesabdarisec5.setVisibility(View.GONE);
                hesabdari_description3.setText("توسط " + myhavale.acname);
                hesabdaritime3.setText(myhavale.actime);
                hesabdaristatus3.setText("ابطال شد");
            }

            if (myhavale.acstatus.equals("3")) {
                hesabdarisec4.setVisibility(View.VISIBLE);
                hesabdarisec3.setVisibility(View.GONE);
                hesabdarisec1.setVisibility(View.GONE);
                hesabdarisec2.setVisibility(View.GONE);
                hesabdarisec5.setVisibility(View.GONE);
                hesabdari_description4.setText("توسط " + myhavale.acname);
                hesabdaritime4.setText(myhavale.actime);
                hesabdaristatus4.setText("در انتظار بررسی");
            }

            // Code "0" has no actor or time yet, so sec5 is shown without setting any text.
            if (myhavale.acstatus.equals("0")) {
                hesabdarisec4.setVisibility(View.GONE);
                hesabdarisec3.setVisibility(View.GONE);
                hesabdarisec1.setVisibility(View.GONE);
                hesabdarisec2.setVisibility(View.GONE);
                hesabdarisec5.setVisibility(View.VISIBLE);
            }


            // prstatus is numeric: any positive value counts as printed and shows the printer name
            // and time; zero or negative shows the pending card.
            if (myhavale.prstatus > 0) {
                printsec1.setVisibility(View.VISIBLE);
                printsec2.setVisibility(View.GONE);
                print_description.setText("چاپگر " + myhavale.prname);
                printtime.setText(myhavale.prtime);
            } else {
                printsec2.setVisibility(View.VISIBLE);
                printsec1.setVisibility(View.GONE);
            }


            // Only exactly "1" shows the done card with the collector's name and time; any other
            // value, including "0", shows the pending card.
            if (myhavale.ham_status.equals("1")) {
                hamkarsec1.setVisibility(View.VISIBLE);
                hamkarsec2.setVisibility(View.GONE);
                hamkar_description.setText("جمع آوری توسط  " + myhavale.ham_name);
                hamkartime.setText(myhavale.ham_zaman);
            } else {
                hamkarsec2.setVisibility(View.VISIBLE);
                hamkarsec1.setVisibility(View.GONE);
            }


            // Same rule as the hamkar stage: only "1" shows the done card.
            if (myhavale.check_status.equals("1")) {
                checksec1.setVisibility(View.VISIBLE);
                checksec2.setVisibility(View.GONE);
                check_description.setText("چک حواله توسط " + myhavale.check_name);
                checktime.setText(myhavale.check_zaman);
            } else {
                checksec2.setVisibility(View.VISIBLE);
                checksec1.setVisibility(View.GONE);
            }

            // hcheck_status "0" shows only the pending card boxsec3. Any other value shows boxsec1
            // with the packer and time, plus boxsec2 and the toptrans marker when transfer_status
            // is "1".
            if (myhavale.hcheck_status.equals("0")) {
                boxsec1.setVisibility(View.GONE);
                boxsec2.setVisibility(View.GONE);
                boxsec3.setVisibility(View.VISIBLE);
            } else {
                boxsec3.setVisibility(View.GONE);
                boxsec2.setVisibility(View.GONE);
                boxsec1.setVisibility(View.VISIBLE);
                box_description.setText("بسته بندی توسط " + myhavale.hcheck_name);
                boxtime.setText(myhavale.hcheck_zaman);

                if (myhavale.transfer_status.equals("1")) {
                    boxsec2.setVisibility(View.VISIBLE);
                    toptrans.setVisibility(View.VISIBLE);
                    transtime.setText(myhavale.transfer_zaman);
                    // Both labels start as the unknown label, and the default cases set it again
                    // for codes outside "1" to "3".
                    String from = "نامشخص";
                    String to = "نامشخص";
                    // Place codes "1", "2" and "3" map to three fixed place names. For example,
                    // transfer_from "2" and transfer_to "3" put the second name after "from" and
                    // the third after "to" in trans_description, while trans shows only the
                    // destination name.
                    switch (myhavale.transfer_from) {

                        case "1":
                            from = "ویترین";
                            break;

                        case "2":
                            from = "انبار دو";
                            break;

                        case "3":
                            from = "شهرک";
                            break;
                        default:
                            from = "نامشخص";
                            break;
                    }


                    switch (myhavale.transfer_to) {

                        case "1":
                            to = "ویترین";
                            break;

                        case "2":
                            to = "انبار دو";
                            break;

                        case "3":
                            to = "شهرک";
                            break;
                        default:
                            to = "نامشخص";
                            break;
                    }
                    trans_description.setText("انتقال از " + from + " به " + to);
                    trans.setText("انتقال حواله به " + to);
                }
            }

            // A null exitstatus is handled the same as any value other than "1": exitsec2, the
            // pending card, is shown.
            if (myhavale.exitstatus != null) {
                if (myhavale.exitstatus.equals("1")) {
                    exitsec1.setVisibility(View.VISIBLE);
                    exitsec2.setVisibility(View.GONE);
                    exit_description.setText("توسط " + myhavale.exitname);
                    exittime.setText(myhavale.exittime);
                } else {
                    exitsec1.setVisibility(View.GONE);
                    exitsec2.setVisibility(View.VISIBLE);
                }

            } else {
                exitsec1.setVisibility(View.GONE);
                exitsec2.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Random.nextInt(bound) returns 0 to bound - 1, so adding min covers min to max inclusive. For
     * (1, 3) it computes nextInt(3), giving 0, 1 or 2, and then adds 1 to give 1, 2 or 3. max must
     * not be less than min, since a bound of zero or below makes nextInt throw
     * IllegalArgumentException.
     */
    public int generate_random(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }


    /**
     * Fetches the phone list asynchronously; enqueue returns at once, and phonelist is replaced
     * later in one of the two callbacks.
     */
    private void getphonenumber() {
        sarparastCall = RestAdapter.createAPI().getphone();
        sarparastCall.enqueue(new Callback<CallbackSarparast>() {
            @Override
            public void onResponse(Call<CallbackSarparast> call, Response<CallbackSarparast> response) {

                CallbackSarparast resp = response.body();
                // Only a body whose status is "success" replaces the placeholder. A missing body
                // or any other status, like a network failure, puts back a fresh placeholder, so
                // the call buttons keep showing the waiting toast.
                if (resp != null && resp.status.equals("success")) {
                    phonelist = resp;
                } else {
                    phonelist = new CallbackSarparast();
                }
            }

            // Network or conversion errors end here and also put back a fresh object, matching the
            // non-success branch in onResponse.
            @Override
            public void onFailure(Call<CallbackSarparast> call, Throwable t) {
                phonelist = new CallbackSarparast();
            }
        });


    }

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout. The
     * title is the prefix word followed by myhavale.number; for a number "1234", the title ends
     * with 1234.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("حواله " + myhavale.number);
        Tools.systemBarLolipop(this);
    }

    /**
     * Inflates simplemenu into the toolbar; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplemenu, menu);
        return true;
    }

    /**
     * The up arrow (android.R.id.home) acts as back and leaves this screen instead of navigating
     * to a declared parent. The call still falls through to the superclass for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebinds views and reapplies listeners and visibility from the current myhavale. It neither
     * reloads the record nor refetches the phone list.
     */
    private void refreshme() {

        initComponent();


    }


}
