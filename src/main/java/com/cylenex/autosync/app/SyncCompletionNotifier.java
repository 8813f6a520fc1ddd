package com.cylenex.autosync.app;

import android.app.NotificationManager;
import android.content.Context;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import app.core.FileLogger;

/**
 * Reports the outcome of a sync run and, when the UI is not visible, notifies the user about
 * sync errors or synced changes.
 */
public class SyncCompletionNotifier {
    private SyncState mSyncState;
    private Context mAppContext;

    /**
     * Counter total at construction. onSyncFinished reports only the growth since then. For
     * example, 10 here and 13 at finish gives 3 synced changes.
     */
    private long mInitialChangeCount;

    SyncCompletionNotifier(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mSyncState = SyncState.getInstance();
        mInitialChangeCount = mSyncState.downloadFiles + mSyncState.uploadFiles
                + mSyncState.localDeletedFiles + mSyncState.remoteDeletedFiles;
    }

    /**
     * Log the sync result, remove the ongoing sync notification and, if the UI is not visible,
     * post a notification about sync errors or synced changes.
     */
    public synchronized void onSyncFinished() {
        // Times are in milliseconds. Integer division drops the fraction, so 2,999 ms logs as 2
        // seconds.
        FileLogger.debug("Sync finished in {} seconds", (mSyncState.endTime - mSyncState.startTime)/1000);
        long syncedChanges = mSyncState.downloadFiles + mSyncState.uploadFiles
                + mSyncState.localDeletedFiles + mSyncState.remoteDeletedFiles - mInitialChangeCount;
        FileLogger.debug("{} change(s) detected and synced", syncedChanges);

        NotificationManager nm = (NotificationManager) mAppContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled before the visibility check, so the notification is removed even when the UI
        // is showing.
        nm.cancel(203);

        if (SyncApp.isUiVisible()) return;

        SyncSettings settings = SyncSettings.getInstance();
        int status = mSyncState.getStatus();
        // The error notification needs status 1 in both the current and the last full-sync status.
        // It takes precedence, so both notifications are never posted together.
        if (status == mSyncState.getLastFullSyncStatus() && status == 1
                && settings.isNotifyAboutSyncErrors())
        {
            NotificationHelper.notifySyncError();

        } else if (syncedChanges > 0 && settings.isNotifyAboutChanges())
        {
            NotificationHelper.notifySyncedChanges();
        }
    }
}
