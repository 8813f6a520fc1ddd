/*
 * Checks the shared sync state on each new byte count and throws UserCancelException once the sync
 * has been cancelled, so a cancel takes effect at the next progress update. Otherwise it stores
 * the count and forwards it to the optional listener.
 */
package app.core;

import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.UserCancelException;

/**
 * Passes the running byte count of one transfer to its listener, and stops the transfer with
 * UserCancelException once the sync has been cancelled. Counts include the bytes before
 * initialBytes, so a resumed transfer reports its true position.
 */
public final class TransferProgressTracker {
    private final boolean debugLogging;
    private final long totalBytes;
    private final ProgressListener listener;
    private long bytes;

    public TransferProgressTracker(boolean debugLogging, long initialBytes, long totalBytes, ProgressListener listener) {
        this.debugLogging = debugLogging;
        this.bytes = initialBytes;
        this.totalBytes = totalBytes;
        this.listener = listener;
    }

    public void update(long bytes) throws UserCancelException {
        if (SyncState.getInstance().isCancelled()) {
            throw new UserCancelException();
        }
        this.bytes = bytes;
        if (listener != null) {
            listener.onProgress(bytes);
        }
        // Equality is exact, so nothing is logged for a transfer whose count never lands precisely
        // on totalBytes.
        if (debugLogging && bytes == totalBytes) {
            FileLogger.debug("Transfer complete: {} bytes", bytes);
        }
    }
}
