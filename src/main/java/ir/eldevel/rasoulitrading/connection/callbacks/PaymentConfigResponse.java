/*
 * Maps the top-level payment config reply: a status, an integer version and the settings in
 * PaymentData. With only getters, the values come from Gson reading the keys, and version reads as
 * 0 when absent.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

// کلاس اصلی پاسخ
public class PaymentConfigResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("version")
    private int version;

    @SerializedName("data")
    private PaymentData data;

    public String getStatus() { return status; }
    public PaymentData getData() { return data; }
    public int getVersion() { return version; }
}
