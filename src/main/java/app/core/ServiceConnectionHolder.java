/*
 * Holds the parts of a service connection: a callback, the service binder, its component name and
 * a pending intent. The fields are fixed at construction and exposed through package-private
 * getters.
 */
package app.core;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.IBinder;

public final class ServiceConnectionHolder {

    public final ConnectionCallback callback;
    public final ServiceBinder service;
    public final ComponentName component;
    public final PendingIntent pendingIntent;
    public final Object lock = new Object();


    public ServiceConnectionHolder(ConnectionCallback callback, ServiceBinder service, ComponentName component, PendingIntent pendingIntent) {
        this.callback = callback;
        this.service = service;
        this.component = component;
        this.pendingIntent = pendingIntent;
    }

    IBinder getBinder() {
        // Asks the service for its binder on each call instead of caching it.
        return this.service.asBinder();
    }

    ComponentName getComponent() {
        return this.component;
    }

    PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }
}
