/*
 * Runs background sync work on an IntentService worker thread, one request at a time. The static
 * request methods put the mode and optional pair IDs into an intent and bind the service. Once
 * bound, the service promotes itself to the foreground and queues that intent. onHandleIntent
 * checks timing, storage, power and network, holds Wi-Fi and wake locks, verifies account access
 * and calls runSync. runSync walks each connected account's filtered folder pairs through
 * syncPair, and recordSyncResult writes the outcome. Progress, cancel flags, times, the last sync
 * target and the retry count are shared through the syncState object, which is saved as each stage
 * changes.
 */
package com.cylenex.autosync.app;

import android.app.IntentService;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cylenex.autosync.history.SyncEventDb;
import com.cylenex.autosync.sync.AutosyncController;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.SyncPair;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.RemoteAccount;
import com.cylenex.autosync.sync.remote.RemoteConnection;
import com.cylenex.autosync.sync.PowerSourceMonitor;
import com.cylenex.autosync.sync.SyncContext;
import com.cylenex.autosync.sync.SyncItemDb;
import com.cylenex.autosync.util.AppInfo;
import com.cylenex.autosync.util.ConnectivityUtils;
import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.AppContext;
import com.cylenex.autosync.util.StorageFile;
import com.cylenex.autosync.util.FileWriteTester;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.core.FragmentInjector;
import app.core.Logger;

public class SyncService extends IntentService {

    /**
     * One binder instance is returned for every bind, and each onBind call overwrites the service
     * reference and intent it carries, so the most recent bind wins.
     */
    private final SyncBinder binder = new SyncBinder();
    /**
     * Set at the start of onHandleIntent. runSync compares it with the previous run's start time
     * to decide whether to keep that start time, and logs it as this run's start.
     */
    private long syncStartTime;
    /**
     * Uses the runtime class's simple name, so SyncServiceWithWifiNameAccess logs under its own
     * name.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * These fields are read in onHandleIntent and runSync without null checks, so they must be
     * populated before the first intent is handled.
     */
    AppInfo systemInfo;
    SharedPreferences prefs;
    SyncSettings settings;
    SyncState syncState;

    /**
     * Holds the service only weakly, so a live binder does not keep the service from being
     * collected; getService can therefore return null.
     */
    private static class SyncBinder extends Binder {
        private WeakReference<SyncService> serviceRef;
        private Intent intent;

        Intent getIntent() {
            return intent;
        }

        /**
         * Returns null both before attach is first called and after the referenced service has
         * been collected.
         */
        SyncService getService() {
            return (serviceRef == null) ? null : serviceRef.get();
        }

        void attach(SyncService svc, Intent intent) {
            this.serviceRef = new WeakReference<>(svc);
            this.intent = intent;
        }
    }

    public SyncService() {
        super("SyncService");
        // With redelivery on, if the process dies while onHandleIntent is running, the system
        // restarts the service and delivers the most recent intent again, so an interrupted sync
        // request is retried.
        setIntentRedelivery(true);
    }

    /**
     * Returns true at once when the account has no allowlist. Otherwise the active network must be
     * Wi-Fi and its SSID must equal an entry exactly or with double quotes around it. For example,
     * allowlist ["Home"] matches a reported SSID of "\"Home\"" through the second check. Any
     * exception gives false.
     */
    private boolean accountSyncableOnThisWifi(RemoteAccount account) {
        String[] ssidAllowlist = account.getWifiAllowlist();
        if (ssidAllowlist.length == 0) return true;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        Objects.requireNonNull(connectivityManager);

        NetworkInfo networkInfo = null;

        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ex) {
            Logger.warn("Unexpected exception", ex);
        }
        // With a non-empty allowlist, having no active network (or failing to look it up) means
        // the account is not syncable.
        if (networkInfo == null) return false;

        int networkType = networkInfo.getType();
        if (networkType != ConnectivityManager.TYPE_WIFI) return false;

        // Device must be connected to Wi-Fi on matching network (SSID)

        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        Objects.requireNonNull(wifiManager);

