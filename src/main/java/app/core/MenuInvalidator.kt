package app.core

import android.view.MenuItem
import com.cylenex.autosync.sync.SyncState

/**
 * Brings a "sync now" menu item up to date with the sync state: it can't be chosen while a sync
 * runs.
 */
object MenuInvalidator {
    @JvmStatic
    fun invalidate(item: MenuItem?) {
        item?.isEnabled = !SyncState.getInstance().isRunning
    }

    @JvmStatic
    fun update(item: MenuItem?) = invalidate(item)

    @JvmStatic
    fun updateSyncMenuItem(item: MenuItem?) = invalidate(item)
}
