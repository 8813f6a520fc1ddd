/*
 * Switches the sync menu item between a cancel action while SyncState reports a running sync and a
 * sync-now action otherwise. A null item is ignored, so callers can pass an item that was never
 * inflated.
 */
package com.cylenex.autosync.app;

import android.view.MenuItem;

import com.cylenex.autosync.sync.SyncState;

public class SyncMenuItems {
    public static void updateSyncMenuItem(MenuItem menuItem) {
        if (menuItem == null) return;
        SyncState syncState = SyncState.getInstance();
        if (syncState.isRunning()) {
            menuItem.setTitle(R.string.actionCancelSync);
            menuItem.setIcon(R.drawable.ic_arrow_back_white);
        } else {
            menuItem.setTitle(R.string.actionSyncNow);
            menuItem.setIcon(R.drawable.ic_sync);
        }
    }
}
