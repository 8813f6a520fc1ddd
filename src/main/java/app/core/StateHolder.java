/*
 * Gson maps the JSON key "state" onto this single field.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public final class StateHolder {
    @SerializedName("state")
    public String state;
}
