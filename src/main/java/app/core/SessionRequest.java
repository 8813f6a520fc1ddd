/*
 * Wraps one SessionItem, which Gson writes under the key "item" of the request body.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a createUploadSession request.
 */
public class SessionRequest {
    @SerializedName("item") private SessionItem item;

    public SessionItem getItem() { return item; }
    public void setItem(SessionItem item) { this.item = item; }
}
