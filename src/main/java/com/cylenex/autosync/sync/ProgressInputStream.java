/*
 * Wraps an input stream so that each read adds its byte count to the shared sync status counters,
 * either upload or download. Progress is published once more than 100 KiB have built up since the
 * last publish. Reads go first to the wrapped stream. User cancellations pass through unchanged,
 * while other I/O failures are wrapped in ProgressIOException, which lets callers tell them apart
 * by type.
 */
package com.cylenex.autosync.sync;

import com.cylenex.autosync.sync.remote.UserCancelException;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public class ProgressInputStream extends InputStream {
    /**
     * Wraps an I/O failure from the wrapped stream and keeps the original as its cause.
     */
    public static class ProgressIOException extends IOException {
        ProgressIOException(IOException e) {
            super(e);
        }
    }

    private InputStream stream;
    private boolean upload;
    private long bytesRead;
    private long lastBytesRead;
    private long totalSize;

    /**
     * startPos seeds both counters, so bytes already transferred count toward the percentage but
     * never toward the shared byte totals.
     */
    public ProgressInputStream(InputStream stream, boolean upload, long startPos, long totalSize) {
        this.stream = stream;
        this.upload = upload;
        this.totalSize = totalSize;
        this.bytesRead = startPos;
        this.lastBytesRead = startPos;
    }

    private void reportProgress() {
        SyncStatusMessages syncStatusMessages = SyncStatusMessages.getInstance();
        syncStatusMessages.setStatus(null);

        boolean doPublish = false;
        // Only the difference since the previous call is added, so repeated calls never count the
        // same bytes twice.
        long n = bytesRead - lastBytesRead;
        lastBytesRead = bytesRead;

        if (upload) {
            syncStatusMessages.uploadedBytes += n;
            syncStatusMessages.uploadBytesWindow += n;
            syncStatusMessages.uploadElapsedMillis = System.currentTimeMillis() - syncStatusMessages.uploadStartMillis;
            // With the last publish at 0, a window of 102400 bytes does not publish but 102401
            // does.
            if (syncStatusMessages.uploadBytesWindow - syncStatusMessages.uploadLastReportBytes > 100 * 1024) {
                syncStatusMessages.uploadLastReportBytes = syncStatusMessages.uploadBytesWindow;
                doPublish = true;
            }
        } else {
            syncStatusMessages.downloadedBytes += n;
            syncStatusMessages.downloadBytesWindow += n;
            syncStatusMessages.downloadElapsedMillis = System.currentTimeMillis() - syncStatusMessages.downloadStartMillis;
            if (syncStatusMessages.downloadBytesWindow - syncStatusMessages.downloadLastReportBytes > 100 * 1024) {
                syncStatusMessages.downloadLastReportBytes = syncStatusMessages.downloadBytesWindow;
                doPublish = true;
            }
        }
        if (doPublish) {
            if (totalSize > 0) {
                // Multiplies before dividing, so 51200 of 1000000 gives 5 rather than 0. A nonzero
                // share that rounds to 0 shows as 1, and a size of zero or less gives -1.
                syncStatusMessages.progressPercent = (int) (100 * bytesRead / totalSize);
                if (syncStatusMessages.progressPercent < 1)
                    syncStatusMessages.progressPercent = 1;
            } else
                syncStatusMessages.progressPercent = -1;
            syncStatusMessages.publishProgress();
        }
    }


    /**
     * SneakyThrows lets the wrapped stream's IOException escape without a throws clause.
     */
    @SneakyThrows
    @Override
    public void close() {
        stream.close();
    }

    @SneakyThrows
    @Override
    public int read() {
        int result;
        try {
            result = stream.read();
        } catch (UserCancelException e) {
            // Rethrown as is rather than wrapped as ProgressIOException.
            throw e;
        } catch (IOException e) {
            throw new ProgressIOException(e);
        }
        // one byte has been read or the EOF
        bytesRead += 1;
        reportProgress();
        return result;
    }

    @Override
    public int read(byte[] buffer) {
        // Delegates so that counting and reporting happen in one place.
        return read(buffer, 0, buffer.length);
    }

    @SneakyThrows
    @Override
    public int read(byte[] buffer, int offset, int length) {
        int result;
        try {
            result = stream.read(buffer, offset, length);
        } catch (UserCancelException e) {
            throw e;
        } catch (IOException e) {
            throw new ProgressIOException(e);
        }
        bytesRead += result;
        reportProgress();
        return result;
    }
}
