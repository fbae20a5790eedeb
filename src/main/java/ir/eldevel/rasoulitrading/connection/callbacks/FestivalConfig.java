/*
 * Holds a titled group of ConfigItem options keyed by string, read by Gson; PaymentData holds one
 * under the leveljashn key. The getters return the stored map itself.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

// برای leveljashn استفاده می‌شود
public class FestivalConfig {
    @SerializedName("title")
    private String title;

    @SerializedName("options")
    private Map<String, ConfigItem> options;

    public String getTitle() { return title; }
    public Map<String, ConfigItem> getOptions() { return options; }
}
