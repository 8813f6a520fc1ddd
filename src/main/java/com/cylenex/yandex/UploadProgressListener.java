/*
 * Adapts the Yandex Disk REST client's upload progress callbacks to a TransferProgressTracker.
 * Each update forwards the loaded byte count, and a UserCancelException from the tracker is stored
 * in the shared reference, which hasCancelled then reports as a cancellation.
 */
package com.cylenex.yandex;

import com.cylenex.autosync.sync.remote.UserCancelException;
import com.yandex.disk.rest.ProgressListener;

import java.util.concurrent.atomic.AtomicReference;

import app.core.TransferProgressTracker;

public final class UploadProgressListener implements ProgressListener {
    final TransferProgressTracker tracker;

    /**
     * Shared across upload attempts by the caller, which checks it after a failure to rethrow the
     * recorded cancellation.
     */
    final AtomicReference reference;

    UploadProgressListener(TransferProgressTracker progressTracker, AtomicReference reference) {
        this.tracker = progressTracker;
        this.reference = reference;
    }

    @Override
    public boolean hasCancelled() {
        return this.reference.get() != null;
    }

    @Override
    public void updateProgress(long loaded, long total) {
        try {
            this.tracker.update(loaded);
        } catch (UserCancelException e) {
            this.reference.set(e);
        }

    }
}
