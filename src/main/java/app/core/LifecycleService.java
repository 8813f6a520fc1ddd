/*
 * Android Service base that is also a LifecycleOwner. Each service callback first reports to a
 * ServiceLifecycleDispatcher and then calls the superclass, so observers of getLifecycle see
 * create, start, bind and destroy. onStartCommand dispatches nothing itself; it relies on the
 * platform's default implementation calling onStart.
 */
package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

public abstract class LifecycleService extends Service implements LifecycleOwner {

    public final ServiceLifecycleDispatcher lifecycleRegistry = new ServiceLifecycleDispatcher(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry.getLifecycle();
    }

    public LifecycleService() {
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Reports the bind to observers; returning null means no client can bind to this service.
        this.lifecycleRegistry.onServicePreSuperOnBind();
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        // The dispatcher call comes before super so observers receive the event ahead of the
        // superclass work.
        this.lifecycleRegistry.onServicePreSuperOnCreate();
        super.onCreate();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Same ordering as onCreate, so observers hear of destruction before the service tears
        // down.
        this.lifecycleRegistry.onServicePreSuperOnDestroy();
        super.onDestroy();
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        this.lifecycleRegistry.onServicePreSuperOnStart();
        super.onStart(intent, startId);
    }
}
