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

/**
 * The partner (hamkar) twin of LoginActivity: the same login, but the user is marked as a partner
 * before the code screen, and "register" leads to the partner sign-up.
 */
public class HamLoginActivity extends AppCompatActivity {
    Button login;
    EditText phone;
    ProgressBar progressBar;
    TextView register;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamkar_login);
        phone = (EditText) findViewById(R.id.etlogmobile);
        login = (Button) findViewById(R.id.btnlogin);
        register = (TextView) findViewById(R.id.tvregister);
        progressBar = findViewById(R.id.progressBar);
        sharedPref = new SharedPref(this);
        if (sharedPref.isLoggedIn()) {
            finish();
            startActivity(new Intent(HamLoginActivity.this, MainActivity.class));
            return;
        }

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HamLoginActivity.this.finish();
                startActivity(new Intent(getApplicationContext(), HamRegisterActivity.class));
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginuser();
                    }
                }, 800);
            }
        });
    }

    private void loginuser() {
        String mobile = phone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            phone.setError("شماره موبایل خود را وارد کنید");
            phone.requestFocus();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        final Loginuser loginuser = new Loginuser();
        loginuser.phone = mobile;

        Call<CallbackLogin> call = RestAdapter.createAPI().login(loginuser);
        call.enqueue(new Callback<CallbackLogin>() {
            @Override
            public void onResponse(Call<CallbackLogin> call, Response<CallbackLogin> response) {
                CallbackLogin callbackLogin = response.body();
                progressBar.setVisibility(View.INVISIBLE);
                if (callbackLogin != null && callbackLogin.status.equals("Success")) {
                    sharedPref.setuserid(callbackLogin.user_id);
                    // Otp reads the partner flag from SharedPref in onCreate.
                    sharedPref.sethamkar(true);
                    Intent intent = new Intent(getApplicationContext(), Otp.class);
                    intent.putExtra("EXTRA_USER_PHONE", loginuser.phone);
                    Toast.makeText(HamLoginActivity.this, callbackLogin.message, Toast.LENGTH_LONG).show();
                    startActivity(intent);
                } else if (callbackLogin != null) {
                    Toast.makeText(getApplicationContext(), callbackLogin.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackLogin> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
