/*
 * Each upload or download registers itself in SyncState's shared transfer list when it is built,
 * and unregisters in finish(). Both steps hold that list's lock. Between the two, onProgress
 * receives running byte counts and turns them into increments of the run's downloaded or uploaded
 * total. Every change ends with notifyChanged so observers see the new state.
 */
package app.core;

import com.cylenex.autosync.sync.SyncState;

/**
 * Progress of one upload or download of a sync run. It stands in SyncState's transfer list from
 * construction until finish(), and adds the bytes it moves to the run's uploaded or downloaded
 * byte count.
 */
public final class ProgressTracker {
    private final SyncState syncState;
    private final boolean download;
    private final String path;
    private final long size;
    /**
     * Last running count passed to onProgress. It starts at 0, so the first call adds its whole
     * value.
     */
    private long bytes;

    public ProgressTracker(SyncState syncState, boolean download, String path, long size) {
        this.syncState = syncState;
        this.download = download;
        this.path = path;
        this.size = size;
        synchronized (syncState.getTransfers()) {
            syncState.getTransfers().add(this);
        }
        syncState.notifyChanged();
    }

    public void onProgress(long bytes) {
        // Callers pass a running total, not an increment: calls with 100 and then 250 add 100 and
        // then 150. A value smaller than the previous one gives a negative delta and lowers the
        // run's total.
        long delta = bytes - this.bytes;
        this.bytes = bytes;
        if (download) {
            syncState.setDownloadedBytes(syncState.getDownloadedBytes() + delta);
        } else {
            syncState.setUploadedBytes(syncState.getUploadedBytes() + delta);
        }
        syncState.notifyChanged();
    }

    public void finish() {
        synchronized (syncState.getTransfers()) {
            syncState.getTransfers().remove(this);
        }
        syncState.notifyChanged();
    }

    public boolean isDownload() {
        return download;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getBytes() {
        return bytes;
    }
}
