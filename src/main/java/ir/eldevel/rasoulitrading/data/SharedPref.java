/*
 * Keeps the app's settings and session data in the private preference file "limoovausersave", and
 * reads three notification settings from the app's default preference file. Each setter writes one
 * key through apply(), and each getter reads it back with its own default: true for the ten
 * display flags, false for the notification flags, "0" for the code and notification item strings,
 * and null for most other strings. Three model objects are kept as Gson JSON, and two amounts are
 * kept as raw double bits in long slots. SharedPrefmanager writes the same file and full-name key,
 * so its login and logout change isLoggedIn here, and logout here clears what it stores.
 */
package ir.eldevel.rasoulitrading.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.model.BuyerProfile;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Markets;

public class SharedPref {
    private static final String SHARED_PREF_NAME = "limoovausersave";
    private static final String KEY_FULLNAME = "keyfullname";
    private static final String KEY_BARCODE = "KEY_BARCODE";
    private static final String KEY_ISHAMKAR = "keyishamkar";
    private static final String KEY_CHECK = "KEY_CHECK";
    private static final String KEY_SALE = "KEY_SALE";
    private static final String KEY_SHARE = "KEY_SHARE";
    private static final String KEY_QTY = "KEY_QTY";
    private static final String KEY_BRAND = "KEY_BRAND";
    private static final String KEY_NAGHD = "KEY_NAGHD";
    private static final String KEY_NEW = "KEY_NEW";
    private static final String KEY_NEXT = "KEY_NEXT";
    private static final String KEY_VIZHE = "KEY_VIZHE";
    private static final String LOG = "_.LOG";
    private static final String NOTIF = "_.NOTIF";
    private static final String NITEMID = "_.NITEMID";
    private static final String NITEMTYPE = "_.NITEMTYPE";
    private static final String SHOWBADGE = "_.SHOWBADGE";
    private static final String CODEHESAB = "_.CODEHESAB";
    private static final String CART = "_.CART";
    private static final String TOKEN = "_.TOKEN";
    private static final String INFO_DATA = "_.INFO_DATA_KEY";
    private static final String MARKET_DATA = "_.MARKET_DATA";
    private static final String BUYER_PROFILE = "_.BUYER_PROFILE_KEY";
    private static final String HOUR = "_.HOUR";
    private static final String FIRST_LAUNCH = "_.FIRST_LAUNCH";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String REGION_KEY = "_REGION_KEY";
    private static final String REGION_MARKET = "_REGION_MARKET";
    private static final String MARKET_PEYK = "_MARKET_PEYK";
    private static final String MARKET_MIN = "_MARKET_MIN";
    private static final String MARKETADDRESS_KEY = "_MARKETADDRESS_KEY";
    private static final String MARKETPHONE_KEY = "_MARKETPHONE_KEY";
    private static final String DELIVER_KEY = "_.DELIVER_KEY";
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * The app's default preference file, read only by the three notification getters and left
     * untouched by logout.
     */
    private SharedPreferences prefs;

