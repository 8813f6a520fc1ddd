/*
 * Gson fills the two dates from the JSON names given. getTimestamp and getClientModified both
 * return lastModified, the same value as getLastModified, and the setters replace either date.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Graph fileSystemInfo: the times the client set on the file.
 */
public class FileTimestamps {
    @SerializedName("createdDateTime") private Date created;
    @SerializedName("lastModifiedDateTime") private Date lastModified;

    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }
    public Date getLastModified() { return lastModified; }
    public void setLastModified(Date lastModified) { this.lastModified = lastModified; }
    public Date getTimestamp() { return lastModified; }
    public Date getClientModified() { return lastModified; }
}
