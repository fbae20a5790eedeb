/*
 * Runs the phone-number login screen for both buyers and partners. The partner flag picks the
 * layout, the registration screen its link opens, and whether a successful login marks the stored
 * profile as a partner. A login tap shows the spinner, waits 800 ms and checks that the phone
 * field is not empty. It then posts a Loginuser to the login endpoint; on a Success reply it saves
 * the user id to SharedPref and opens Otp with the phone number.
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
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackLogin;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Loginuser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    Button login;
    EditText phone;
    ProgressBar progressBar;
    TextView register;
    /** True on HamLoginActivity, the partners' twin of this screen. */
    private final boolean partner;

    /**
     * Android creates activities through the public no-argument constructor, so an instance made
     * that way is the buyers' screen. The boolean constructor is package-private, so only code in
     * this package, such as a subclass constructor, can pass true.
     */
    public LoginActivity() {
        this(false);
    }

    LoginActivity(boolean partner) {
        this.partner = partner;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    private SharedPref sharedPref;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must hold the etlogmobile, btnlogin, tvregister and progressBar ids looked
        // up below, since the listeners are set on them unchecked.
        setContentView(partner ? R.layout.activity_hamkar_login : R.layout.activity_login);
        phone = (EditText) findViewById(R.id.etlogmobile);
        login= (Button) findViewById(R.id.btnlogin);
        register= (TextView) findViewById(R.id.tvregister);
        progressBar = findViewById(R.id.progressBar);
        sharedPref = new SharedPref(this);

        // already logged in: go straight to the main screen
        if (sharedPref.isLoggedIn()) {
            // A logged-in user reaching this screen has the partner flag set to the screen's kind
            // (cleared on the buyers' login) before being sent to MainActivity.
            sharedPref.sethamkar(partner);
            finish();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            return;
        }

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first drops this login screen from the back stack, so back from the
                // registration screen does not return here.
                LoginActivity.this.finish();
                Intent intent = new Intent(getApplicationContext(),partner ? HamRegisterActivity.class : RegisterActivity.class);
                startActivity(intent);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delayforux();
            }
        });

    }

    private void delayforux() {
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               loginuser();
            }
        }, 800);

    }
    private void loginuser() {
        //get the forms data

        String mobile = phone.getText().toString().trim();
        // The Loginuser is built before the check. The trimmed text is sent as typed, and only an
        // empty field is rejected, which also hides the spinner.
        Loginuser loginuser = new Loginuser();
        loginuser.phone=mobile;
        if (TextUtils.isEmpty(mobile)){
            phone.setError("شماره موبایل خود را وارد کنید");
            phone.requestFocus();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        requestotp(loginuser);

    }
    private void requestotp(Loginuser loginuser) {

        //Api
        Call<CallbackLogin> call = RestAdapter.createAPI().login(loginuser);
        // The request is asynchronous, and the spinner stays visible until one of the callbacks
        // hides it.
        call.enqueue(new Callback<CallbackLogin>() {
            @Override
            public void onResponse(Call<CallbackLogin> call, Response<CallbackLogin> response) {
                CallbackLogin callbackLogin = response.body();

                // Retrofit gives a null body for a non-2xx reply, which ends in the else branch
                // with only the spinner hidden. Only a status of Success counts.
                if(callbackLogin != null && callbackLogin.status.equals("Success")){
                    progressBar.setVisibility(View.INVISIBLE);
                    // set user id
                    sharedPref.setuserid(callbackLogin.user_id);
                    if (partner) sharedPref.sethamkar(true);

                    // The user id is saved before Otp starts because Otp reads it from SharedPref.
                    // The buyers' login leaves the partner flag as it is; the partners' sets it.
                    Intent intent = new Intent(getApplicationContext(),Otp.class);
                    intent.putExtra("EXTRA_USER_PHONE", loginuser.phone);

                    Toast.makeText(LoginActivity.this, callbackLogin.message, Toast.LENGTH_LONG).show();

                    // This screen stays open beneath Otp, so back returns to the login form.
                    startActivity(intent);
                }else{
                    if (callbackLogin != null) {
                        Toast.makeText(getApplicationContext(), callbackLogin.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CallbackLogin> call, Throwable t) {
                // Transport or parsing failures show the raw exception message and hide the
                // spinner so the user can tap again.
                Log.e("onFailure","" + t.getMessage());
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
