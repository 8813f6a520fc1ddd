/*
 * Robolectric tests of automatic syncs. setUp builds the same starting point each time: all-files
 * access, a connected Ethernet network with internet, a SyncService answering bindings, one SFTP
 * account with one enabled pair in the temporary folder, autosync on and reset sync state. It then
 * waits for queued schedule work and clears leftover alarms and service starts. The tests call
 * SyncScheduler directly or fire the app's Android entry points: alarms, the worker, the
 * monitoring service, the shortcut, a push message and broadcasts. requestedMode then reads which
 * sync mode SyncService was started with. The scheduler works on background threads, so the tests
 * wait with sleeps and polling.
 */
package com.cylenex.autosync.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;

import app.core.AccountFactory;
import app.core.BackgroundExecutor;
import app.core.LicenseChecker;
import app.core.Purchase2;
import app.core.ServerAccount;
import com.cylenex.autosync.app.App;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.util.AppContext;

/** Automatic syncs: the schedule, and each trigger as Android starts it asking for the sync it should. */
@RunWith(RobolectricTestRunner.class)
public class AutosyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private App app;
    private FolderPair pair;
    /**
     * These singletons outlive a test, so setUp resets and saves their values.
     */
    private final SyncState state = SyncState.getInstance();
    private final SyncSettings settings = SyncSettings.getInstance();

    @Before
    public void setUp() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
        app = (App) RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        // First start is off, so no setup wizard is opened.
        settings.setFirstTime(false);
        // all files access, a wired network with internet, and SyncService answering its binding
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(92, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Reports an active, connected Ethernet network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network also reports the internet capability.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Bindings to SyncService get this instance's binder.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        // a logged-in account with one enabled pair, autosync on
        ServerAccount account = (ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        account.setPassword("secret");
        AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.save();
        pair = new FolderPair(account);
        pair.setLocalFolder(tmp.getRoot().getPath());
        pair.setRemoteFolder("/pair");
        pair.setEnabled(true);
        FolderPair.Companion.savePairs(Collections.singletonList(pair));
        SyncConditions.INSTANCE.setAutosyncEnabled(true);
        // The running flag, failure count, last result and next autosync time are reset and saved,
        // so the scheduler reads clean values.
        state.setRunning(false);
        state.setFailureCount(0);
        state.setLastResult(0);
        state.setNextAutosyncTime(0);
        state.save();
        // the app's context outlives a test: drop what earlier tests and the saves above left behind
        Thread.sleep(300);
        java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);
        BackgroundExecutor.Companion.execute(queued::countDown);   // the schedule updates queued before it are done
        queued.await(10, java.util.concurrent.TimeUnit.SECONDS);
        // Leftover alarms are cancelled through the app context's AlarmManager, the same one
        // alarms() reads.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            AppContext.get().getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        // Drains the recorded service starts, clearing the sync-requested flag on each round.
        while (shadowOf(app).getNextStartedService() != null) {
            state.setSyncRequested(false);
        }
    }

    /** The mode of the sync the service was started with, or null when none was requested. */
    private SyncMode requestedMode() {
        // Runs what is queued on the main looper before the starts are read.
        ShadowLooper.idleMainLooper();
        SyncMode mode = null;
        // the binding and the service's start both carry the request: read them all
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Only the first SyncService start gives the mode; later starts and other services,
            // such as monitoring, are consumed and ignored.
            if (mode == null && SyncService.class.getName().equals(started.getComponent().getClassName())) {
                mode = (SyncMode) started.getSerializableExtra("mode");
            }
        }
        return mode;
    }

    /** The alarms the app sets (through its own context). */
    private static ShadowAlarmManager alarms() {
        return shadowOf(AppContext.get().getSystemService(AlarmManager.class));
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // The earliest alarm by ScheduledAlarm's ordering, or null when none is set.
        return alarms().getScheduledAlarms().stream().min(ShadowAlarmManager.ScheduledAlarm::compareTo).orElse(null);
    }

    /** Lets SyncScheduler recompute in the background, and gives the alarm it set. */
    private ShadowAlarmManager.ScheduledAlarm reschedule() throws Exception {
        SyncScheduler.INSTANCE.updateAutosyncScheduleAsync();
        // Polls up to 100 times 20 ms for an alarm, then waits a further 100 ms so that a later
        // update can replace it.
        for (int i = 0; i < 100 && nextAlarm() == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        return nextAlarm();
    }

    @Test
    public void theAlarmFiresTheAutosyncAtTheIntervalAfterTheLastStart() throws Exception {
        long now = System.currentTimeMillis();
        settings.setAutosyncInterval(3600_000L);
        // Worked example: the last start was 10 minutes ago and the interval is 60 minutes, so the
        // trigger is now plus 50 minutes, that is now + 3,000,000 ms, within 1 s.
        state.setLastStartTime(now - 600_000L);
        state.setLastEndTime(now - 540_000L);
        ShadowAlarmManager.ScheduledAlarm alarm = reschedule();
        assertEquals(now + 3000_000L, alarm.getTriggerAtMs(), 1000);
        // The scheduler also records this trigger as the next autosync time.
        assertEquals(alarm.getTriggerAtMs(), state.getNextAutosyncTime());

        // Sending the alarm's PendingIntent, as Android would, requests a normal sync.
        alarm.operation.send();
        assertEquals(SyncMode.NORMAL_SYNC, requestedMode());
    }

    @Test
    public void theScheduleCountsFromTheEndOfALongRunAndCatchesUpAMissedOne() throws Exception {
        long now = System.currentTimeMillis();
        settings.setAutosyncInterval(3600_000L);
        // the last run took longer than the interval: counted from its end
        state.setLastStartTime(now - 3 * 3600_000L);
        // Worked example: the end was 1 minute ago and the interval is 60 minutes, so the trigger
        // is now + 59 minutes, or 3,540,000 ms.
        state.setLastEndTime(now - 60_000L);
        assertEquals(now + 3540_000L, reschedule().getTriggerAtMs(), 1000);

        // overdue with nothing scheduled: a catch-up two minutes from now
        state.setLastEndTime(now - 2 * 3600_000L);
        // The end two hours ago plus the interval lies an hour in the past, and with nothing
        // scheduled the catch-up goes 120,000 ms ahead.
        state.setNextAutosyncTime(0);
        state.save();
        assertEquals(now + 120_000L, reschedule().getTriggerAtMs(), 1000);

        // scheduled but never run: a sync is started at once
        state.setNextAutosyncTime(now - 60_000L);
        state.save();
        SyncScheduler.INSTANCE.updateAutosyncScheduleAsync();
        // Gives the background update time to request the sync.
        Thread.sleep(300);
        assertEquals(SyncMode.NORMAL_SYNC, requestedMode());
    }

    @Test
    public void daysAndHoursGiveTheNextSlotAndAFailedManualSyncIsRetried() throws Exception {
        settings.setAutosyncInterval(-1);
        // Day 1 at hour 3, matched by the expected Monday 03:00 below.
        settings.setAutosyncDaysOfWeek(Collections.singletonList(1));
        settings.setAutosyncHoursOfDay(Collections.singletonList(3));
        long monday3 = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).atTime(3, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // When this week's Monday 03:00 is already past, the slot is the next week's.
        if (monday3 <= System.currentTimeMillis()) monday3 += 7 * 24 * 3600_000L;
        assertEquals(monday3, reschedule().getTriggerAtMs(), 1000);

        // a failed manual sync is retried after the wait, as a manual sync
        long end = System.currentTimeMillis() - 60_000L;
        // A manual sync that failed once and ended a minute ago is retried at its end plus
        // getErrorWaitBeforeRetry.
        state.setLastSyncMode(SyncMode.MANUAL_SYNC);
        state.setLastResult(1);
        state.setFailureCount(1);
        state.setLastEndTime(end);
        state.save();
        ShadowAlarmManager.ScheduledAlarm retry = reschedule();
        assertEquals(end + settings.getErrorWaitBeforeRetry(), retry.getTriggerAtMs(), 1000);
        retry.operation.send();
        assertEquals(SyncMode.MANUAL_SYNC, requestedMode());
    }

    @Test
    public void theWorkerRequestsTheSyncOfItsTag() {
        // SyncJob is built with the InstantUploadJob tag and a direct executor, and doWork runs at
        // once on the test thread.
        androidx.work.ListenableWorker.Result result = new com.cylenex.autosync.job.SyncJob(app,
                new androidx.work.WorkerParameters(java.util.UUID.randomUUID(), androidx.work.Data.EMPTY,
                        Collections.singletonList("InstantUploadJob"), new androidx.work.WorkerParameters.RuntimeExtras(),
                        0, 0, Runnable::run, null, null, null, null)).doWork();
        assertEquals(androidx.work.ListenableWorker.Result.success(), result);
        assertEquals(SyncMode.INSTANT_UPLOAD_SYNC, requestedMode());
    }

    @Test
    public void aNewFileInAnInstantUploadFolderSchedulesAnInstantUpload() throws Exception {
        pair.setInstantUpload(true);
        FolderPair.Companion.savePairs(Collections.singletonList(pair));
        settings.setAutosyncInterval(3600_000L);
        // The last sync ran just now with an hourly interval, so the regular autosync is about an
        // hour away and cannot be taken for the instant upload alarm.
        state.setLastStartTime(System.currentTimeMillis());
        state.setLastEndTime(System.currentTimeMillis());
        state.save();
        // the scheduler keeps the monitoring service running while instant upload pairs need it
        SyncScheduler.INSTANCE.checkMonitoringAndUpdateScheduleAsync();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The first service started is the monitoring service.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(com.cylenex.autosync.monitor.MonitoringService.class.getName(), monitor.getComponent().getClassName());
        com.cylenex.autosync.monitor.MonitoringService service = Robolectric.buildService(
                com.cylenex.autosync.monitor.MonitoringService.class, monitor).create().startCommand(0, 1).get();
        // monitorHelper is read by reflection to reach its watchers.
        java.lang.reflect.Field helper = service.getClass().getDeclaredField("monitorHelper");
        helper.setAccessible(true);
        app.core.LocalFsMonitor fsMonitor = (app.core.LocalFsMonitor) helper.get(service);
        // The watchers are filled asynchronously; this polls for up to about 2 s.
        for (int i = 0; i < 100 && fsMonitor.watchers.isEmpty(); i++) Thread.sleep(20);

        // a photo is written; Robolectric's file observer reports no close-after-write, so the
        // watcher gets the kernel's CLOSE_WRITE event for it here
        File photo = new File(tmp.getRoot(), "photo.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ((android.os.FileObserver) fsMonitor.watchers.get(0)).onEvent(android.os.FileObserver.CLOSE_WRITE, photo.getPath());
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Polls for up to about 5 s until the earliest alarm falls within a minute, which the
        // hourly autosync does not.
        for (int i = 0; i < 100 && (alarm == null || alarm.getTriggerAtMs() > System.currentTimeMillis() + 60_000L); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            alarm = nextAlarm();
        }
        assertTrue(state.hasPendingInstantUploads());
        // The instant upload is set for about 30 s after the write, within 2 s.
        assertEquals(System.currentTimeMillis() + 30_000L, alarm.getTriggerAtMs(), 2000);
        alarm.operation.send();
        assertEquals(SyncMode.INSTANT_UPLOAD_SYNC, requestedMode());
    }

    @Test
    public void theShortcutStartsAManualSyncUnlessOneIsUnderWay() {
        Intent open = new Intent(Intent.ACTION_MAIN).setClassName(app, com.cylenex.sync.app.SyncNowShortcutActivity.class.getName());
        // Opening the shortcut with ACTION_MAIN requests a manual sync.
        Robolectric.buildActivity(com.cylenex.sync.app.SyncNowShortcutActivity.class, open).create();
        assertEquals(SyncMode.MANUAL_SYNC, requestedMode());
        state.setRunning(true);
        // While a sync is running, opening it requests none.
        Robolectric.buildActivity(com.cylenex.sync.app.SyncNowShortcutActivity.class, open).create();
        assertNull(requestedMode());
        // a launcher asking for the shortcut gets it, and no sync
        state.setRunning(false);
        com.cylenex.sync.app.SyncNowShortcutActivity created = Robolectric.buildActivity(com.cylenex.sync.app.SyncNowShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
        // A create-shortcut request gets a result intent back and starts no sync.
        assertNotNull(shadowOf(created).getResultIntent());
        assertNull(requestedMode());
    }

    @Test
    public void aPushMessageWithActionSyncStartsAManualSync() {
        // A messaging event carrying action=sync, delivered to the app's message service.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("action", "sync");
        Robolectric.buildService(com.cylenex.autosync.firebase.FirebaseMessageService.class, push).create().startCommand(0, 1);
        assertEquals(SyncMode.MANUAL_SYNC, requestedMode());
    }

    @Test
    public void anAutomationIntentWithTheSecretSyncsAndAWrongSecretIsRefused() throws Exception {
        // Automation is sold on its own: the test's own call records its purchase as BillingManager does
        Purchase2.store.add(new com.android.billingclient.api.Purchase("{\"productId\":\"automation\",\"purchaseToken\":\"t\"}", ""));
        // Licensing processes the stored purchase, so automation counts as bought.
        LicenseChecker.INSTANCE.onPurchasesProcessed(Purchase2.store.getPurchases());
        settings.setAutomationEnabled(true);
        settings.setAutomationSecret("s3cret");
        Intent syncNow = new Intent("syncNow").setPackage(app.getPackageName());
        // With a wrong secret the broadcast starts nothing.
        app.sendBroadcast(syncNow.putExtra("secret", "guess"));
        assertNull(requestedMode());
        // putExtra replaces the earlier secret on the same intent, so this send carries the right
        // one.
        app.sendBroadcast(syncNow.putExtra("secret", "s3cret"));
        assertEquals(SyncMode.MANUAL_SYNC, requestedMode());

        // a named pair is switched off
        pair.setName("Photos");
        FolderPair.Companion.savePairs(Collections.singletonList(pair));
        // The pair is named by its name, with the same secret.
        app.sendBroadcast(new Intent("disableFolderPair").setPackage(app.getPackageName())
                .putExtra("secret", "s3cret").putExtra("folderPair", "Photos"));
        ShadowLooper.idleMainLooper();
        assertEquals(false, FolderPair.Companion.getConnectedPairs().get(0).isEnabled());
        // Clears the stored purchases so that later tests in the same app context are not licensed
        // for automation.
        AppContext.get().getSharedPreferences("purchases", 0).edit().clear().commit();
    }
}
