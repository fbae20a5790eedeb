/*
 * Holds fixed build-time settings: four boolean switches, every one set to false, and one integer
 * interval of 600.
 */
package ir.eldevel.rasoulitrading.data;

public class AppConfig {
    public static final boolean ADS_MAIN_INTERSTITIAL = false;
    public static final int ADS_MAIN_INTERSTITIAL_INTERVAL = 600;
    public static final boolean ADS_NEWS_INFO_DETAILS = false;

    public static final boolean TINT_CATEGORY_ICON = false;
    public static final boolean ADS_PRODUCT_DETAILS = false;

}
