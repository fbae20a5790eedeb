/*
 * Keeps a login session and a first-launch flag in two private preference files. The user's full
 * name and phone go into "limoovausersave", the same file and full-name key that SharedPref uses,
 * so a login here makes SharedPref.isLoggedIn true and either class's logout clears both views.
 * The first-launch flag lives in a separate file that logout leaves alone.
 */
package ir.eldevel.rasoulitrading.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ir.eldevel.rasoulitrading.activity.LoginActivity;
import ir.eldevel.rasoulitrading.model.User;

public class SharedPrefmanager {

    private static final String SHARED_PREF_NAME = "limoovausersave";
    private static final String KEY_FULLNAME = "keyfullname";
    private static final String KEY_PHONE = "keyphone";
    /**
     * This field is static and reset by every constructor call, so all instances use the context
     * passed last.
     */
    private static Context mCtx;
    private static SharedPrefmanager mInstance;

    SharedPreferences pref;

    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    // Shared pref file name
    private static final String PREF_NAME = "androidhive-welcome";
    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public SharedPrefmanager(Context context) {
        mCtx=context;
        pref = mCtx.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    /**
     * Uses commit(), so the flag reaches disk before the method returns. It reuses the editor
     * created once in the constructor.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
    public static synchronized SharedPrefmanager getInstance(Context context) {
        // Only the first call builds the instance. Later calls ignore their context argument.
        if (mInstance == null) {
            mInstance = new SharedPrefmanager (context);
        }
        return mInstance;
    }

    //this method will store the user data in shared preferences
    public void userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_FULLNAME, user.getFullname());
        editor.putString(KEY_PHONE, user.getPhone());
        editor.apply();
    }

    //this method will check whether user is already logged in or not
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_FULLNAME, null) != null;
    }

    //this method will give the logged in user
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // When nobody is logged in, both fields of the returned User are null, but the method
        // itself still returns an object.
        return new User(
                sharedPreferences.getString(KEY_FULLNAME, null),
                sharedPreferences.getString(KEY_PHONE, null)
        );
    }

    //this method will logout the user
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the whole user file, including every SharedPref key, then opens LoginActivity.
        editor.clear();
        editor.apply();
        mCtx.startActivity(new Intent(mCtx, LoginActivity.class));
    }
}
