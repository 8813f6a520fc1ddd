/*
 * Request model that Gson writes as the item object, holding the timestamps under fileSystemInfo;
 * the getter and setter are plain field access.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * The item properties sent when an upload session is created.
 */
public class SessionItem {
    @SerializedName("fileSystemInfo") private FileTimestamps fileSystemInfo;

    public FileTimestamps getFileSystemInfo() { return fileSystemInfo; }
    public void setFileSystemInfo(FileTimestamps fileSystemInfo) { this.fileSystemInfo = fileSystemInfo; }
}
