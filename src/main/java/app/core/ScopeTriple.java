/*
 * Three TH fields mapped by Gson to the JSON keys application, device and user.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public final class ScopeTriple {

    @SerializedName("application")
    public TH application;

    @SerializedName("device")
    public TH device;

    @SerializedName("user")
    public TH user;
}
