/*
 * Holds an item's location as parsed by Gson: drive id and type, parent item id and path. Only
 * driveId and id have setters, so those are the fields a caller can fill in when it builds a
 * reference itself.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * Graph itemReference: where an item sits (drive, parent item, path).
 */
public class DriveReference {
    @SerializedName("driveId") private String driveId;
    @SerializedName("driveType") private String driveType;
    @SerializedName("id") private String id;
    @SerializedName("path") private String path;

    public String getDriveId() { return driveId; }
    public void setDriveId(String driveId) { this.driveId = driveId; }
    public String getDriveType() { return driveType; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPath() { return path; }
}
