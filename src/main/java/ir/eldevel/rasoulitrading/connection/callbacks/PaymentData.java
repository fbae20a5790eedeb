/*
 * Holds every payment-screen setting found under data: time-festival maps, string-keyed ConfigItem
 * maps for jamavari, labels and level1 to level4, boolean visibility flags, and titled gift and
 * festival groups. Gson fills the private fields from the keys. Fields absent from the JSON stay
 * null, and showTimeFestival stays false. Getters return the held objects themselves, so changing
 * a returned map changes this instance.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

// کلاس داده که حاوی تمام تنظیمات است
public class PaymentData {
    @SerializedName("time_festival")
    private TimeFestivalData timeFestival;

    @SerializedName("jamavari")
    private Map<String, ConfigItem> jamavari;

    @SerializedName("labels")
    private Map<String, ConfigItem> labels;

    @SerializedName("show_time_festival")
    private boolean showTimeFestival;

    @SerializedName("level1")
    private Map<String, ConfigItem> level1;

    @SerializedName("levelgift")
    private GiftConfig levelgift;

    @SerializedName("level2")
    private Map<String, ConfigItem> level2;

    @SerializedName("visibility")
    private Map<String, Boolean> visibility;

    @SerializedName("level3")
    private Map<String, ConfigItem> level3;

    @SerializedName("level4")
    private Map<String, ConfigItem> level4;

    @SerializedName("leveljashn")
    private FestivalConfig leveljashn;

    // Getters & Setters
    public TimeFestivalData getTimeFestival() { return this.timeFestival; }
    /**
     * Only timeFestival and its show flag have setters, so code can replace them after parsing;
     * every other section is read-only here.
     */
    public void setTimeFestival(TimeFestivalData t) { this.timeFestival = t; }
    public boolean isShowTimeFestival() { return this.showTimeFestival; }
    public void setShowTimeFestival(boolean b) { this.showTimeFestival = b; }
    public Map<String, ConfigItem> getLevel1() { return this.level1; }
    public FestivalConfig getLeveljashn() { return this.leveljashn; }
    public GiftConfig getLevelgift() { return this.levelgift; }
    public Map<String, ConfigItem> getLevel2() { return this.level2; }
    public Map<String, ConfigItem> getLevel3() { return this.level3; }
    public Map<String, ConfigItem> getLevel4() { return this.level4; }
    public Map<String, ConfigItem> getJamavari() { return this.jamavari; }
    public Map<String, ConfigItem> getLabels() { return this.labels; }
    public Map<String, Boolean> getVisibility() { return this.visibility; }
}
