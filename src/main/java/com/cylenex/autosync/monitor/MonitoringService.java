/*
 * Service that runs the local file-system monitor and, when monitoring is not done by jobs,
 * battery and connectivity receivers. Startup goes through binding: startMonitoring binds with
 * BIND_AUTO_CREATE, onBind stores the service and intent in the ServiceBinder, and BindConnection
 * reads them back and calls launchService. launchService starts the service via
 * startForegroundServiceSafely and then promotes it with a notification. onStartCommand sets the
 * static running flag, which startMonitoring and stopMonitoring consult, and onDestroy clears it.
 */
package com.cylenex.autosync.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.common.internal.safeparcel.constants.HpXQ;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.job.WaitForChargerJob;
import com.cylenex.autosync.job.WaitForNetworkJob;
import com.cylenex.autosync.sync.SyncConditions;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncSettings;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import app.core.BatteryOptimization;
import app.core.ConnectivityReceiver;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import app.core.ForegroundCompat;
import app.core.ForegroundExceptionChecker;
import kotlin.jvm.internal.Intrinsics;
import app.core.LocalFsMonitor;
import app.core.BackgroundExecutor;
import com.cylenex.autosync.app.NotificationHelper;
import app.core.PowerSourceMonitor;
import app.core.StringResources;

