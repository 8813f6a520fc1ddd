/*
 * Three entry points with one behaviour: each passes the item, null included, unchanged to
 * SyncMenuItems.updateSyncMenuItem, so callers may use any of the names.
 */
package app.core

import android.view.MenuItem
import com.cylenex.autosync.app.SyncMenuItems

/**
 * Brings a "sync now" menu item up to date with the sync state: while a sync runs it cancels it.
 */
object MenuInvalidator {
    @JvmStatic
    fun invalidate(item: MenuItem?) {
        SyncMenuItems.updateSyncMenuItem(item)
    }

    @JvmStatic
    fun update(item: MenuItem?) = invalidate(item)

    @JvmStatic
    fun updateSyncMenuItem(item: MenuItem?) = invalidate(item)
}
