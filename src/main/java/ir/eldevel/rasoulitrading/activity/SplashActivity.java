/*
 * Fetches the shop Info at launch, stores it with SharedPref.setInfoData, then opens MainActivity
 * if the user is logged in or RegisterActivity if not, and finishes. The app moves on only when
 * the reply has a body with status "success" and a non-null info. Any other reply, or a network
 * failure, opens a retry dialog instead.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackInfo;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.utils.CallbackDialog;
import ir.eldevel.rasoulitrading.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Every screen reads the shop's Info from SharedPref, so it is fetched and stored
 * here before the app goes on to the home page (logged in) or the sign-up screen.
 */
public class SplashActivity extends AppCompatActivity {

    private SharedPref sharedPref;

    /**
     * Wraps the base context with ViewPump, so views this activity inflates pass through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPref = new SharedPref(this);
        requestInfo();
    }

    private void requestInfo() {
        // A fresh Call is built on each attempt because a Retrofit Call can be enqueued only once.
        // The retry button depends on this.
        Call<CallbackInfo> call = RestAdapter.createAPI().getInfo();
        call.enqueue(new Callback<CallbackInfo>() {
            @Override
            public void onResponse(Call<CallbackInfo> call, Response<CallbackInfo> response) {
                CallbackInfo resp = response.body();
                if (resp != null && resp.status.equals("success") && resp.info != null) {
                    sharedPref.setInfoData(resp.info);
                    startNext();
                } else {
                    dialogFailed();
                }
            }

            @Override
            public void onFailure(Call<CallbackInfo> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                dialogFailed();
            }
        });
    }

    private void startNext() {
        if (sharedPref.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, RegisterActivity.class));
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void dialogFailed() {
        // The reply can arrive after the activity has started finishing, and showing a dialog then
        // would have no live window to attach to.
        if (isFinishing()) return;
        new DialogUtils(this).buildDialogWarning(-1, R.string.msg_failed_load_data, R.string.TRY_AGAIN, R.drawable.error, new CallbackDialog() {
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                requestInfo();
            }

            public void onNegativeClick(Dialog dialog) {
                // Dismissing without retrying leaves the splash on screen with no request pending.
                dialog.dismiss();
            }
        }).show();
    }
}