    /**
     * Both files are opened at once. The context is kept for resource string lookups and for
     * starting the activity in logout.
     */
    public SharedPref(Context context) {

        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The flag setters below take a boxed Boolean that is unboxed for putBoolean, so passing null
     * throws a NullPointerException instead of clearing the key.
     */
    public void setchek(Boolean checked) {
        sharedPreferences.edit().putBoolean(KEY_CHECK, checked).apply();
    }

    public void setnaghd(Boolean naghd) {
        sharedPreferences.edit().putBoolean(KEY_NAGHD, naghd).apply();
    }

    public void setsale(Boolean sale) {
        sharedPreferences.edit().putBoolean(KEY_SALE, sale).apply();
    }

    public void setbarcode(Boolean barcode) {
        sharedPreferences.edit().putBoolean(KEY_BARCODE, barcode).apply();
    }

    public void setqty(Boolean show) {
        sharedPreferences.edit().putBoolean(KEY_QTY, show).apply();
    }

    public void setshare(Boolean show) {
        sharedPreferences.edit().putBoolean(KEY_SHARE, show).apply();
    }

    public void setbrand(Boolean show) {
        sharedPreferences.edit().putBoolean(KEY_BRAND, show).apply();
    }

    public void setnew(Boolean show) {
        sharedPreferences.edit().putBoolean(KEY_NEW, show).apply();
    }

    public void setnext(Boolean show) {
        sharedPreferences.edit().putBoolean(KEY_NEXT, show).apply();
    }

    public void setvizhe(Boolean show) {
        sharedPreferences.edit().putBoolean(KEY_VIZHE, show).apply();
    }

    /**
     * Every one of these flag getters defaults to true, so on a fresh install or after logout all
     * ten flags read as enabled until a setter stores false.
     */
    public Boolean getcheck() {
        return sharedPreferences.getBoolean(KEY_CHECK, true);
    }

    public Boolean getnaghd() {
        return sharedPreferences.getBoolean(KEY_NAGHD, true);
    }

    public Boolean getsale() {
        return sharedPreferences.getBoolean(KEY_SALE, true);
    }

    public Boolean getbarcode() {
        return sharedPreferences.getBoolean(KEY_BARCODE, true);
    }

    public Boolean getqty() {
        return sharedPreferences.getBoolean(KEY_QTY, true);
    }

    public Boolean getshare() {
        return sharedPreferences.getBoolean(KEY_SHARE, true);
    }

    public Boolean getbrand() {
        return sharedPreferences.getBoolean(KEY_BRAND, true);
    }

    public Boolean getnew() {
        return sharedPreferences.getBoolean(KEY_NEW, true);
    }

    public Boolean getnext() {
        return sharedPreferences.getBoolean(KEY_NEXT, true);
    }

    public Boolean getvizhe() {
        return sharedPreferences.getBoolean(KEY_VIZHE, true);
    }

    public void setlog(String log){
        sharedPreferences.edit().putString(LOG, log).apply();
    }

    public String getlog(){
        return sharedPreferences.getString(LOG, "");
    }

    /**
     * Both notification flags go through Get_Boolean, so hasnotif and newnotif read false until
     * they are set. newnotif reads and setnewnotif writes the SHOWBADGE key.
     */
    public boolean hasnotif(){
        return Get_Boolean(NOTIF);
    }

    public void setnotif(boolean notif){
        Set_Boolean(NOTIF, notif);
    }

    /**
     * Reads through Get_String, so a missing item id or type comes back as the string "0" rather
     * than null.
     */
    public String genotiftitemid(){
        return Get_String(NITEMID);
    }

    public void setnotifitemid(String itemId){
        Set_String(NITEMID, itemId);
    }

    public String getnotifitemtype(){
        return Get_String(NITEMTYPE);
    }

    public void setnotifitemtype(String itemType){
        Set_String(NITEMTYPE, itemType);
    }

    public boolean newnotif(){

        return Get_Boolean(SHOWBADGE);
    }

    public void setnewnotif(boolean newNotif){
        Set_Boolean(SHOWBADGE, newNotif);
    }

    private void Set_Boolean(String key, Boolean value){
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void setcode(String code) {
        sharedPreferences.edit().putString(CODEHESAB, code).apply();
    }

    public String getcode() {
        // Unlike the token and user fields, the account code defaults to "0", so callers get a
        // string even before setcode runs.
        return sharedPreferences.getString(CODEHESAB, "0");
    }

    public void settoken(String token) {
        sharedPreferences.edit().putString(TOKEN, token).apply();
    }

    public String gettoken() {
        // Returns null until settoken has stored a value, and again after logout.
        return sharedPreferences.getString(TOKEN, null);
    }


    /**
     * The shared default of false here is what makes unset notification flags read as off.
     */
    private boolean Get_Boolean(String key){
        return sharedPreferences.getBoolean(key, false);
    }

    private void Set_String(String key, String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String Get_String(String key){
        return sharedPreferences.getString(key, "0");
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        sharedPreferences.edit().putBoolean(FIRST_LAUNCH, isFirstLaunch).apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, and because logout clears this key, the app reports a first launch
        // again after every logout.
        return sharedPreferences.getBoolean(FIRST_LAUNCH, true);
    }

    /**
     * Login is judged by the full name alone. Any non-null name stored under this key makes this
     * true, including one written by SharedPrefmanager.userLogin into the same file, and logout in
     * either class makes it false again.
     */
    public Boolean isLoggedIn() {
        return sharedPreferences.getString(KEY_FULLNAME, null) != null;
    }

    public Boolean ishamkar() {
        return sharedPreferences.getBoolean(KEY_ISHAMKAR, false);
    }


    public void sethamkar(Boolean hamkar) {
        sharedPreferences.edit().putBoolean(KEY_ISHAMKAR, hamkar).apply();
    }


    public void setloginfullname(String fullname) {
        sharedPreferences.edit().putString(KEY_FULLNAME, fullname).apply();
    }
    public String getloginfullname() {
        return sharedPreferences.getString(KEY_FULLNAME, null);
    }

    public void setMobileNumber( String mobileNumber) {
        sharedPreferences.edit().putString(KEY_MOBILE_NUMBER, mobileNumber).apply();
    }

    public String getMobileNumber() {
        return sharedPreferences.getString(KEY_MOBILE_NUMBER, null);
    }

    public void setuserid(String userid) {
        sharedPreferences.edit().putString(KEY_USER_ID, userid).apply();
    }
    public String getuserid() {
        return sharedPreferences.getString(KEY_USER_ID, null);
    }

    // The value is stored as a long, so only its presence is checked
    public boolean issetmarketpeyk(){
        return sharedPreferences.contains(MARKET_PEYK);
    }

    // The value is stored as a long, so only its presence is checked
    public boolean issetminorder(){
        return sharedPreferences.contains(MARKET_MIN);
    }

    public void setregmarket( boolean regmarket) {
        sharedPreferences.edit().putBoolean(REGION_MARKET, regmarket).apply();
    }

    // The region is stored as a string, so only its presence is checked
    public boolean isregion(){
        return sharedPreferences.contains(REGION_KEY);
    }

    public String getregion() {
        // Returns null exactly when isregion is false, since only setregion writes this key.
        return sharedPreferences.getString(REGION_KEY, null);
    }

    public void setregion( String region) {
        sharedPreferences.edit().putString(REGION_KEY, region).apply();
    }

    /**
     * The three notification settings use keys taken from string resources, so renaming those
     * resources changes which stored values are read. Notification and vibration default to true,
     * and the ringtone defaults to the system notification sound URI.
     */
    public boolean getNotification() {
        return prefs.getBoolean(context.getString(R.string.pref_title_notif), true);
    }
    public String getRingtone() {
        return prefs.getString(context.getString(R.string.pref_title_ringtone), "content://settings/system/notification_sound");
    }
    public boolean getVibration() {
        return prefs.getBoolean(context.getString(R.string.pref_title_vibrate), true);
    }


    /**
     * Stores the exact bit pattern of the double in a long slot, and getmarket_peyk reverses it,
     * so a value such as 12.5 round-trips exactly. A null amount throws on unboxing.
     */
    public void setmarket_peyk(Double amount) {
        long value = Double.doubleToRawLongBits(amount);
        sharedPreferences.edit().putLong(MARKET_PEYK, value).apply();
    }
    public void setmarket_min(Double amount) {
        long value = Double.doubleToRawLongBits(amount);
        sharedPreferences.edit().putLong(MARKET_MIN, value).apply();
    }

    public void setmarket_address(String address) {
        sharedPreferences.edit().putString(MARKETADDRESS_KEY, address).apply();
    }

    public String getmarketaddress() {
        return sharedPreferences.getString(MARKETADDRESS_KEY, null);
    }

    public void setmarket_phone(String phone) {
        sharedPreferences.edit().putString(MARKETPHONE_KEY, phone).apply();
    }
    public void setmarket_deliver(String deliver) {
        sharedPreferences.edit().putString(DELIVER_KEY, deliver).apply();
    }

    public String getmarketphone() {
        return sharedPreferences.getString(MARKETPHONE_KEY, null);
    }
    public String getdeliver() {
        return sharedPreferences.getString(DELIVER_KEY, null);
    }

    public Double getmarket_peyk( ) {
        // An absent key yields long 0, whose bits decode to 0.0. Use issetmarketpeyk to tell an
        // unset value from a stored zero.
        long value = sharedPreferences.getLong(MARKET_PEYK, 0);
        return Double.longBitsToDouble(value);
    }
    public Double getmarket_min( ) {
        // Same decoding as getmarket_peyk: 0.0 when unset, so check issetminorder first.
        long value = sharedPreferences.getLong(MARKET_MIN, 0);
        return Double.longBitsToDouble(value);
    }



    /**
     * Wipes every key of the named file, including session, flags, JSON models, amounts and
     * permission answers, but not the default file holding the notification settings. It then
     * opens MainActivity.
     */
    public void logout() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        context.startActivity(new Intent(context, MainActivity.class));
    }


    /**
     * The permission string itself is the key in the shared file, so each permission gets its own
     * flag. Each flag defaults to false, and logout resets them all.
     */
    public void setNeverAskAgain(String permission, boolean isNeverAskAgain) {
        sharedPreferences.edit().putBoolean(permission, isNeverAskAgain).apply();
    }

    public boolean getNeverAskAgain(String permission) {
        return sharedPreferences.getBoolean(permission, false);
    }

    /**
     * For null input it returns null without touching storage. Otherwise it serialises, applies
     * and reads back, and because apply() updates the in-memory map at once, the result is a
     * freshly parsed copy of what was stored, not the argument itself.
     */
    public Info setInfoData(Info info) {
        if (info == null) return null;
        Gson gson = new Gson();
        String json = gson.toJson(info, Info.class);
        sharedPreferences.edit().putString(INFO_DATA, json).apply();
        return getInfoData();
    }

    /**
     * Follows the same write-then-reparse steps as setInfoData, under the MARKET_DATA key.
     */
    public Markets setMarketData(Markets markets) {
        if (markets == null) return null;
        Gson gson = new Gson();
        String json = gson.toJson(markets, Markets.class);
        sharedPreferences.edit().putString(MARKET_DATA, json).apply();
        return getMarketData();
    }

    public void clearInfoData() {
        // Putting null acts as removing the key, so getInfoData then returns null and isInfoLoaded
        // returns false.
        sharedPreferences.edit().putString(INFO_DATA, null).apply();
    }

    public void clearMarketData() {
        sharedPreferences.edit().putString(MARKET_DATA, null).apply();
    }


    public Info getInfoData() {
        // A missing key returns null before Gson is touched. A stored string is parsed into a new
        // Info on every call.
        String json = sharedPreferences.getString(INFO_DATA, null);
        if (json == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(json, Info.class);
    }

    public Markets getMarketData() {
        String json = sharedPreferences.getString(MARKET_DATA, null);
        if (json == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(json, Markets.class);
    }

    public boolean isMarketsLoaded() {
        // Parses the whole stored JSON on each call just to test whether it is present.
        return getMarketData() != null;
    }

    public boolean isInfoLoaded() {
        return getInfoData() != null;
    }

    public BuyerProfile setBuyerProfile(BuyerProfile profile) {
        // Uses the same null guard, JSON write and read-back as setInfoData, so callers receive a
        // reparsed copy.
        if (profile == null) return null;

        Gson gson = new Gson();
        String json = gson.toJson(profile, BuyerProfile.class);
        sharedPreferences.edit().putString(BUYER_PROFILE, json).apply();
        return getBuyerProfile();
    }

    public void clearBuyerProfile() {
        // Removes the stored profile, after which getBuyerProfile returns null.
        sharedPreferences.edit().putString(BUYER_PROFILE, null).apply();
    }

    public BuyerProfile getBuyerProfile() {
        String json = sharedPreferences.getString(BUYER_PROFILE, null);
        if (json == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(json, BuyerProfile.class);
    }
}
