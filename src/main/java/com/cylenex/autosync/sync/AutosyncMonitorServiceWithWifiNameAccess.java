/*
 * Runs the base monitor service's start handling, then sets wifiNameAccess to true and cancels
 * notification 213.
 */
package com.cylenex.autosync.sync;

import android.content.Intent;

import com.cylenex.autosync.app.NotificationHelper;

public class AutosyncMonitorServiceWithWifiNameAccess extends AutosyncMonitorService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        wifiNameAccess.set(true);
        NotificationHelper.cancelNotification(213);
        return result;
    }
}