public final class MonitoringService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Set only in onStartCommand and cleared in onDestroy, so it tracks whether the service was
     * actually started, not merely bound. Because it is static and atomic, the companion can read
     * it from any thread without a service instance.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private final PowerSourceMonitor batteryReceiver = new PowerSourceMonitor();
    private final LocalFsMonitor monitorHelper = new LocalFsMonitor();
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private final ServiceBinder binder = new ServiceBinder();

    public static final AtomicBoolean getRunning() {
        return running;
    }

    /**
     * Gives BindConnection a way to call the private launchService.
     */
    public static final void launchFromBinder(MonitoringService service, Intent intent) {
        service.launchService(intent);
    }

    public static void checkMonitoring() {
        Companion.checkMonitoring();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private final void startMonitoring() {
            FileLogger.verbose("MonitoringService.startMonitoring");
            // Returns early once onStartCommand has run, so repeated checkMonitoring calls don't
            // bind again to a service that is already started.
            if (MonitoringService.getRunning().get()) {
                FileLogger.verbose("MonitoringService.startMonitoring: already running");
                return;
            }

            // Records the start time as a Crashlytics custom key, formatted with Locale.US so the
            // digits and pattern don't vary with the device locale.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            Intrinsics.checkNotNullExpressionValue(crashlytics, "getInstance(...)");
            crashlytics.setCustomKey(
                    "startMonitoringService",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(new Date())
            );

            try {
                Context context = AppContext.get();
                Intent intent = new Intent(context, MonitoringService.class);
                // BIND_AUTO_CREATE creates the service if needed, while the actual start and
                // foreground promotion happen later in BindConnection, which then drops the
                // binding. Exceptions are logged and swallowed.
                context.bindService(intent, new BindConnection(context), Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                FileLogger.error("Unexpected exception while starting MonitoringService", e);
            }
        }

        /**
         * With job-based monitoring: if a sync is pending but no folder pair can autosync now, the
         * charger and network jobs are queued, and the service runs only when an active folder pair
         * has instant upload on. Without job-based monitoring, the service simply runs while a sync is
         * pending.
         */
        public final void checkMonitoring() {
            FileLogger.verbose("MonitoringService.checkMonitoring");

            if (SyncScheduler.INSTANCE.isMonitorByJobs()) {
                if (SyncConditions.INSTANCE.isSyncPending()) {
                    if (!SyncConditions.INSTANCE.canAutosyncAnyFolderPair()) {
                        WaitForChargerJob.Companion.scheduleSelf();
                        WaitForNetworkJob.Companion.scheduleSelf();
                    }
                    if (SyncConditions.INSTANCE.hasActiveFolderPairs()
                            && SyncConditions.INSTANCE.hasInstantUploadPair()) {
                        startMonitoring();
                    } else {
                        stopMonitoring();
                    }
                } else {
                    stopMonitoring();
                }
            } else {
                if (SyncConditions.INSTANCE.isSyncPending()) {
                    startMonitoring();
                } else {
                    stopMonitoring();
                }
            }
        }

        public final void stopMonitoring() {
            FileLogger.verbose("MonitoringService.stopMonitoring");
            if (!MonitoringService.getRunning().get()) {
                FileLogger.verbose("MonitoringService.stopMonitoring: not running, nothing to stop");
                return;
            }

            // Once no binding remains, stopService leads to onDestroy, which unregisters listeners
            // and clears the running flag; exceptions are logged, not rethrown.
            try {
                Context context = AppContext.get();
                Intent intent = new Intent(context, MonitoringService.class);
                context.stopService(intent);
            } catch (Exception e) {
                FileLogger.error("Unexpected exception while stopping MonitoringService", e);
            }
        }
    }

    public MonitoringService() {
    }

    /**
     * Carries the live service and the intent from its last onBind to BindConnection. The service
     * is held weakly, so the binder doesn't keep a destroyed service in memory; getService returns
     * null before attach or after collection.
     */
    public static final class ServiceBinder extends Binder {
        private WeakReference serviceRef;
        private Intent lastIntent;

        public final Intent getIntent() {
            return lastIntent;
        }

        public final MonitoringService getService() {
            if (serviceRef == null) {
                return null;
            }
            return (MonitoringService) serviceRef.get();
        }

        public final void attach(MonitoringService monitoringService, Intent intent) {
            Intrinsics.checkNotNullParameter(monitoringService, "service");
            Intrinsics.checkNotNullParameter(intent, "intent");
            serviceRef = new WeakReference(monitoringService);
            lastIntent = intent;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");

        FileLogger.verbose("MonitoringService.onBind");
        // Attaching before returning means the binder already holds the service and intent when
        // onServiceConnected fires.
        binder.attach(this, intent);
        return binder;
    }

    /**
     * Promotes the service with notification id 200, passing the special-use foreground type from
     * API 34 and 0 below that. Failures are logged and reported to Crashlytics together with
     * whether battery optimization applies.
     */
    private final void startForegroundSafely() {
        try {
            android.app.Notification notification = NotificationHelper.buildMonitorNotification();
            int fgsType = Build.VERSION.SDK_INT >= 34
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                    : 0;
            ForegroundCompat.startForeground(
                    MonitoringService.this,
                    200,
                    notification,
                    fgsType
            );
        } catch (Exception e) {
            FileLogger.error("MonitoringService.startForeground() failed", e);

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            Intrinsics.checkNotNullExpressionValue(crashlytics, "getInstance(...)");
            crashlytics.setCustomKey(
                    HpXQ.peaSuP,
                    !BatteryOptimization.INSTANCE.isIgnoringBatteryOptimizations()
            );
            crashlytics.recordException(e);

            // A user-facing notification with id 215 is posted only on API 33 and later, when the
            // app is subject to battery optimization and the exception is the platform's
            // disallowed-start case. The user sees nothing for any other failure.
            if (!BatteryOptimization.INSTANCE.isIgnoringBatteryOptimizations()
                    && Build.VERSION.SDK_INT >= 33
                    && ForegroundExceptionChecker.isStartNotAllowed(e)) {
                NotificationHelper.postNotification(
                        215,
                        getString(StringResources.monitoringFailedTitle),
                        getString(StringResources.monitoringFailedMessage),
                        MainActivity.class
                );
            }
        }
    }

    @Override
    public void onCreate() {
        FileLogger.verbose("MonitoringService.onCreate");
        // Ensures app-wide initialization before SyncScheduler and AppContext are used below.
        SyncApp.Companion.ensureInitialized(MonitoringService.this);

        super.onCreate();

        // With job-based monitoring, the WaitFor jobs queued by checkMonitoring handle charger and
        // network changes, so the two receivers are registered only otherwise. onDestroy repeats
        // the same test when unregistering.
        if (!SyncScheduler.INSTANCE.isMonitorByJobs()) {
            MonitoringService.this.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            MonitoringService.this.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        MonitoringService.this.monitorHelper.start();
        AppContext.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        FileLogger.verbose("MonitoringService.onDestroy");
        // The preference listener is removed first, so no later preference change calls back into
        // a service that is being torn down.
        AppContext.getPreferences().unregisterOnSharedPreferenceChangeListener(this);

        if (!SyncScheduler.INSTANCE.isMonitorByJobs()) {
            MonitoringService.this.unregisterReceiver(batteryReceiver);
            MonitoringService.this.unregisterReceiver(connectivityReceiver);
        }

        MonitoringService.running.set(false);
        super.onDestroy();

        // monitorHelper.stop runs on the background executor instead of the main thread that calls
        // onDestroy.
        BackgroundExecutor.instance.execute(() -> MonitoringService.this.monitorHelper.stop());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");

        // Acts only below API 26 and only for the two autosync switches; every other case is
        // ignored. The foreground state then follows the same pair-and-setting test that
        // launchService uses.
        if (Build.VERSION.SDK_INT < 26
                && (Intrinsics.areEqual("PREF_AUTOSYNC_ENABLED", key) || Intrinsics.areEqual("PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED", key))) {
            SyncSettings settings = SyncSettings.getInstance();
            if (SyncConditions.INSTANCE.hasActiveFolderPairs()
                    && SyncConditions.INSTANCE.hasInstantUploadPair()
                    && settings.isAtLeastOreo()) {
                startForegroundSafely();
            } else {
                // stopForeground(true) also removes the monitor notification; the service itself
                // keeps running.
                stopForeground(true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.verbose("MonitoringService.onStartCommand");

        MonitoringService.running.set(true);
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }

    private final void launchService(Intent intent) {
        FileLogger.verbose("MonitoringService.launchService: intent={}", intent);
        // If the start fails, the method returns without any foreground promotion.
        if (!AppUtils.INSTANCE.startForegroundServiceSafely(this, intent)) {
            return;
        }

        SyncSettings settings = SyncSettings.getInstance();
        // On API 26 and later foreground is always requested. Below that, only when an active folder
        // pair has instant upload on and isAtLeastOreo holds.
        if (Build.VERSION.SDK_INT >= 26
                || (SyncConditions.INSTANCE.hasActiveFolderPairs()
                && SyncConditions.INSTANCE.hasInstantUploadPair()
                && settings.isAtLeastOreo())) {
            startForegroundSafely();
        }
    }
}
