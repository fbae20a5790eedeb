/*
 * Has the same shape as FestivalConfig, a title plus string-keyed ConfigItem options; PaymentData
 * reads it from the levelgift key.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GiftConfig {
    @SerializedName("title")
    private String title;

    @SerializedName("options")
    private Map<String, ConfigItem> options;

    public String getTitle() { return title; }
    public Map<String, ConfigItem> getOptions() { return options; }
}
