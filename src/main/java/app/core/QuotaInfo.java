/*
 * Gson fills the nested quota object. Each getter returns null when the quota object or that field
 * is absent from the response.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * Storage quota of a Graph drive, read from the drive's quota property.
 */
public class QuotaInfo {
    @SerializedName("quota") private Quota quota;

    public static class Quota {
        @SerializedName("total") public Long total;
        @SerializedName("used") public Long used;
        @SerializedName("remaining") public Long remaining;
    }

    public Long getTotal() { return quota != null ? quota.total : null; }
    public Long getUsed() { return quota != null ? quota.used : null; }
}
