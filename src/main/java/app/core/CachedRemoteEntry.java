/*
 * Holds a remote entry's listing data in final fields, except the name, which normalize may
 * rewrite. The RemoteFile constructor takes the name from the last segment of the remote path and
 * copies the folder flag, length, modified timestamp and etag. isFolder and isDirectory report the
 * same flag.
 */
package app.core;

import com.brivivel.android.lib.resources.files.model.RemoteFile;

/**
 * A Nextcloud/ownCloud or WebDAV entry, as the server listed it or as the remote entry cache kept
 * it. Its path is the parent path joined with its name. It has no content hash.
 */
public class CachedRemoteEntry extends RemoteFileInfo {
    private String name;
    private final String parentPath;
    private final boolean folder;
    private final long size;
    private final long lastModified;
    private final String etag;

    public CachedRemoteEntry(String parentPath, RemoteFile file) {
        this(parentPath, lastSegment(file.getRemotePath()), file.isFolder(), file.getLength(), file.getModifiedTimestamp(), file.getEtag());
    }

    public CachedRemoteEntry(String parentPath, String name, boolean folder, long size, long lastModified, String etag) {
        this.parentPath = parentPath;
        this.name = name;
        this.folder = folder;
        this.size = size;
        this.lastModified = lastModified;
        this.etag = etag;
    }

    private static String lastSegment(String path) {
        // A trailing slash is dropped first so a folder keeps its name: "/docs/photos/" becomes
        // "/docs/photos", then "photos". For "/" the result is empty.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** Brings the name to the Unicode form local file names use. */
    public void normalize() {
        // Only the name changes, so getName and getPath return the normalized form afterwards
        // while the parent path keeps its form.
        name = TextNormalizer.INSTANCE.normalize(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return folder;
    }

    @Override
    public String getPath() {
        // An empty name, as lastSegment gives for "/", yields the parent path, or "/" when that is
        // empty too. Otherwise exactly one slash joins the two: parent "/docs" or "/docs/" with
        // name "a.txt" both give "/docs/a.txt".
        if (name.isEmpty()) {
            return parentPath.isEmpty() ? "/" : parentPath;
        }
        return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
    }

    /** The parent folder's path. */
    @Override
    public String getParentFolder() {
        return parentPath;
    }

    /** The modification time (ms). */
    @Override
    public long getModifiedTime() {
        return lastModified;
    }

    /** The size in bytes. */
    @Override
    public long getSize() {
        return size;
    }

    /** The server's etag: the entry's revision. */
    @Override
    public String getRev() {
        return etag;
    }

    @Override
    public boolean isDirectory() {
        return folder;
    }
}
