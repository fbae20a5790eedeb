/*
 * Holds one configurable entry read by Gson: display text and an on/off flag, exposed read-only
 * through two getters. enabled reads as false when its key is absent.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

public class ConfigItem {
    @SerializedName("text")
    private String text;

    @SerializedName("enabled")
    private boolean enabled;

    // Getters
    public String getText() { return text; }
    public boolean isEnabled() { return enabled; }
}
