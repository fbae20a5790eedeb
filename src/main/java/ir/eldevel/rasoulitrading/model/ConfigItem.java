/*
 * Holds one Gson-read config entry, an on/off flag and its text, reachable only through the
 * getters; an absent flag reads as false.
 */
package ir.eldevel.rasoulitrading.model;

import com.google.gson.annotations.SerializedName;

public class ConfigItem {
    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
