/*
 * Resolves the Dropbox client for the entry's path and requests the path through getRelativePath
 * at the entry's revision. It streams the body through a ProgressOutputStream over the local file,
 * with the entry's size as the total. The output stream is closed by try-with-resources before the
 * finally block closes the downloader, on success and failure alike.
 */
package app.core;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one Dropbox file, at the revision its entry was listed with, into a local file and
 * reports the bytes written to the listener.
 */
public final class DropboxDownloader {
    private final DropboxConnection remote;

    public DropboxDownloader(DropboxConnection remoteConnection) {
        this.remote = remoteConnection;
    }

    public final void download(RemoteFileInfo remoteEntry, File localFile, ProgressListener2 listener) throws DbxException, IOException, com.cylenex.autosync.sync.remote.RemoteException {
        // Only DropboxEntry values are accepted; any other RemoteFileInfo throws
        // ClassCastException.
        DropboxEntry entry = (DropboxEntry) remoteEntry;
        String path = entry.getPath();
        DbxDownloader<FileMetadata> downloader = remote.getClientFor(path).files()
                .download(FolderPairRegistry.PathUtils.getRelativePath(path), entry.getRevision());
        try (ProgressOutputStream out = new ProgressOutputStream(new FileOutputStream(localFile), true, 0L, entry.getSize(), listener)) {
            downloader.download(out);
        } finally {
            downloader.close();
        }
    }
}
