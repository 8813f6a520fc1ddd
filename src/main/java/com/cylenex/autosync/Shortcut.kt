/*
 * Runs as a short-lived activity for a launcher shortcut. For the "shortcutSyncNow" action it
 * starts a manual sync unless one is running or being cancelled, then shows a long toast saying
 * which case applied.
 */
package com.cylenex.autosync

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.AppContext
import app.core.FileLogger

class Shortcut : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        val action = intent.getAction()
        FileLogger.debug("Shortcut: action={}", action)
        if ("shortcutSyncNow" == action) {
            val state = SyncState.getInstance()
            val messageId: Int
            // A new manual sync is requested only when none is running or being cancelled.
            // Otherwise the toast only reports a running sync.
            if (state.isRunning() || state.isCancelled()) {
                messageId = R.string.sync_now_running
            } else {
                SyncService.requestSyncFor(SyncMode.MANUAL_SYNC)
                messageId = R.string.sync_now_started
            }
            val context = AppContext.get()
            val message = context.getString(messageId)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
        // This runs for every action, including unknown ones, so the activity never stays open.
        finish()
    }
}
