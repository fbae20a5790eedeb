/*
 * Runs the buyer sign-up screen: it checks a name and a mobile number, posts them to the
 * registration endpoint and, on a Success reply, stores the returned user id in SharedPref and
 * opens Otp with the phone number. A register tap shows the spinner and waits 800 ms. Then
 * registerUser either stops with a field error or passes a Register object to requestotp. Links
 * lead to the login screen, the partner sign-up screen and the FAQ, and a stored login sends the
 * user straight to MainActivity.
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

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    EditText fullname,phone;
    Button loginbefor,btnhamregister;
    TextView qavanin;
    Button register;
    private ProgressBar progressBar;
    @Override
    protected void attachBaseContext(Context base) {
        // ViewPump wraps the base context here so the library can take part in view inflation
        // before setContentView runs.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
    private SharedPref sharedPref;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // session manager
        sharedPref = new SharedPref(this);

        fullname = (EditText) findViewById(R.id.etfullname);
        phone = (EditText) findViewById(R.id.etmobile);
        loginbefor = (Button) findViewById(R.id.tvloginbefor);
        qavanin= (TextView) findViewById(R.id.tvghavanin);
        register = (Button) findViewById(R.id.btnregister);
        // Unlike the partner screen, this one binds btnhamregister, so activity_register must
        // contain that id.
        btnhamregister = (Button) findViewById(R.id.btnhamregister);
        progressBar = findViewById(R.id.progressBar);

        // already logged in: go straight to the main screen
        if (sharedPref.isLoggedIn()) {
            finish();
            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            return;
        }

        loginbefor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                // Both navigation links finish this screen after starting the next, so back does
                // not return to the form, while the FAQ link keeps it.
                RegisterActivity.this.finish();
            }
        });
        btnhamregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),HamRegisterActivity.class);
                startActivity(intent);
                RegisterActivity.this.finish();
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
        // Each tap shows the spinner at once and runs registerUser 0.8 s later on the main looper.
        // Every early return there hides the spinner again.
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
            Toast.makeText(RegisterActivity.this, "شماره موبایل نامعتبر هست", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        Register register = new Register();
        // The stored phone keeps its prefix as typed after digit conversion, e.g. +98 stays +98.
        register.fullname = name;
        // change the Persian digits to English
        register.phone = faToEn(mobile);

        // request to api
        requestotp(register);
    }
    private void requestotp(Register register) {
        //Api
        Call<Callbackregister> call = RestAdapter.createAPI().register(register);
        // The buyer endpoint is register, where the partner screen calls hamregister. The call is
        // asynchronous, with the spinner visible until a callback.
        call.enqueue(new Callback<Callbackregister>() {
            @Override
            public void onResponse(Call<Callbackregister> call, Response<Callbackregister> response) {
                Callbackregister callbackregister = response.body();

                // A non-2xx reply gives a null body and, like any status other than Success, only
                // hides the spinner, with a toast when a body exists.
                if(callbackregister != null && callbackregister.status.equals("Success")){
                    progressBar.setVisibility(View.INVISIBLE);
                    // set user id
                    sharedPref.setuserid(callbackregister.user_id);


                    // The partner flag is left as stored, so Otp labels and verifies by whatever
                    // value SharedPref holds. The user id must be saved before Otp starts because
                    // Otp reads it there.
                    Intent intent = new Intent(getApplicationContext(),Otp.class);
                    intent.putExtra("EXTRA_USER_PHONE", register.phone);

                    Toast.makeText(RegisterActivity.this, callbackregister.message, Toast.LENGTH_LONG).show();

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
                // spinner for a retry.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

//        converter to en
    public static String faToEn(String target) {
        // Replaces each Persian digit with its ASCII digit and leaves every other character, e.g.
        // ۰۹۱۲ becomes 0912.
        return target.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

}
