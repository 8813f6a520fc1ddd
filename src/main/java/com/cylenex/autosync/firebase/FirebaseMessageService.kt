/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. The "action" entry in a
 * message's data picks the work: "check_services" runs the service monitor and then the sync
 * health check, "sync" may start a manual sync, and any other action is ignored. A new token is
 * saved to AppSettings and then committed.
 */
package com.cylenex.autosync.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cylenex.autosync.app.AppSettings
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.sync.SyncHealthChecker
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncState
import tt.Logger

class FirebaseMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.getData()
        Logger.e("FirebaseMessageService.onMessageReceived: {}", data)
        // A message whose data has no "action" entry is logged and then dropped here, so it
        // triggers no work.
        val action = data["action"] ?: return

        if (action.equals("check_services")) {
            MonitoringService.checkServices()
            SyncHealthChecker.checkHealth()
        } else if (action.equals("sync")) {
            // Start a manual sync only when no sync is already running or paused
            val state = SyncState.current();
            if (!state.isActive() && !state.isPaused()) {
                SyncService.startSync(SyncMode.MANUAL_SYNC, 999)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.e("FirebaseMessageService.onNewToken: {}", token);
        val tokenStore = AppSettings
        // The token is saved first and commit is called second, both on the same AppSettings
        // object.
        tokenStore.saveToken(token)
        tokenStore.commit()
    }

    companion object
}
