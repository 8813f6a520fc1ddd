/*
 * Handles Firebase Cloud Messaging data messages and token changes. The action "sync" requests a
 * manual sync unless the current sync state is cancelled, and "check_services" re-checks
 * monitoring and updates the schedule; any other action is ignored. A new token is saved in
 * preferences under the key from AppConfig, and then the config loader is asked to refresh if its
 * config is stale.
 */
package com.cylenex.autosync.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.SyncState;

import java.util.Map;

import app.core.FileLogger;

public class FirebaseMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        FileLogger.debug("FirebaseMessageService.onMessageReceived: {}", data);
        String action = data.get("action");
        // A message whose data has no action is dropped after its data has been logged.
        if (action == null) {
            return;
        }

        if (action.equals("sync")) {
            SyncState syncState = SyncState.getInstance();
            // A cancelled sync state blocks pushed sync requests.
            if (!syncState.isCancelled()) {
                SyncService.Companion.requestSyncFor(SyncMode.MANUAL_SYNC, 0);
            }
        } else if (action.equals("check_services")) {
            SyncScheduler.INSTANCE.checkMonitoringAndUpdateScheduleAsync();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FileLogger.debug("FirebaseMessageService.onNewToken: {}", token);
        com.cylenex.autosync.util.AppContext.getPreferences().edit().putString(AppConfig.getConfigKeyName(), token).apply();
        AppConfig.loader.refreshConfigIfStale();
    }
}
