/*
 * Downloads a Box file into a local file in ranges of at most 8 MiB, resuming a partial download
 * when the saved state names the same revision. Each range is written to a sibling file ending in
 * ".c". The first range is renamed onto the target, and later ranges are appended to it and then
 * deleted. After each range the state is saved through TransferStateStore, and the state file is
 * removed after the loop, so a finished download leaves no state behind.
 */
package com.cylenex.box;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.cylenex.autosync.sync.ProgressOutputStream;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import app.core.Logger2;

class BoxDownloader {
    private BoxConnection connection;

    BoxDownloader(BoxConnection connection) {
        this.connection = connection;
    }

    /**
     * Resume rule: when the loaded state's "rev" equals the entry's revision, the bytes already in
     * the local file count as done. Otherwise any leftover local file is deleted and the download
     * starts at zero.
     */
    void download(BoxEntry remoteEntry, File localEntry) throws RemoteException, IOException {
        final long MAX_DOWNLOAD_SIZE = 8 * 1024 * 1024;
        final TransferStateStore stateStore = new TransferStateStore();

        final String rev = remoteEntry.getRev();
        final long length = remoteEntry.getSize();

        long bytesDownloaded = 0;
        Properties status = stateStore.loadDownloadState(localEntry, rev);
        if (rev.equals(status.getProperty("rev"))) {
            bytesDownloaded = localEntry.length();
        } else if (localEntry.exists()) {
            localEntry.delete();
        }

        // For example, a 20 MiB file gives ranges of 8 MiB, 8 MiB and a final 4 MiB, since len is
        // the smaller of 8 MiB and what is left.
        while (bytesDownloaded < length) {
            File file = new File(localEntry.getPath() + ".c");
            long maxLen = MAX_DOWNLOAD_SIZE;
            long len = Math.min(maxLen, length - bytesDownloaded);
            Logger2.debug("Downloading {}, bytes {}-{}", file.getPath(), bytesDownloaded, bytesDownloaded + len - 1);

            downloadRange(remoteEntry, file, bytesDownloaded, len, length);

            // The first range has no earlier data, so the temp file is moved into place instead of
            // appended. If the rename fails, the state file is deleted and a RemoteException is
            // thrown, so a later call starts from zero.
            if (bytesDownloaded == 0) {
                if (file.renameTo(localEntry)) {
                    bytesDownloaded = localEntry.length();
                } else {
                    File stateFile = stateStore.downloadStateFile(localEntry);
                    if (stateFile.exists()) {
                        stateFile.delete();
                    }
                    throw new RemoteException("Cannot rename " + file.getPath() + " to " + localEntry.getPath());
                }
            } else {
                // The count returned by appendFile advances the position, and the temp file is
                // deleted before the next range reuses its name.
                bytesDownloaded += stateStore.appendFile(localEntry, file);
                file.delete();
            }
            stateStore.saveDownloadState(localEntry, rev, length);

            Logger2.debug("{}: {} bytes downloaded and saved...", localEntry.getPath(), localEntry.length());
        }

        // A zero-length entry never enters the loop, so the empty local file is created here.
        if (length == 0) {
            Logger2.debug("Creating empty file {}", localEntry.getPath());
            localEntry.createNewFile();
        }

        File stateFile = stateStore.downloadStateFile(localEntry);
        if (stateFile.exists()) {
            stateFile.delete();
        }
    }

    /**
     * Writes the inclusive byte range bytesDownloaded to bytesDownloaded + len - 1 into file, for
     * example 0 to 8388607 for the first 8 MiB. The FileOutputStream overwrites file, and it is
     * wrapped in a ProgressOutputStream given the offset and total size. The stream is closed
     * whether or not the request throws.
     */
    private void downloadRange(BoxEntry remoteEntry, File file, long bytesDownloaded, long len, final long totalSize) throws FileNotFoundException {
        BoxApiFile files = new BoxApiFile(connection.getSession());
        OutputStream out = null;
        try {
            out = new ProgressOutputStream(new FileOutputStream(file), true, bytesDownloaded, totalSize);

            final BoxRequestsFile.DownloadFile request = files.e(out, remoteEntry.getItemId());
            request.setRange(bytesDownloaded, bytesDownloaded + len - 1);
            request.setTimeout(30000).u();

        } finally {
            FileUtils.closeQuietly(out);
        }

    }
}
