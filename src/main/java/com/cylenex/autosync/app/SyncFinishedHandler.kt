/*
 * Runs when a sync ends. It logs the duration and the number of changes, then clears one
 * notification. Only while the app is in the background does it post an error or a changes
 * notification, as the settings allow.
 */
package com.cylenex.autosync.app

import android.app.NotificationManager
import android.content.Context
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import app.core.FileLogger

class SyncFinishedHandler(private val context: Context) {
    private val syncTracker: SyncState = SyncState.getInstance()
    /**
     * The totals are captured at construction, so changeCount is the growth since this handler was
     * made. For example, totals of 10 here and 13 at finish give 3 changes.
     */
    private val initialChangeCount: Int = syncTracker.uploadedCount + syncTracker.downloadedCount + syncTracker.deletedCount + syncTracker.conflictCount

    @Synchronized
    fun onSyncFinished() {
        FileLogger.debug("Sync finished in {} seconds", (syncTracker.endTime - syncTracker.startTime)/1000)

        val changeCount = syncTracker.uploadedCount + syncTracker.downloadedCount + syncTracker.deletedCount + syncTracker.conflictCount - initialChangeCount
        FileLogger.debug("{} change(s) detected and synced", changeCount)

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(203)

        // The cancel above runs even while the app is on screen. Change and error notifications
        // are posted only otherwise.
        if (SyncApp.isAppInForeground()) {
            return
        }

        val settings = SyncSettings.getInstance()

        val step = syncTracker.status
        // The error notification takes precedence when status and lastResult both equal 1; changes
        // are notified only otherwise.
        if (step == syncTracker.lastResult && step == 1 && settings.shouldNotifyAboutSyncErrors()) {
            NotificationHelper.notifySyncError()
        } else if (changeCount > 0 && settings.shouldNotifyAboutChanges()) {
            NotificationHelper.notifySyncedChanges()
        }
    }
}