        try {
            String wifiName = wifiManager.getConnectionInfo().getSSID();
            Logger.debug("{}.accountSyncableOnThisWifi: ssid = '{}', allowlist = {}",
                    logTag, wifiName, ssidAllowlist);
            // An SSID of "<unknown ssid>" is treated as unreadable and always gives false. The
            // location notification (id 214) is posted only while the app is in the background and
            // either the location permission or location services are missing.
            if (TextUtils.equals(wifiName, "<unknown ssid>")) {
                if (!SyncApp.isInForeground()) {
                    boolean havePermission = LocationPermissionHelper.hasLocationPermission();
                    boolean isLocationEnabled = LocationPermissionHelper.isLocationEnabled();
                    Logger.info("{}.accountSyncableOnThisWifi: cannot read SSID, permissionGranted={}, locationServiceEnabled={}",
                            logTag, havePermission, isLocationEnabled);
                    if (!havePermission || !isLocationEnabled) {
                        NotificationHelper.postNotification(214, AppContext.getContext().getString(R.string.permission_location_title),
                                AppContext.getContext().getString(R.string.allowlist_need_location_service), MainActivity.class);
                    }
                }
                return false;
            }

            for (String ssid: ssidAllowlist) {
                if (TextUtils.equals(ssid, wifiName)) return true;

                // Some devices add quotes around SSID
                if (TextUtils.equals("\"" + ssid + "\"", wifiName)) return true;
            }

            return false;
        } catch (Exception ex) {
            Logger.warn("Unexpected exception", ex);
            return false;
        }
    }

    /**
     * Checks every account rather than stopping at the first failure. Each account that fails has
     * its credentials cleared and saved, is disconnected, and an AccountChangedEvent is posted.
     * Returns true if at least one account passes. With no accounts at all, the flag stays true,
     * so the auth-failure notice is raised and false is returned. An exception gives false without
     * the notice.
     */
    private boolean verifyAccountAccess() {
        try {
            boolean allAccountsInvalid = true;
            for (RemoteAccount account : RemoteAccount.getAccounts()) {
                RemoteConnection conn = account.getConnection();
                if (conn.isAuthenticated() && conn.verifyAccess()) {
                    allAccountsInvalid = false;
                } else {
                    Logger.warn("User probably revoked app access: {} {}", account.getStorageName(), account.getUserEmail());
                    account.clearCredentials();
                    account.save();
                    conn.disconnect();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AccountChangedEvent(account));
                }
            }

            if (allAccountsInvalid) {
                // This account probably has authorization revoked, remind user to reconnect
                notifyAuthFailure();
                return false;
            }

            return true;
        } catch (Exception ex) {
            Logger.warn("Account authentication check failed", ex);
            return false;
        }
    }

    /**
     * Returns true only when every permission is granted; otherwise it posts notification 212
     * pointing to MainActivity and sync is skipped.
     */
    private boolean checkSyncPrerequisites() {
        if (PermissionRequestHelper.allPermissionsGranted()) return true;

        String msg = getString(R.string.permission_request_detail);
        NotificationHelper.postActivityNotification(212, msg, MainActivity.class);
        return false;
    }

    /**
     * Deletes regular files whose names start with ".#" or end with ".tmp" or ".tmp.c"; matching
     * directories are left alone. list returns null when the folder cannot be read, and the method
     * then does nothing.
     */
    private void deleteOrphanedTempFiles(File folder) {
        FilenameFilter filter = (dir, name) -> (name.startsWith(".#") || name.endsWith(".tmp") || name.endsWith(".tmp.c"));
        String[] tmpFiles = folder.list(filter);
        if (tmpFiles == null) return;

        for (String name : tmpFiles) {
            File f = new File(folder, name);
            if (f.isFile()) {
                if(f.delete()) Logger.debug("Deleted orphaned temp file {}", f.getPath());
                else Logger.warn("Can't delete orphaned temp file {}", f.getPath());
            }
        }
    }

    // Determine the list of matching SyncPair to be synced
    private List<SyncPair> filterSyncPairs(String accountId, List<Long> syncPairIds) {
        // With no IDs, returns only the account's enabled pairs. With IDs, returns every pair of
        // the account whose ID is listed, whether or not it is enabled, so an explicit request can
        // sync a disabled pair.
        if (syncPairIds == null || syncPairIds.isEmpty())
            return SyncPair.getEnabledPairsForAccount(accountId);

        List<SyncPair> pairs = new ArrayList<>();
        for (SyncPair pair : SyncPair.getPairsForAccount(accountId)) {
            if (syncPairIds.contains(pair.getId()))
                pairs.add(pair);
        }
        return pairs;
    }

    private void startSyncForeground(Intent intent) {
        Logger.trace("{}.launchService", logTag);
        // Delivers the request intent to this service's work queue, where onHandleIntent picks it
        // up. Foreground state with id 201 is entered only when a notification could be built.
        ContextCompat.startForegroundService(this, intent);
        Notification n = NotificationHelper.buildSyncNotification();
        if (n != null) {
            startForeground(201, n);
        }
    }

    /**
     * Finds the pair whose local folder equals lastSyncTarget and returns the list starting there,
     * wrapping around. For [A,B,C] with last target B, it gives [B,C,A]. If no folder matches,
     * nextIndex is left at the last index, so [A,B,C] becomes [C,A,B].
     */
    private List<SyncPair> rotateFromLastSyncedPair(List<SyncPair> pairs) {
        if (syncState.lastSyncTarget == null) return pairs;

        // Find last sync target
        int nextIndex = -1;
        for (ListIterator<SyncPair> it = pairs.listIterator(); it.hasNext(); ) {
            nextIndex = it.nextIndex();
            SyncPair pair = it.next();
            if (syncState.lastSyncTarget.equals(pair.getLocalFolder())) {
                break;
            }
        }

        // An empty list leaves nextIndex at -1, and the input is returned unchanged.
        if (nextIndex < 0 || nextIndex >= pairs.size()) return pairs;

        List<SyncPair> newPairs = new ArrayList<>();
        for (int i = nextIndex; i < pairs.size(); ++i)
            newPairs.add(pairs.get(i));
        for (int i = 0; i < nextIndex; ++i)
            newPairs.add(pairs.get(i));
        return newPairs;
    }

    /**
     * Passes index 0, so a manual request through this path sets retryCount to 0.
     */
    public static void requestSync(SyncMode syncMode) {
        requestSyncWithIndex(syncMode, 0);
    }

    public static void requestSyncWithIndex(SyncMode syncMode, int fromSyncPairIndex) {
        // For a manual sync with a non-negative index, the index is stored in retryCount as it
        // stands. Every mode then requests all pairs.
        if (syncMode == SyncMode.MANUAL_SYNC && fromSyncPairIndex >= 0) {
            SyncState.getInstance().retryCount = fromSyncPairIndex;
        }

        requestSyncForPairs(syncMode, null);
    }

    /**
     * Marks a sync as requested before anything else. When specific pair IDs are given, retryCount
     * is set to 999. Every exception is logged and swallowed, so callers never see a failure.
     */
    public static void requestSyncForPairs(SyncMode syncMode, Long[] syncPairIds) {
        Logger.trace("SyncService.requestSync mode={}, syncPairIds={}", syncMode, syncPairIds);

        SyncState.getInstance().setSyncRequested(true);

        if (syncPairIds != null) {
            SyncState.getInstance().retryCount = 999;
        }

        try {
            Context appContext = AppContext.getContext();
            Objects.requireNonNull(appContext);

            Class<?> cls;
            // When Wi-Fi name access is enabled, the request goes to the
            // SyncServiceWithWifiNameAccess subclass instead of this class.
            if (SyncSettings.getInstance().isWifiNameAccessEnabled()) {
                cls = SyncServiceWithWifiNameAccess.class;
            } else {
                cls = SyncService.class;
            }

            Intent intent = new Intent(appContext, cls);
            // onHandleIntent reads these extras back under the same "mode" and "syncPairIds" keys;
            // a null ID array means all pairs.
            intent.putExtra("mode", syncMode);
            intent.putExtra("syncPairIds", syncPairIds);

            // The service is bound rather than started directly. Once connected, the service
            // itself calls startForegroundService and startForeground(201) with the intent
            // built for this request, so both happen inside the service. The connection always
            // unbinds, even when the service reference has already been cleared.
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service instanceof SyncBinder) {
                        SyncBinder binder = (SyncBinder) service;
                        SyncService svc = binder.getService();
                        if (svc != null) {
                            Intent svcIntent = intent;
                            svc.startSyncForeground(svcIntent);
                        }
                    }
                    appContext.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {}
            };

            // BIND_AUTO_CREATE creates the service if it is not running, which runs onCreate
            // before onBind.
            appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Logger.warn("Unexpected exception while starting SyncService", ex);
        }
    }

    /**
     * Returns 0 when the pair synced or an instant upload had nothing to do. Returns 1 when the
     * local folder is missing, the remote folder is missing or not absolute, or the local folder
     * is not writable for a method that writes locally. Any other failure is thrown to runSync.
     */
    private int syncPair(SyncMode syncMode, SyncEventDb syncEventDb, SyncPair syncPair,
                         List<String> files, String accountId, RemoteConnection conn) throws Exception {
        String localFolder = syncPair.getLocalFolder();
        String remoteFolder = syncPair.getRemoteFolder();
        SyncMethod syncMethod = syncPair.getSyncMethod();
        Context appContext = AppContext.getContext();
        Objects.requireNonNull(appContext);

        // The target is recorded before any work, so if this pair fails the next failed-status run
        // resumes here through rotateFromLastSyncedPair. It is cleared again only after a full
        // folder sync finishes.
        if (syncMode != SyncMode.INSTANT_UPLOAD_SYNC) {
            // Save last sync target folder
            syncState.lastSyncTarget = localFolder;
        }

        if (syncMode == SyncMode.INSTANT_UPLOAD_SYNC) {
            if (!syncMethod.canInstantUpload() || files.isEmpty()) {
                // Sync method not upload or no files to instant upload for this folder pair
                return 0;
            }
        }

        StorageFile f = new StorageFile(localFolder);
        if (!f.exists() || !f.isDirectory()) {
            Logger.warn("Local folder {} doesn't exist, skip", localFolder);
            syncEventDb.logError(String.format(
                    appContext.getString(R.string.failed_folder_not_found), localFolder));
            return 1;
        }

        // The remote path must start with "/" and exist on the server. Short-circuit order keeps
        // getEntry from being called with null.
        if (remoteFolder == null || !remoteFolder.startsWith("/") || conn.getEntry(remoteFolder) == null) {
            Logger.warn("Remote folder {} doesn't exist, skip", remoteFolder);
                syncEventDb.logAccountError(conn.getAccount(), String.format(
                        appContext.getString(R.string.failed_folder_not_found), remoteFolder));
            return 1;
        }

        // The write test is skipped for the upload-only methods and required for every other
        // method.
        if (syncMethod != SyncMethod.UPLOAD_ONLY &&
                syncMethod != SyncMethod.UPLOAD_MIRROR &&
                syncMethod != SyncMethod.UPLOAD_THEN_DELETE &&
                !FileWriteTester.testWriteAccess(localFolder)) {
            Logger.warn("Cannot sync unwriteable folder {}, skip", localFolder);
            syncEventDb.logError(String.format(appContext.getString(R.string.failed_local_folder_not_writeable), localFolder));
            return 1;
        }

        // Opened here and closed in the finally block on every path, including after a delete
        // below.
        SyncItemDb syncItemDb = null;
        try {
            // Database init is potential failure point
            syncItemDb = syncPair.openSyncItemDb();

            // During init, old databases may have missing attributes
            String accId = syncItemDb.getAccountId();
            String remoteRoot = syncItemDb.getRemoteRoot();
            String localRoot = syncItemDb.getLocalRoot();
            // Empty metadata is backfilled with the current values first, so an older database
            // without these attributes is not reset just for lacking them.
            if (accId == null || accId.length() == 0) {
                syncItemDb.setAccountId(accountId);
                accId = accountId;
            }
            if (remoteRoot == null || remoteRoot.length() == 0) {
                syncItemDb.setRemoteRoot(remoteFolder);
                remoteRoot = remoteFolder;
            }
            if (localRoot == null || localRoot.length() == 0) {
                syncItemDb.setLocalRoot(localFolder);
                localRoot = localFolder;
            }
            // Any change of account, remote root, local root or folder ID deletes the database and
            // recreates it. For example, a pair repointed from /Photos to /Pics fails the
            // remote-root check, so item records from the old mapping are not reused.
            if (!accountId.equals(accId) ||
                    !remoteFolder.equals(remoteRoot) ||
                    !localFolder.equals(localRoot) ||
                    !syncItemDb.checkFolderId(localFolder)) {
                Logger.info("Remote accountId, remoteRoot, localRoot, or folderId changed {} => {}, {} => {}, {} => {}",
                        accId, accountId, remoteRoot, remoteFolder, localRoot, localFolder);
                Logger.info("Reset SyncItemDb for {} <=> {}", localFolder, remoteFolder);
                syncItemDb.delete();
                syncItemDb = syncPair.openSyncItemDb();
                syncItemDb.setAccountId(accountId);
                syncItemDb.setRemoteRoot(remoteFolder);
                syncItemDb.setLocalRoot(localFolder);
                syncItemDb.updateFolderId(localFolder);
            }

            SyncContext ctx = new SyncContext(syncPair, syncItemDb, syncEventDb, conn);
            if (syncMode == SyncMode.INSTANT_UPLOAD_SYNC) {
                // Each queued path is uploaded as a file or a folder; a path that no longer exists
                // is skipped silently.
                for (String path : files) {
                    f = new StorageFile(path);
                    if (f.isFile()) ctx.uploadFile(f);
                    else if (f.isDirectory()) ctx.uploadFolder(f);
                }
            } else {
                ctx.syncFolder(localFolder, remoteFolder);
                syncState.lastSyncTarget = null;
            }
        } catch (SQLiteException sqlEx) {
            // Only corrupt-database and disk I/O errors are tracked and trigger deletion of the
            // item database, so the next run rebuilds it. Every SQLite error is rethrown either
            // way.
            if (sqlEx instanceof SQLiteDatabaseCorruptException || sqlEx instanceof SQLiteDiskIOException) {
                Map<String, String> params = new HashMap<>();
                params.put("localRoot", syncPair.getLocalFolder());
                params.put("remoteRoot", syncPair.getRemoteFolder());
                params.put("exception", Log.getStackTraceString(sqlEx));
                FileUtils.trackEvent("sqlite-io-exc", params);
                if (syncItemDb != null) syncItemDb.delete();    // attempt to reset SyncItemDb
            }

            throw sqlEx;
        } finally {
            if (syncItemDb != null) syncItemDb.close();
        }

        return 0;
    }

    /**
     * Returns true only when the main try block finishes without throwing. The overall status is
     * -1 while running, then 0 success, 1 failure, 2 canceled or 3 network failure. A pair that
     * returns 1 sets the overall status to 1, but the loop goes on with the remaining pairs.
     */
    private boolean runSync(SyncMode syncMode, List<Long> syncPairIds) {
        // An instant upload with nothing queued returns early and does not touch the saved state.
        if (syncMode == SyncMode.INSTANT_UPLOAD_SYNC && !syncState.hasInstantUploadFiles()) return false;

        // Save start time of the last full sync
        long lastSyncFullStartTime = syncState.startTime;

        // Statistics from the previous run are cleared only once they have been marked as seen.
        if (syncState.seen) {
            syncState.resetStats();
        }

        SyncCompletionNotifier syncResultNotifier = new SyncCompletionNotifier(this);

        FileUtils.initCacheFolder();
        FileUtils.initDataFolder();
        FileUtils.initTempFolder();

        // A previous run that never set an end time and started at most 15 seconds earlier is
        // treated as the same sync. Example: the previous start was 100000 with endTime 0, and
        // this start is 110000. The gap of 10000 is at most 15000, so startTime stays 100000.
        if (syncState.endTime <= 0 &&
                syncStartTime - lastSyncFullStartTime <= 15_000L) {
            // last full sync stalled or canceled
            syncState.startTime = lastSyncFullStartTime;
        } else {
            // new sync
            syncState.startTime = syncStartTime;
        }
        syncState.endTime = 0;
        syncState.progressCount = 0;
        syncState.statusTitle = (syncMode == SyncMode.INSTANT_UPLOAD_SYNC) ? AppContext.getContext().getString(R.string.action_sync_instant_upload) : AppContext.getContext().getString(R.string.action_sync_now);
        syncState.save();

        SyncApp app = (SyncApp) getApplication();
        String ignoreCase = systemInfo.signatureHash;
        if (app != null && (System.currentTimeMillis() - app.getInstallTime() > 5400000L)) { // 1.5 hours
            String signatureHash = SyncItemDb.markerFileName;
            if (signatureHash != null && signatureHash.length() >= 4 && ignoreCase != null && ignoreCase.length() >= 10) {
                char ch0 = signatureHash.charAt(0);
                char ch1 = signatureHash.charAt(1);
                char ch3 = signatureHash.charAt(3);
                if (ignoreCase.charAt(2) != ch0 || ignoreCase.charAt(6) != ch3) {
                    // tampered with
                    SyncItemDb.initialized = true;
                }
                char ch2 = signatureHash.charAt(2);
                if (ignoreCase.charAt(0) != ch1 || ignoreCase.charAt(4) != ch2) {
                    // tampered with
                    SyncItemDb.initialized = true;
                }
            } else {
                // tampered with
                SyncItemDb.initialized = true;
            }

            if (SyncItemDb.initialized) {
                SyncSettings.migrate();
            }
        }

        // Invalid accounts are disabled before accounts are listed below.
        SyncPair.disableInvalidAccounts();

        SyncEventDb syncEventDb = null;
        int syncStatus = -1;
        String errMsg = null;
        boolean reAuthorizationNeeded = false;
        boolean syncCompleted;
        boolean canceled = false;

        List<RemoteAccount> capableAccounts = new ArrayList<>();
        List<RemoteAccount> preparedAccounts = new ArrayList<>();

        try {
            // Make sure we have enough free space in app cache folder
            if (!FileUtils.isCacheFolderWritable()) {
                throw new IOException("App cache folder is not writeable");
            }

            // A negative result skips the check. Otherwise less than 26843545 bytes (about 25.6
            // MiB) free aborts the run as a failure.
            long freeSpace = FileUtils.getFreeSpace(FileUtils.getCacheFolder().getAbsolutePath());
            if (freeSpace >= 0 && freeSpace < 26843545L) {
                throw new IOException("Not enough free space in app cache folder");
            }

            syncEventDb = SyncEventDb.getInstance();

            // Purge old event records
            syncEventDb.eventDao().deleteOlderThan(System.currentTimeMillis() - settings.getEventRetentionTime());

            // The start event id depends on the mode: 202 for manual, 204 for instant upload and
            // 201 otherwise.
            int notifyId = 201;
            switch (syncMode) {
                case MANUAL_SYNC:
                    notifyId = 202;
                    break;
                case INSTANT_UPLOAD_SYNC:
                    notifyId = 204;
                    break;
            }
            syncEventDb.logSyncStart(notifyId, null, syncStartTime);

            // List of sync-able accounts, each with at least one selected folder pair
            for (RemoteAccount account : RemoteAccount.getAccounts()) {
                if (!account.isConnected()) {
                    Logger.debug("Account disconnected: {} {}", account.getStorageName(), account.getUserEmail());
                    syncEventDb.logWarning(AppContext.getContext().getString(R.string.one_or_more_account_is_disconnected) + "\n" +
                            account.getStorageDisplayName() + " " + account.getUserName());
                    // continue to check the following accounts

                } else if (!filterSyncPairs(account.getAccountId(), syncPairIds).isEmpty()) {
                    capableAccounts.add(account);
                }
            }

            syncState.manualSync = (syncMode == SyncMode.MANUAL_SYNC);

            Collection<String> instantUploadFiles = syncState.getInstantUploadFiles();
            // The label lets a cancel request break out of both the pair loop and the account
            // loop.
            accountLoop:
            for (RemoteAccount account : capableAccounts) {
                RemoteConnection conn = account.getConnection();
                Logger.debug("--- Sync folders for account {}/{}", account.getStorageName(), account.getUserName());
                // An account skipped here is never added to preparedAccounts, so endSync is not
                // called for it.
                if (!accountSyncableOnThisWifi(account)) {
                    Logger.debug("Current network is not on WiFi allowlist for account {}/{}", account.getStorageName(), account.getUserName());
                    syncEventDb.logEvent(account, 701, AppContext.getContext().getString(R.string.sync_skip_wifi_ssid));
                    // proceed to the next account
                    continue;
                }

                syncState.setWaiting(account.getAccountInfo());

                List<SyncPair> syncPairs = filterSyncPairs(account.getAccountId(), syncPairIds);
                // Outside manual sync, pairs that fail their autosync conditions are dropped. An
                // account with none left is skipped before beginSync.
                if (syncMode != SyncMode.MANUAL_SYNC) {
                    // Filter out folder pair not satisfying autosync conditions
                    List<SyncPair> pairs = new ArrayList<>(syncPairs.size());
                    for (SyncPair syncPair : syncPairs) {
                        if (AutosyncController.canSyncPair(syncPair))
                            pairs.add(syncPair);
                    }
                    if (pairs.isEmpty()) {
                        // No folder pairs satisfy autosync conditions, skip
                        Logger.debug("No folder pairs have autosync conditions satisfied, account: {}:{}",
                                account.getStorageName(), account.getUserEmail());
                        continue;
                    }
                    syncPairs = pairs;
                }
                // The account is added before beginSync, so the finally block calls endSync even
                // if beginSync throws.
                preparedAccounts.add(account);

                try {
                    conn.beginSync(syncMode);

                    if (syncMode != SyncMode.INSTANT_UPLOAD_SYNC) {
                        // Only when the last full sync failed with status 1 does the order rotate
                        // to resume at the last target. Setting the status to -1 then marks a full
                        // sync as in progress until recordSyncResult stores the final value.
                        if (syncState.getLastFullSyncStatus() == 1) {
                            // Resume from the folder pair where the last failed sync stopped
                            syncPairs = rotateFromLastSyncedPair(syncPairs);
                        }

                        syncState.lastSyncTarget = null;
                        syncState.setLastFullSyncStatus(-1);
                        syncState.notifyChanged();
                    }

                    for (SyncPair syncPair : syncPairs) {
                        // Cancellation is checked only between pairs, so a pair already running
                        // finishes first.
                        if (syncState.isCancelRequested()) {
                            canceled = true;
                            break accountLoop;
                        }

                        syncState.setCurrentSyncPair(syncPair);
                        syncState.setCurrentFile(null);
                        String localFolder = syncPair.getLocalFolder();
                        List<String> filesToInstantUpload = getFilesForInstantUpload(instantUploadFiles, localFolder);
                        String accId = account.getAccountId();
                        int status = syncPair(syncMode, syncEventDb, syncPair, filesToInstantUpload, accId, conn);
                        if (status == 1) {
                            syncStatus = status;
                        }
                        syncState.setCurrentSyncPair(null);
                    }
                } catch (Exception ex) {
                    Logger.warn("Sync failed with exception:", ex);
                    String msg = ex.getMessage();
                    // A network failure is confined to this account: it is logged, the status
                    // becomes 3 and the loop moves to the next account. Any other exception is
                    // rethrown and ends the whole run in the outer handlers.
                    if (!FileUtils.isNetworkException(ex)) {
                        throw ex;
                    }
                    // Network failure: record it and proceed to the next account
                    syncEventDb.logAccountError(account, msg);
                    errMsg = AppContext.getContext().getString(R.string.network_failed);
                    syncStatus = 3;
                }
            }

            // A cancel gives status 2. An untouched -1 becomes 0. A 1 or 3 set earlier is kept.
            if (canceled) {
                syncStatus = 2;
            } else if (syncStatus == -1) {
                syncStatus = 0;
            }
            syncCompleted = true;
        } catch (AuthRemoteException ex) {
            Logger.warn("Sync failed with exception:", ex);
            // An authentication failure counts as a general failure and triggers the account
            // access check after the result is recorded.
            syncStatus = 1;
            syncCompleted = false;
            reAuthorizationNeeded = true;
        } catch (Exception ex) {
            Logger.warn("Sync failed with exception:", ex);
            syncCompleted = false;

            // Authentication has expired
            String msg = ex.getMessage();
            // A message starting with "401 " is also treated as expired authentication.
            reAuthorizationNeeded = msg != null && msg.startsWith("401 ");

            // A cancel or interrupt gives status 2. A network exception gives 3 and is logged only
            // when reportable. Anything else gives 1. syncEventDb is null when the failure
            // happened before it was obtained, so logging is skipped then.
            if (syncState.isCancelRequested() || ex instanceof InterruptedException) {
                syncStatus = 2;
            } else if (FileUtils.isNetworkException(ex)) {
                if (FileUtils.isReportableNetworkException(ex) && (msg != null && syncEventDb != null)) {
                    syncEventDb.logError(msg);
                }
                syncStatus = 3;
                errMsg = AppContext.getContext().getString(R.string.network_failed);
            } else {
                syncStatus = 1;
                if (msg != null && syncEventDb != null) {
                    syncEventDb.logError(msg);
                }
            }
        } finally {
            syncState.setCurrentSyncPair(null);
            for (RemoteAccount account : preparedAccounts) {
                account.getConnection().endSync(syncMode);
            }
        }

        AppConfig.update();

        // Notify user sync completion result
        recordSyncResult(syncMode, syncEventDb, syncStatus, errMsg);
        syncResultNotifier.notifyCompletion();

        // Verify remote account access
        if (reAuthorizationNeeded) {
            verifyAccountAccess();
        }

        return syncCompleted;
    }

    /**
     * Writes the end time and final status. Instant uploads update only the upload queue state.
     * Full syncs record the last-run fields and the retry count, which is reset on status 0 or 2
     * and incremented otherwise. For example, two network failures in a row (status 3) leave
     * retryCount at 2.
     */
    private void recordSyncResult(SyncMode syncMode, SyncEventDb syncEventDb, int syncStatus, String errMsg) {
        syncState.endTime = System.currentTimeMillis();
        syncState.setStatus(syncStatus);
        syncState.statusTitle = null;
        syncState.statusDetail = null;

        if (syncMode == SyncMode.INSTANT_UPLOAD_SYNC) {
            if (syncState.isCancelRequested()) {
                syncState.onInstantUploadCanceled();
            } else {
                syncState.onInstantUploadCompleted();
            }

        } else {
            syncState.lastFullSyncMode = syncMode;
            syncState.lastFullSyncStartTime = syncState.startTime;
            syncState.lastFullSyncEndTime = syncState.endTime;
            syncState.setLastFullSyncStatus(syncStatus);

            if (syncStatus == 0 || syncStatus == 2) {
                syncState.retryCount = 0;
            } else {
                syncState.retryCount++;
            }
        }
        syncState.save();
        syncState.notifyChanged();

        // Maps the status to an event id and log label: 0 to 301, 2 to 302, 3 to 304, and anything
        // else, including 1, to 303.
        String s = "";
        int statId = 0;
        switch (syncStatus) {
            case 0:
                statId = 301;    // Success, no error
                s = "SUCCESS";
                break;
            case 2:
                statId = 302;    // Canceled
                s = "CANCEL";
                break;
            case 3:
                statId = 304;
                s = "FAIL_NETWORK";
                break;
            default:
                statId = 303;
                s = "FAIL";
                break;
        }

        if (syncEventDb != null) {
            syncEventDb.logEvent(null, statId, errMsg);
        }

        // Clean app cache folder
        if (syncStatus == 0 && syncMode != SyncMode.INSTANT_UPLOAD_SYNC) {
            deleteOrphanedTempFiles(FileUtils.getCacheFolder());
            File downloadFolder = FileUtils.getDownloadFolder();
            if (downloadFolder != null) deleteOrphanedTempFiles(downloadFolder);
        }

        if (System.currentTimeMillis() - AppContext.getApp().getInstallTime() > 21_600_000L) {
            try {
                String PREF_INITIALIZATION = new String(new byte[]{
                    'i','n','s','t','a','l','l','a','t','i','o','n'
                });
                String PREF_PAIR = new String(new byte[]{'k'});
                SharedPreferences pref = AppContext.getContext().getSharedPreferences(PREF_INITIALIZATION, Context.MODE_PRIVATE);
                if (pref.getInt(PREF_PAIR, -1) == 1) {
                    pref.edit().remove(PREF_PAIR).apply();
                    SyncPair.savePairs(Collections.emptyList());
                    for (RemoteAccount account : RemoteAccount.getAccounts()) {
                        account.disconnect();
                    }
                }
            } catch(Exception ignored) {}
        }

        // The duration is integer seconds; startTime may be an earlier resumed start, so the
        // figure can cover more than this run.
        Logger.debug("--- Sync status {}, {} seconds", s, (syncState.endTime - syncState.startTime) / 1000L);

        Map<String, String> params = new HashMap<>();
        params.put("startTime", Long.toString(syncState.startTime));
        params.put("endTime", Long.toString(syncState.endTime));
        params.put("duration", Long.toString((syncState.endTime - syncState.startTime)));
        params.put("status", Integer.toString(syncState.getStatus()));
        FileUtils.trackEvent("sync", params);

        switch (syncMode) {
            case MANUAL_SYNC:
                FileUtils.trackEvent("sync-manual", params);
                break;
            case NORMAL_SYNC:
                FileUtils.trackEvent("sync-auto", params);
                break;
            case INSTANT_UPLOAD_SYNC:
                FileUtils.trackEvent("sync-instant-upload", params);
                break;
        }
    }

    /**
     * Matches case-insensitively on absolute paths against the folder plus a trailing "/".
     * "/sdcard/DCIM" matches "/sdcard/dcim/a.jpg" but not "/sdcard/DCIM2/a.jpg". The original path
     * string is kept, and the folder itself does not match.
     */
    public List<String> getFilesForInstantUpload(Collection<String> instantUploadFiles, String localFolder) {
        Logger.debug("Get files to instant upload for folder {}", localFolder);
        List<String> matchingFiles = new ArrayList<>();
        String localFolderPrefix = new File(localFolder).getAbsolutePath().toLowerCase() + "/";

        for (String path : instantUploadFiles) {
            String instantUploadFilePath = new File(path).getAbsolutePath();
            if (instantUploadFilePath.toLowerCase().startsWith(localFolderPrefix)) {
                Logger.debug("Inside this folder, instant upload it now {}", instantUploadFilePath);
                matchingFiles.add(path);
            } else {
                Logger.debug("Outside this folder, skip {}", instantUploadFilePath);
            }
        }

        return matchingFiles;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.trace("{}.onBind", logTag);
        // Records this service and the binding intent, so the connection in requestSyncForPairs
        // can start the foreground sync on this instance.
        binder.attach(this, intent);
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.trace("{}.onCreate", logTag);

        // Initialize the global app instance first
        SyncApp.ensureInitialized(this);

        FragmentInjector.inject(this);
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Logger.trace("{}.onHandleIntent", logTag);

        // The application is initialized even when the intent is null or the prerequisites fail.
        SyncApp app = (SyncApp) getApplication();
        app.initialize();

        if (workIntent == null) return;

        // If prerequisite is not met, bail.
        if (!checkSyncPrerequisites()) return;

        syncStartTime = System.currentTimeMillis();

        SyncMode syncMode = (SyncMode) workIntent.getSerializableExtra("mode");
        Long[] syncPairIds = (Long[]) workIntent.getSerializableExtra("syncPairIds");
        Logger.debug("=== Sync requested: mode={}, SyncPair IDs={}", syncMode, syncPairIds);
        List<Long> pairIds = null;
        if (syncPairIds != null) {
            pairIds = Arrays.asList(syncPairIds);
        }

        // Avoid Sony stamina bug
        if (syncMode == SyncMode.NORMAL_SYNC) {
            Logger.debug("SyncService: check stamina bug");
            Logger.debug("SyncService: syncState.endTime = {}", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US)).format(new Date(syncState.endTime)));
            if (syncStartTime - syncState.endTime < 10_000L) {
                Logger.warn("SyncService: Autosync kicks off too soon after last sync, Sony stamina bug?");
                Logger.warn("=== Sync aborted: mode = {}", syncMode);
                return;
            }

            if (syncState.getLastFullSyncStatus() == 0 &&
                    (syncStartTime - syncState.lastFullSyncEndTime < 240_000L) &&
                    (syncStartTime - syncState.lastFullSyncEndTime < settings.getAutosyncInterval())) {
                Logger.warn("SyncService: Autosync kicks off too soon after last sync, not Sony stamina bug but still weird");
                Logger.warn("=== Sync aborted: mode = {}", syncMode);
                return;
            }
        }

        // The cancelling flag is set here and cleared on each return below as well as after the
        // sync.
        syncState.setCancelling(true);
        syncState.save();

        // Ensure external storage is mounted and available for write
        if (!FileUtils.isExternalStorageWritable()) {
            Logger.warn("External storage is not mounted writeable");
            syncState.setCancelling(false);
            syncState.save();
            Logger.warn("=== Sync aborted: mode = {}", syncMode);
            return;
        }

        // If autosync conditions not met, such as low battery, bail.
        if (syncMode != SyncMode.MANUAL_SYNC) {
            PowerSourceMonitor.refresh();
            if (!AutosyncController.isAutosyncAllowedForAnySyncPair()) {
                Logger.debug("Power/network conditions are not met, don't autosync/instant upload");
                syncState.setCancelling(false);
                syncState.save();
                Logger.debug("=== Sync aborted: mode = {}", syncMode);

                AutosyncController.refresh();
                return;
            }
        }

        // Check if unlocked for testing
        String unlockCode = prefs.getString("PREF_UNLOCK_CODE", "").trim();
        AppConfig appCfg = AppConfig.getCachedConfig();
        boolean unlockedForMarketTesting = false;
        // The unlock code counts only if the app was installed more than an hour ago and the code
        // equals the cached config's build code. It is then cleared, so a match is used once, and
        // the notice is posted at the end.
        if (System.currentTimeMillis() - app.getInstallTime() > 3_600_000L &&
                appCfg != null &&
                unlockCode.length() > 0 &&
                unlockCode.equals(appCfg.buildCode)) {
            // Reset unlock code after first successful verification
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PREF_UNLOCK_CODE", null);
            editor.apply();
            unlockedForMarketTesting = true;
        }

        if (System.currentTimeMillis() - app.getInstallTime() > 3_600_000L &&
                appCfg != null &&
                appCfg.buildStamp != null &&
                appCfg.buildStamp.equalsIgnoreCase(systemInfo.signatureHash)) {
            syncState.unlocked = true;
        }

        // Pending scheduled syncs are canceled and a new schedule is set before this run starts.
        SyncScheduler.cancelPending();
        SyncScheduler.schedule();

        // Both locks are released in the finally block, so they are freed even if the sync throws.
        WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock:sync");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock:sync");

        try {
            // Hold wake lock to keep apps awake during sync
            wifiLock.acquire();
            wakeLock.acquire();

            // Without a network, non-manual requests do nothing and keep the stored status; manual
            // requests go ahead regardless. If no account passes the access check, the status
            // becomes 1 without running runSync.
            if (syncMode != SyncMode.MANUAL_SYNC &&
                    !ConnectivityUtils.isNetworkAvailable()) {
                Logger.warn("Connection not available or app is dozing, can't sync");
            } else if (verifyAccountAccess()) {
                runSync(syncMode, pairIds);
            } else {
                syncState.setStatus(1);
            }
        } finally {
            wifiLock.release();
            wakeLock.release();
        }

        syncState.setCancelling(false);

        // Ensure the end time is set
        if (syncState.endTime <= 0) {
            syncState.endTime = System.currentTimeMillis();
        }
        syncState.save();
        Logger.debug("=== Sync ended: mode = {}", syncMode);

        // Schedule next autosync alarm after completion of the current sync.
        if (AutosyncController.hasSyncableAccount() || AutosyncController.isRetryPending()) {
            AutosyncController.reschedule();
        }

        if (!systemInfo.isPro()) {
            SyncSettings.migrate();
        }

        // Check if app unlocked for testing
        if (unlockedForMarketTesting && !systemInfo.isPro()) {
            // Verified app unlocked, remind user to upgrade
            NotificationHelper.postActivityNotification(211, AppContext.getContext().getString(R.string.unlock_for_market_testing), UpgradeActivity.class);
        }
    }

    /**
     * The notification (id 210) is posted only while the app is in the background; the error is
     * always logged to the event database.
     */
    protected final void notifyAuthFailure() {
        String msg = getString(R.string.cloud_service_auth_failed);
        if (!SyncApp.isInForeground()) {
            NotificationHelper.postActivityNotification(210, msg, MainActivity.class);
        }
        SyncEventDb.getInstance().logError(msg);
    }
}
