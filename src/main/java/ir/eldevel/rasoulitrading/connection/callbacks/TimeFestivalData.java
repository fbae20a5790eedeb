/*
 * Holds three string-keyed ConfigItem maps for the time festival (ranges, discounts and results),
 * read by Gson and reached through PaymentData.getTimeFestival. Unlike ConfigItem, FestivalConfig
 * and GiftConfig, it has setters, so code can swap a whole map after parsing. The getters return
 * the held map itself.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TimeFestivalData {
    @SerializedName("ranges")
    private Map<String, ConfigItem> ranges;

    @SerializedName("discounts")
    private Map<String, ConfigItem> discounts;

    @SerializedName("results")
    private Map<String, ConfigItem> results;

    // Getters & Setters
    public Map<String, ConfigItem> getRanges() {
        return this.ranges;
    }

    public Map<String, ConfigItem> getDiscounts() {
        return this.discounts;
    }

    public Map<String, ConfigItem> getResults() {
        return this.results;
    }

    public void setRanges(Map<String, ConfigItem> ranges) {
        this.ranges = ranges;
    }

    public void setDiscounts(Map<String, ConfigItem> discounts) {
        this.discounts = discounts;
    }

    public void setResults(Map<String, ConfigItem> results) {
        this.results = results;
    }
}
