/*
 * One-shot service connection that, once bound to MonitoringService, hands the binder's stored
 * intent back to the service so it launches itself in the foreground, then unbinds. The binding
 * serves only to reach the live service instance.
 */
package com.cylenex.autosync.monitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

final class BindConnection implements ServiceConnection {
    final Context context;

    BindConnection(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(binder, "binder");

        if (binder instanceof MonitoringService.ServiceBinder) {
            MonitoringService.ServiceBinder serviceBinder = (MonitoringService.ServiceBinder) binder;
            MonitoringService monitoringService = serviceBinder.getService();
            if (monitoringService != null) {
                Intent intent = serviceBinder.getIntent();
                Intrinsics.checkNotNull(intent);
                MonitoringService.launchFromBinder(monitoringService, intent);
            }
        }

        // Unbinding runs whatever the binder turned out to be, so an unexpected binder or a
        // collected service still drops the binding made in startMonitoring.
        this.context.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
