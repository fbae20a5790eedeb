/*
 * Runs the partner sign-up screen: it checks a name and a mobile number, posts them to the partner
 * registration endpoint and, on a Success reply, stores the returned user id, marks the stored
 * profile as a partner and opens Otp with the phone number. A register tap shows the spinner and
 * waits 800 ms. Then registerUser either stops with a field error or hands a Register object to
 * requestotp. SharedPref decides on entry whether to redirect, and Otp later reads the user id and
 * partner flag written here.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackregister;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Register;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HamRegisterActivity extends AppCompatActivity {
    private static final String TAG = "HamRegisterActivity";
    EditText fullname,phone;
    Button loginbefor,btnhamregister;
    TextView qavanin;
    Button register;
    private ProgressBar progressBar;
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with ViewPump here, before any layout is inflated, lets the
        // library take part in this activity's view inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
    private SharedPref sharedPref;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamkar_register);
        // session manager
        sharedPref = new SharedPref(this);

        fullname = (EditText) findViewById(R.id.etfullname);
        phone = (EditText) findViewById(R.id.etmobile);
        loginbefor = (Button) findViewById(R.id.tvloginbefor);
        qavanin= (TextView) findViewById(R.id.tvghavanin);
        register = (Button) findViewById(R.id.btnregister);
        progressBar = findViewById(R.id.progressBar);

        // show the instruction screen on first launch
        if (sharedPref.isFirstLaunch()) {
            startActivity(new Intent(HamRegisterActivity.this, ActivityInstruction.class));
            sharedPref.setFirstLaunch(false);
        }

        // already logged in: go straight to the main screen
        if (sharedPref.isLoggedIn()) {
            finish();
            startActivity(new Intent(HamRegisterActivity.this, MainActivity.class));
            return;
        }

        loginbefor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),HamLoginActivity.class);
                startActivity(intent);
                // Finishing after the start drops this form from the back stack, while the terms
                // link below keeps it.
                HamRegisterActivity.this.finish();
            }
        });
        qavanin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ActivityFaq.class);
                startActivity(intent);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayforux();

            }
        });

    }

    private void delayforux() {
        // The spinner appears at once, but validation and the request only run 0.8 s later. Every
        // early return in registerUser hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerUser();
            }
        }, 800);

    }

    private void registerUser() {
        //get the forms data
        String name = fullname.getText().toString().trim();
        String mobile = phone.getText().toString().trim();

        if(TextUtils.isEmpty(name)){
            fullname.setError("نام و نام خانوادگی را وارد نمایید");
            fullname.requestFocus();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (TextUtils.isEmpty(mobile)){
            phone.setError("موبایل خود را وارد نمایید");
            progressBar.setVisibility(View.INVISIBLE);
            phone.requestFocus();
            return;
        } else if (!faToEn(mobile).matches("(\\+98|0)?9\\d{9}")) {
            Toast.makeText(HamRegisterActivity.this, "شماره موبایل نامعتبر هست", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        Register register = new Register();
        // The name goes trimmed but otherwise as typed. The phone keeps whatever prefix the user
        // typed.
        register.fullname = name;
        // change the Persian digits to English
        register.phone = faToEn(mobile);

        // request to api
        requestotp(register);
    }
    private void requestotp(Register register) {
        //Api
        Call<Callbackregister> call = RestAdapter.createAPI().hamregister(register);
        // The partner endpoint is hamregister, where RegisterActivity calls register. The call is
        // asynchronous, and the spinner stays until a callback hides it.
        call.enqueue(new Callback<Callbackregister>() {
            @Override
            public void onResponse(Call<Callbackregister> call, Response<Callbackregister> response) {
                Callbackregister callbackregister = response.body();
                // Retrofit gives a null body for a non-2xx reply, so such replies reach the else
                // branch with no toast, only hiding the spinner. Only a status of exactly Success
                // counts.
                if(callbackregister != null && callbackregister.status.equals("Success")){
                    progressBar.setVisibility(View.INVISIBLE);
                    // set user id
                    sharedPref.setuserid(callbackregister.user_id);
                    // mark the user as a partner
                    sharedPref.sethamkar(true);

                    // The user id and partner flag are written before Otp starts because Otp reads
                    // both from SharedPref in onCreate. The phone travels as the EXTRA_USER_PHONE
                    // extra.
                    Intent intent = new Intent(getApplicationContext(),Otp.class);
                    intent.putExtra("EXTRA_USER_PHONE", register.phone);
                    Toast.makeText(HamRegisterActivity.this, callbackregister.message, Toast.LENGTH_LONG).show();

                    // This screen is not finished, so back from Otp returns to the filled form.
                    startActivity(intent);
                }else{
                    if (callbackregister != null) {
                        Toast.makeText(getApplicationContext(), callbackregister.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Callbackregister> call, Throwable t) {
                Log.e("onFailure","" + t.getMessage());
                // Transport or parsing failures show the raw exception message and hide the
                // spinner so the user can tap again.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    //        converter to en
    public static String faToEn(String target) {
        // Maps each Persian digit to its ASCII digit and leaves every other character as it is,
        // e.g. ۰۹۱۲ becomes 0912.
        return target.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

}
