/*
 * Keeps power, connectivity and local file-system monitors alive in a background service while
 * autosync is active. startMonitoring binds to this class or to the Wi-Fi-name variant; once
 * connected, the callback asks the service instance to start itself as a foreground service and
 * then unbinds. That start reaches onStartCommand, which sets the shared static flags. onCreate
 * registers the receivers, the file monitor and a preference listener, and onDestroy releases them
 * and clears both flags. Below API 26 the foreground notification follows three preferences live.
 */
package com.cylenex.autosync.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import app.core.FileLogger;

import com.cylenex.autosync.app.NotificationHelper;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.util.AppContext;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutosyncMonitorService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static so callers can check the state without a service reference; it becomes true in
     * onStartCommand and false in onDestroy.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Compared with the current setting in startMonitoring to decide whether the running variant
     * must be replaced.
     */
    protected static AtomicBoolean wifiNameAccess = new AtomicBoolean(false);

    /**
     * getClass gives the runtime class, so logs from the Wi-Fi-name subclass carry that subclass's
     * name.
     */
    private String logTag = getClass().getSimpleName();

    private BroadcastReceiver powerSourceMonitor;
    private BroadcastReceiver networkChangeReceiver;
    private LocalFsMonitor localFsMonitor;

    private final AutosyncMonitorService.LocalBinder binder = new AutosyncMonitorService.LocalBinder();

    /**
     * Check if service is running
     *
     * @return true if the service is running
     */
    public static boolean isRunning() {
        return running.get();
    }

    /**
     * Called from the binding callback with the intent that was bound, so the started service
     * matches the bound class. From API 26, startForeground is always called, as a service started
     * with startForegroundService must enter the foreground. Below that, it is called only when
     * autosync, instant upload and foreground monitoring are all enabled.
     */
    private void launchService(Intent intent) {
        FileLogger.debug("{}.launchService: intent={}", logTag, intent);
        ContextCompat.startForegroundService(AutosyncMonitorService.this, intent);

        SyncSettings settings = SyncSettings.getInstance();
        if (Build.VERSION.SDK_INT >= 26
                || (AutosyncController.isAutosyncEnabled() && settings.isInstantUploadEnabled() && settings.isLocalFsMonitorForeground())) {
            startForeground(200, NotificationHelper.buildMonitorNotification());
        }
    }

    /**
     * Does nothing if the service is running and the Wi-Fi name requirement is unchanged. For
     * example, if it runs without Wi-Fi access and settings now need it, stopMonitoring runs first
     * and AutosyncMonitorServiceWithWifiNameAccess is bound.
     */
    static void startMonitoring() {
        FileLogger.debug("AutosyncMonitorService.startMonitoring");

        SyncSettings settings = SyncSettings.getInstance();
        if (running.get()) {
            if (settings.needsWifiNameAccess() == wifiNameAccess.get()) return;
            stopMonitoring();
        }
        try {
            final Context appContext = AppContext.get();
            Class cls = settings.needsWifiNameAccess() ? AutosyncMonitorServiceWithWifiNameAccess.class : AutosyncMonitorService.class;
            Intent intent = new Intent(appContext, cls);
            // A one-shot connection: it unbinds itself right after handing off to launchService,
            // so the service stays alive only because it was started.
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Only a LocalBinder carries the service reference and the intent that
                    // launchService needs.
                    if (service instanceof AutosyncMonitorService.LocalBinder) {
                        LocalBinder localBinder = (LocalBinder) service;
                        AutosyncMonitorService service2 = localBinder.getService();
                        if (service2 != null) service2.launchService(localBinder.getIntent());
                    }
                    appContext.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // BIND_AUTO_CREATE creates the service if needed, so onCreate runs before onBind hands
            // back the binder.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            FileLogger.error("Unexpected exception while starting AutosyncMonitorService", e);
        }
    }

    /**
     * Stops both classes, so whichever variant is running is stopped without checking
     * wifiNameAccess.
     */
    static void stopMonitoring() {
        FileLogger.debug("AutosyncMonitorService.stopMonitoring");
        if (!running.get()) return;
        try {
            Context appContext = AppContext.get();
            Intent intent = new Intent(appContext, AutosyncMonitorService.class);
            appContext.stopService(intent);

            intent = new Intent(appContext, AutosyncMonitorServiceWithWifiNameAccess.class);
            appContext.stopService(intent);
        } catch (Exception e) {
            FileLogger.error("Unexpected exception while stopping AutosyncMonitorService", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLogger.debug("{}.onBind", logTag);
        // Saves the service and the bind intent so onServiceConnected can reach both.
        binder.attach(this, intent);
        return binder;
    }

    @Override
    public void onCreate() {
        FileLogger.debug("{}.onCreate", logTag);

        SyncApp.x(this);

        super.onCreate();

        // If the receivers are skipped, their fields stay null, and onDestroy checks for that
        // before unregistering.
        if (!AutosyncController.skipConditionReceivers()) {
            powerSourceMonitor = new PowerSourceMonitor();
            registerReceiver(powerSourceMonitor, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            networkChangeReceiver = new NetworkChangeReceiver();
            registerReceiver(networkChangeReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        }

        localFsMonitor = new LocalFsMonitor();
        localFsMonitor.start();

        // Lets onSharedPreferenceChanged switch the foreground notification on and off while the
        // service runs.
        PreferenceManager.getDefaultSharedPreferences(AppContext.get()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        FileLogger.debug("{}.onDestroy", logTag);

        PreferenceManager.getDefaultSharedPreferences(AppContext.get()).unregisterOnSharedPreferenceChangeListener(this);

        if (powerSourceMonitor != null) {
            unregisterReceiver(powerSourceMonitor);
        }

        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }

        localFsMonitor.stop();

        // Clearing the flags lets the next startMonitoring start a fresh service instead of
        // returning early.
        running.set(false);
        wifiNameAccess.set(false);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // From API 26, launchService always put the service in the foreground, so preference
        // changes are ignored.
        if (Build.VERSION.SDK_INT >= 26) return;
        if ("PREF_AUTOSYNC_ENABLED".equals(key) || "PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED".equals(key) || "PREF_LOCAL_FS_MONITOR_FOREGROUND".equals(key)) {
            SyncSettings settings = SyncSettings.getInstance();
            if (AutosyncController.isAutosyncEnabled() && settings.isInstantUploadEnabled() && settings.isLocalFsMonitorForeground()) {
                startForeground(200, NotificationHelper.buildMonitorNotification());
            } else {
                stopForeground(true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.debug("{}.onStartCommand", logTag);
        running.set(true);
        wifiNameAccess.set(false);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Returned from onBind; it holds the service through a weak reference so the binder does not
     * keep a destroyed service reachable.
     */
    public static class LocalBinder extends Binder {

        private WeakReference<AutosyncMonitorService> serviceRef;
        private Intent intent;

        Intent getIntent() {
            return intent;
        }

        public AutosyncMonitorService getService() {
            // Null before attach has run or after the service has been garbage-collected.
            return serviceRef == null ? null : serviceRef.get();
        }

        void attach(AutosyncMonitorService service, Intent intent) {
            this.serviceRef = new WeakReference<>(service);
            this.intent = intent;
        }
    }

}
