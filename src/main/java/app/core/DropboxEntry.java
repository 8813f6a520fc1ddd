/*
 * Adapts Dropbox metadata to RemoteFileInfo. File-only values (revision, content hash,
 * client-modified time and size) are read only when the metadata is FileMetadata; other kinds give
 * null or 0, and only FolderMetadata counts as a directory.
 */
package app.core;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

/**
 * A Dropbox entry: its metadata and the path of the folder it is listed in. The path is the
 * parent path joined with the entry's name, so team paths keep their prefix.
 */
public final class DropboxEntry extends RemoteFileInfo {
    private final String parentPath;
    private final Metadata metadata;

    public DropboxEntry(String parentPath, Metadata metadata) {
        this.parentPath = parentPath;
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public String getPath() {
        // Examples: parent /Photos with name a.jpg gives /Photos/a.jpg, parent / gives /a.jpg, and
        // parent x: gives x:a.jpg.
        if (parentPath.endsWith("/") || parentPath.endsWith(":")) {
            return parentPath + metadata.getName();
        }
        return parentPath + "/" + metadata.getName();
    }

    public String getRevision() {
        return metadata instanceof FileMetadata ? ((FileMetadata) metadata).getRev() : null;
    }

    @Override
    public boolean isDirectory() {
        return metadata instanceof FolderMetadata;
    }

    @Override
    public String getName() {
        return metadata.getName();
    }

    @Override
    public String getParentFolder() {
        // Returned as given, so a trailing slash or colon is kept.
        return parentPath;
    }

    /**
     * The Dropbox content hash of a file, which toRemotePath computes for a local file.
     */
    @Override
    public String getHash() {
        return metadata instanceof FileMetadata ? ((FileMetadata) metadata).getContentHash() : null;
    }

    @Override
    public long getModifiedTime() {
        // Milliseconds since the epoch, taken from the client-modified date.
        return metadata instanceof FileMetadata ? ((FileMetadata) metadata).getClientModified().getTime() : 0L;
    }

    @Override
    public long getSize() {
        return metadata instanceof FileMetadata ? ((FileMetadata) metadata).getSize() : 0L;
    }
}
