package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;

/**
 * Each lifecycle callback reports to lifecycleRegistry before calling the Service superclass
 * method.
 */
public abstract class LifecycleService extends Service implements LifecycleOwner {

    public final androidx.lifecycle.z lifecycleRegistry = new androidx.lifecycle.z(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry.a();
    }

    public LifecycleService() {
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.lifecycleRegistry.b();
        // Always returns null, so binding clients receive no interface.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        this.lifecycleRegistry.c();
        super.onCreate();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only delegates; the default Service implementation calls onStart, where the registry is
        // notified.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public void onDestroy() {
        this.lifecycleRegistry.d();
        super.onDestroy();
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        this.lifecycleRegistry.e();
        super.onStart(intent, startId);
    }
}
