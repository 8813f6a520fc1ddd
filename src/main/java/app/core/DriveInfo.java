/*
 * Holds a drive's id, name, type and owner as parsed by Gson. getOwnerUser walks from owner to
 * user without failing when either is missing.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * A Graph drive: the default drive of the account or a SharePoint document library.
 */
public class DriveInfo {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("driveType") private String driveType;
    /**
     * Null when the JSON has no owner; getOwnerUser then returns null.
     */
    @SerializedName("owner") private Owner owner;

    public static class Owner {
        @SerializedName("user") public User user;
    }

    public static class User {
        @SerializedName("id") public String id;
        @SerializedName("displayName") public String displayName;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDriveType() { return driveType; }
    public User getOwnerUser() { return owner != null ? owner.user : null; }
}
