/*
 * Runs the one-time-code step that follows registration or login. It reads the user id saved in
 * SharedPref and the phone number passed as the EXTRA_USER_PHONE extra, and labels the screen for
 * a partner or a buyer from the stored partner flag. gotologin posts the typed code with the user
 * id and a yes/no partner marker. A Success reply stores the name and mobile number and replaces
 * this screen with MainActivity. A 20-second countdown holds back the resend link; after it,
 * givemecode asks for a new code and the countdown restarts.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackcode;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackrecode;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Otpcode;
import ir.eldevel.rasoulitrading.model.Recode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Otp extends AppCompatActivity {
    public EditText etCode;

    public Button btnVerify;
    public String mobilephone;
    public TextView recode,recodebtn;

    /**
     * user_id is filled from SharedPref in onCreate, so it is the id stored by the last
     * registration or login reply.
     */
    public String user_id,isham;
    public TextView dev;
    ProgressBar progressBar;
    /**
     * Holds the countdown currently running, so onDestroy cancels the latest one even after
     * restarts.
     */
    private CountDownTimer timer;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    private SharedPref sharedPref;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        sharedPref = new SharedPref(this);
        user_id = sharedPref.getuserid();
        // The key must match the one the login and registration screens put. If the extra is
        // missing, mobilephone is null and the resend request carries no phone.
        mobilephone = getIntent().getStringExtra("EXTRA_USER_PHONE");
        progressBar = findViewById(R.id.progressBar);
        etCode = (EditText) findViewById(R.id.etotpcode);
        recode = (TextView) findViewById(R.id.tvrecode);
        dev = (TextView) findViewById(R.id.develop);

        if (sharedPref.ishamkar())
        {
            dev.setText("تایید برای همکار");
        }
        else
        {
            dev.setText("تایید برای خریدار");
        }

        btnVerify = (Button) findViewById(R.id.btnsendcode);
        recodebtn = (TextView) findViewById(R.id.recodebtn);
        progressBar.setVisibility(View.VISIBLE);

        // already logged in: go straight to the main screen
        if (sharedPref.isLoggedIn()) {
            // This check comes after the views are bound but before the timer starts, so a
            // logged-in user leaves with no countdown running.
            finish();
            startActivity(new Intent(Otp.this, MainActivity.class));
            return;
        }

        initial_timer(recode, recodebtn);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // Persian digits in the typed code become ASCII before sending, e.g. ۱۲۳۴ goes out
                // as 1234.
                gotologin(faToEn(etCode.getText().toString()), user_id);
            }
        });

    }

    //        converter to en
    public static String faToEn(String target) {
        return target.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    private void initial_timer(TextView recode, TextView recodebtn) {
        // Counts 20 seconds in 1-second ticks. Each tick keeps the spinner shown, and the number
        // is millisUntilFinished / 1000 truncated, so 19,600 ms left reads as 19.
        timer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                recode.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                recodebtn.setVisibility(View.GONE);
                recode.setText(" درخواست مجدد کد تا "+ millisUntilFinished / 1000 + " ثانیه دیگر ");
            }

            public void onFinish() {
                // after finish show recodebtn
                recode.setVisibility(View.GONE);
                recodebtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // The listener is set only once a countdown ends. A click requests a new code and
                // starts a fresh countdown, whose ticks hide this link again. initial_timer
                // replaces the timer field, so the finished timer needs no cancel.
                recodebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        givemecode(user_id);

                        // reset timer
                        initial_timer(recode, recodebtn);
                    }
                });
            }

        }.start();
    }

    private void gotologin(String otpcode, String user_id) {
        Otpcode otpcodesend = new Otpcode();
        otpcodesend.code = otpcode;
        otpcodesend.user_id = user_id;

        // The server is told which kind of account to verify: yes when the stored partner flag is
        // set, otherwise no, matching the label shown in onCreate.
        if (sharedPref.ishamkar())
        {
            otpcodesend.isham ="yes";
        }
        else {
            otpcodesend.isham ="no";
        }
        //Api
        Call<Callbackcode> call = RestAdapter.createAPI().code(otpcodesend);
        call.enqueue(new Callback<Callbackcode>() {
            @Override
            public void onResponse(Call<Callbackcode> call, Response<Callbackcode> response) {
                Callbackcode result = response.body();
                // A null body from a non-2xx reply, like any status other than Success, keeps the
                // user here with the spinner hidden.
                if (result != null && result.status.equals("Success")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The name and number saved come from the server's reply, not from the phone
                    // extra.
                    sharedPref.setloginfullname(result.fullname);
                    sharedPref.setMobileNumber(result.mobilephone);
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
                else {
                    if (result != null) {
                        Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            // receive error
            @Override
            public void onFailure(Call<Callbackcode> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void givemecode(String user_id) {
        Recode recode=new Recode();
        recode.user_id=user_id;
        // The resend carries the same user id and phone as the first request. Success and refusal
        // both toast the server's message.
        recode.phone=mobilephone;

        Call<Callbackrecode> call = RestAdapter.createAPI().recode(recode);
        call.enqueue(new Callback<Callbackrecode>() {
            @Override
            public void onResponse(Call<Callbackrecode> call, Response<Callbackrecode> response) {
                Callbackrecode result = response.body();
                if (result != null && result.status.equals("Success")) {
                    Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
                else {
                    if (result != null) {
                        Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            // receive error
            @Override
            public void onFailure(Call<Callbackrecode> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // A failed resend only logs and shows the error, and the countdown started by the
                // click keeps running.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching this activity's views. timer stays null only
        // when onCreate returned early for a logged-in user.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
