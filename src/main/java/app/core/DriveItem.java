/*
 * Maps a drive item to and from JSON with Gson. Several getters are synonyms for one field (file
 * info, folder info, file system timestamps and the modification date), so either name reads the
 * same value. Setters exist only for id, name, parent reference, folder facet, timestamps and
 * children, the parts a caller can fill in.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A Graph driveItem as read from and sent to the drive endpoints. Facets are null when absent: a
 * folder has no file facet, a file no folder facet, and a shortcut to another drive carries its
 * target in remoteItem.
 */
public class DriveItem {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("eTag") private String eTag;
    @SerializedName("cTag") private String cTag;
    /**
     * Boxed, so a missing size stays null; callers that unbox it must check for null first.
     */
    @SerializedName("size") private Long size;
    @SerializedName("lastModifiedDateTime") private Date lastModifiedDateTime;
    @SerializedName("parentReference") private DriveReference parentReference;
    @SerializedName("file") private ItemFileInfo file;
    @SerializedName("folder") private FolderFacet folder;
    @SerializedName("fileSystemInfo") private FileTimestamps fileSystemInfo;
    /**
     * Same type as this class and holds the target item; getFallbackId reads its id.
     */
    @SerializedName("remoteItem") private DriveItem remoteItem;
    /**
     * Non-null only when the JSON carries a deleted facet.
     */
    @SerializedName("deleted") private Deleted deleted;
    /**
     * Has a setter but no getter, so the list only goes out in JSON that Gson writes.
     */
    @SerializedName("children") private List<DriveItem> children;
    /**
     * Gson reads either key but writes only the first.
     */
    @SerializedName(value = "@microsoft.graph.downloadUrl", alternate = "@content.downloadUrl") private String downloadUrl;

    /** The deleted facet of a delta item. */
    public static class Deleted {
        /**
         * Kept as the raw string the service sends.
         */
        @SerializedName("state") public String state;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getETag() { return eTag; }
    public String getCTag() { return cTag; }
    public Long getSize() { return size; }
    public Date getLastModifiedDateTime() { return lastModifiedDateTime; }
    public Date getLastModified() { return lastModifiedDateTime; }
    public DriveReference getParentReference() { return parentReference; }
    public void setParentReference(DriveReference parentReference) { this.parentReference = parentReference; }
    public ItemFileInfo getFile() { return file; }
    public ItemFileInfo getFileInfo() { return file; }
    public FolderFacet getFolder() { return folder; }
    public FolderFacet getFolderInfo() { return folder; }
    public void setFolder(FolderFacet folder) { this.folder = folder; }
    public FileTimestamps getFileSystemInfo() { return fileSystemInfo; }
    public FileTimestamps getFileTimestamps() { return fileSystemInfo; }
    public FileTimestamps getTimestamps() { return fileSystemInfo; }
    public void setFileSystemInfo(FileTimestamps fileSystemInfo) { this.fileSystemInfo = fileSystemInfo; }
    public DriveItem getRemoteItem() { return remoteItem; }
    public Deleted getDeleted() { return deleted; }
    public void setChildren(List<DriveItem> children) { this.children = children; }
    public String getDownloadUrl() { return downloadUrl; }

    /**
     * Id of an item that comes without one: the id of the shortcut target, if any.
     */
    public String getFallbackId() { return remoteItem != null ? remoteItem.getId() : null; }
}
