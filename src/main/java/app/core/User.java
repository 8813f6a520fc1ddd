/*
 * Gson maps the JSON keys named in SerializedName onto private fields, exposed only through
 * getters. Any key missing from the response leaves its field null.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in Graph user (GET me).
 */
public class User {
    @SerializedName("id") private String id;
    @SerializedName("displayName") private String displayName;
    @SerializedName("mail") private String mail;
    @SerializedName("userPrincipalName") private String userPrincipalName;

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getMail() { return mail; }
    public String getUserPrincipalName() { return userPrincipalName; }
}
