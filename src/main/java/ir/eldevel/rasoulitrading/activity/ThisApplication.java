/*
 * Keeps the running Application in a static field for app-wide access, and sends the device's push
 * token to the server. The registration builds a DeviceInfo from the token, the stored user id,
 * build fields and the partner flag. It then enqueues the request and only logs the outcome, with
 * no retry.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import ir.eldevel.rasoulitrading.BuildConfig;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackDevice;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.DeviceInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThisApplication extends Application {

    private static ThisApplication mInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized ThisApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Registers this device's token with the server, together with the user and the partner flag.
     */
    public void sendRegistrationToServer(String token, Boolean ishamkar) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.regid = token;
        // The user id is read when this method is called, so the value sent is whatever SharedPref
        // holds at that moment.
        deviceInfo.userid = new SharedPref(this).getuserid();
        deviceInfo.serial = Build.FINGERPRINT;
        deviceInfo.os_version = Build.VERSION.RELEASE;
        deviceInfo.device = Build.MANUFACTURER + " " + Build.MODEL;
        deviceInfo.app_version = BuildConfig.VERSION_NAME;
        // ishamkar is unboxed here, so it must not be null. True is sent as "1" and false as "0".
        deviceInfo.ishamkar = ishamkar ? "1" : "0";

        Call<CallbackDevice> call = RestAdapter.createAPI().registerDevice(deviceInfo);
        call.enqueue(new Callback<CallbackDevice>() {
            @Override
            public void onResponse(Call<CallbackDevice> call, Response<CallbackDevice> response) {
                CallbackDevice resp = response.body();
                if (resp != null) {
                    Log.d("ThisApplication", "device: " + resp.status);
                }
            }

            @Override
            public void onFailure(Call<CallbackDevice> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
            }
        });
    }
}
