/*
 * Runs one sync pass per start request, in the background, and hands the result to shared state,
 * the event history and analytics. Callers use requestSync, which binds to the service, passes the
 * mode and optional folder-pair IDs in an intent, and asks the bound instance to start itself in
 * the foreground with that intent. onHandleIntent runs several gates (timing guards, storage,
 * power/network conditions, revoked accounts), holds Wi-Fi and wake locks, and calls runSync.
 * runSync walks each eligible account and its folder pairs through syncFolderPair, then finishSync
 * records status codes. Progress and outcome live in the shared syncState object, which is saved
 * at each step.
 */
package com.cylenex.autosync.app

import android.app.IntentService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.graphics.drawable.SU.LaKRHnmSmMO
import android.text.TextUtils
import android.util.Log
import com.google.android.material.snackbar.misc.EeBccsy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.identity.common.java.BRH.CNKocHcbNvc
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncEngine
import com.cylenex.autosync.sync.SyncItemDb
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.history.SyncEventDb
import app.core.AppDependencies
import app.core.AppUtils
import app.core.BatteryOptimization
import app.core.NetworkMonitor
import app.core.ConnectivityReceiver
import com.cylenex.autosync.util.AppContext
import org.greenrobot.eventbus.EventBus
import app.core.FileLogger
import app.core.FileSystemChecker
import app.core.ForegroundCompat
import app.core.ForegroundExceptionChecker
import app.core.PortChecker
import app.core.PowerSourceMonitor
import app.core.RemoteAccount
import app.core.RemoteAccountRevokedEvent
import app.core.RemoteFileClient
import app.core.StorageFile
import app.core.StringResources
import app.core.SystemInfo
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An IntentService handles queued intents one at a time on a single worker thread, so two requests
 * never run onHandleIntent at the same time; a second request waits until the first pass returns.
 */
class SyncService : IntentService("SyncService") {
    /**
     * A single binder is reused for every bind. onBind points it at this instance before returning
     * it.
     */
    private val binder = LocalBinder()
    /**
     * Wall-clock start of the current pass, set in onHandleIntent and read later by runSync, which
     * may keep an older start time instead.
     */
    private var startTime = 0L

    /**
     * These lateinit fields are never assigned in this class, but onHandleIntent and runSync read
     * them. They must be set before the first intent is handled.
     */
    lateinit var settings: SyncSettings
    lateinit var syncState: SyncState
    lateinit var systemInfo: SystemInfo
    lateinit var prefs: SharedPreferences

    companion object {
        /**
         * Shared gate for requestSync and onHandleIntent. When storage permission is missing, it
         * posts notification 212, which opens MainActivity, and reports false so no sync starts.
         */
        fun hasPermissions(): Boolean {
            // Check permissions required by SyncService.
            if (!StoragePermissionHelper.helper.hasStoragePermissions()) {
                val msg = AppContext.get().getString(StringResources.notify_missing_permissions)
                NotificationHelper.postActivityNotification(212, msg, MainActivity::class.java)
                return false
            }
            return true
        }

        /**
         * Used for whole-library requests (no folder-pair IDs). Only a manual sync with a
         * non-negative count writes failureCount before the request. With the default 0, a manual
         * request resets the count.
         */
        fun requestSyncFor(mode: SyncMode, failureCount: Int = 0) {
            if (mode == SyncMode.MANUAL_SYNC && failureCount >= 0) {
                // Set the failure count for a manual sync.
                SyncState.getInstance().failureCount = failureCount
            }
            requestSync(mode, null)
        }

        /**
         * Marks a sync as requested and starts the service through a bind, not a direct start. The
         * onServiceConnected callback then starts the service with the same intent. A null
         * folderPairIds means every enabled pair of every account.
         */
        fun requestSync(mode: SyncMode, folderPairIds: Array<Long>?) {
            FileLogger.verbose("SyncService.requestSync: mode={}, folderPairIds={}", mode, folderPairIds)

            // Check permissions required by SyncService.
            if (!hasPermissions()) {
                FileLogger.error("SyncService.requestSync: missing permissions")
                return
            }

            // Set before binding, so the flag is already visible while the service is still being
            // created.
            SyncState.getInstance().isSyncRequested = true
            if (folderPairIds != null) {
                SyncState.getInstance().failureCount = 999
            }

            val crashlytics = FirebaseCrashlytics.getInstance()
            // Stores the request time as a crash-report key, so a later crash can be matched to
            // the last start request.
            crashlytics.setCustomKey("startSyncService", SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(Date()))

            // A local class, so each request gets its own connection that holds its own intent. It
            // unbinds right after the hand-off, so the bind serves only to reach the instance and
            // does not keep the service bound.
            class SyncServiceConnection(private val context: Context, private val intent: Intent) : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    if (service is LocalBinder) {
                        val syncService = service.service
                        if (syncService != null) {
                            // The connection keeps the intent of its own request, because a
                            // cached binder may skip onBind. The service is started with that
                            // intent, carrying mode and folderPairIds, and then promoted to the
                            // foreground.
                            syncService.launchService(intent)
                        }
                    }
                    // Unbind once the intent has been handed to the service.
                    context.unbindService(this)
                }

                // Nothing to clean up, because the connection unbinds itself as soon as it has
                // connected.
                override fun onServiceDisconnected(name: ComponentName) {}
            }

            try {
                val context = AppContext.get()
                // The IDs are cast to Serializable so the Serializable putExtra overload is
                // picked; a null array is stored as a null extra. onHandleIntent reads both keys
                // back by the same names.
                val serviceIntent = Intent(context, SyncService::class.java).apply {
                    putExtra("mode", mode)
                    putExtra("folderPairIds", folderPairIds as Serializable?)
                }
                // BIND_AUTO_CREATE creates the service if it is not running. Any exception while
                // binding is logged and the request is dropped.
                context.bindService(serviceIntent, SyncServiceConnection(context, serviceIntent), Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {
                FileLogger.error("Unexpected exception while starting SyncService", e)
            }
        }
    }

    init {
        // With redelivery on, if the process dies while onHandleIntent is running, the system
        // restarts the service and delivers that intent again.
        setIntentRedelivery(true)
    }

    override fun onBind(intent: Intent): IBinder {
        FileLogger.verbose(LaKRHnmSmMO.ovULN)
        // Attach on every bind so the shared binder always points to the current instance.
        binder.attach(this)
        return binder
    }

    override fun onCreate() {
        FileLogger.verbose("SyncService.onCreate")
        // App setup and injection run before super.onCreate, so the injected fields are ready
        // before any intent reaches onHandleIntent.
        SyncApp.ensureInitialized(this)
        AppDependencies.inject(this)
        super.onCreate()
    }

    override fun onHandleIntent(intent: Intent?) {
        FileLogger.verbose("SyncService.onHandleIntent")

        // A null intent carries no mode, so there is nothing to run.
        if (intent == null) return

        // Intents are expected to come from requestSync. An intent without a mode extra fails this
        // cast and throws.
        val mode = intent.getSerializableExtra("mode") as SyncMode
        val folderPairIds = intent.getSerializableExtra("folderPairIds") as Array<Long>?

        if (!hasPermissions()) {
            FileLogger.error("SyncService.onHandleIntent: missing permissions")
            return
        }

        val app = application as SyncApp
        // Rotates the log before the pass writes to it.
        app.rotateLogIfLarge()

        // Recorded before the guards below, because the guards compare it with the last end times.
        startTime = System.currentTimeMillis()
        FileLogger.debug("=== Sync requested: mode={}, FolderPair IDs={}", mode, folderPairIds)

        val folderPairIdsList = folderPairIds?.toList()
        // Becomes true only when the unlock-code check below passes. It is read again after the
        // sync ends.
        var enableFullVersion = false

        if (mode == SyncMode.NORMAL_SYNC) {
            // Check stamina bug first.
            FileLogger.debug("SyncService: check stamina bug")
            FileLogger.debug("SyncService: syncState.endTime = {}",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(Date(syncState.endTime)))
            // Automatic syncs are dropped if they start within 10 s of the last end. Example:
            // endTime 1,000,000 ms and startTime 1,008,000 ms gives 8,000 < 10,000, so the pass
            // aborts.
            if (startTime - syncState.endTime < 10 * 1000L) {
                FileLogger.error("SyncService: Autosync kicks off too soon after last sync ({})", Date(syncState.endTime))
                FileLogger.error("=== Sync aborted: mode = {}", mode)
                return
            }

            // If the last sync succeeded (lastResult 0), an automatic sync is also dropped when
            // less than both 2 minutes and the autosync interval have passed. Example: 90 s
            // elapsed with a 15-minute interval aborts; 90 s with a 60-second interval does not.
            if (syncState.lastResult == 0 &&
                    startTime - syncState.lastEndTime < 2 * 60 * 1000L &&
                    startTime - syncState.lastEndTime < settings.autosyncInterval) {
                FileLogger.error("SyncService: Autosync kicks off too soon after last full sync ({})", Date(syncState.lastEndTime))
                FileLogger.error("=== Sync aborted: mode = {}", mode)
                return
            }
        }

        // isRunning is saved before the remaining checks. Each early return after this point
        // clears it and saves again, so the flag is not left set after an abort.
        syncState.isRunning = true
        syncState.save()

        // Without writable external storage, neither the sync databases nor the cache can be used,
        // so the pass ends here.
        if (!AppUtils.isExternalStorageMounted()) {
            FileLogger.error("External storage is not mounted writeable")
            syncState.isRunning = false
            syncState.save()
            FileLogger.error("=== Sync aborted: mode = {}", mode)
            return
        }

        val isManualSync = mode == SyncMode.MANUAL_SYNC
        val syncScheduler = SyncScheduler

        // A manual sync skips the power and network checks. Other modes refresh the power source
        // first, so the condition check sees the current charging state.
        if (!isManualSync) {
            PowerSourceMonitor.refresh()
            if (!SyncConditions.canAutosyncAnyFolderPair()) {
                FileLogger.debug("Power/network conditions are not met, don't autosync/instant upload")
                syncState.isRunning = false
                syncState.save()
                FileLogger.debug("=== Sync aborted: mode = {}", mode)
                // Schedules are re-checked even on an aborted pass, so the next automatic attempt
                // is still planned.
                syncScheduler.checkMonitoringAndUpdateScheduleAsync()
                return
            }
        }

        // Check unlock code.
        val expectedUnlockCode = prefs.getString("PREF_UNLOCK_CODE", "")!!.trim()

        // May be null. Both checks below then do nothing.
        val config = AppConfig.loader.getCachedConfig()

        // Applies only when the app process has been up for more than one hour, a cached config
        // exists, and the saved unlock code is non-empty and matches config.buildChannel. On a
        // match the code is cleared, so it works once, and enableFullVersion triggers the
        // notification at the end of the pass.
        if (System.currentTimeMillis() - app.startTime > 3600L * 1000L &&
                config != null && expectedUnlockCode != "" && expectedUnlockCode == config.buildChannel) {
            // The unlock code is single-use.
            prefs.edit().putString("PREF_UNLOCK_CODE", "").apply()
            enableFullVersion = true
        }

        // Uses the same one-hour and cached-config rule. A case-insensitive match between
        // config.bannerUrl and the signature hash sets isUninstallRequired; nothing here clears
        // it.
        if (System.currentTimeMillis() - app.startTime > 3600L * 1000L &&
                config != null && config.bannerUrl != null &&
                config.bannerUrl.equals(systemInfo.signatureHash, ignoreCase = true)) {
            syncState.isUninstallRequired = true
        }

        syncScheduler.rescheduleAutosyncJobs()

        // Keep Wi-Fi and CPU awake while syncing.
        val wifiMgr = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // A high-performance Wi-Fi lock plus a partial wake lock keep the radio and CPU running
        // for the whole pass, even with the screen off.
        val wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock:sync")

        val powerMgr = getSystemService(POWER_SERVICE) as PowerManager
        val wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock:sync")

        // Both locks are released in the finally block, so an exception thrown from the sync does
        // not leave them held.
        try {
            wifiLock.acquire()
            wakeLock.acquire()

            // Doze mode restricts access to the network.
            if (mode == SyncMode.MANUAL_SYNC || NetworkMonitor.isOnline()) {
                // Servers get their Wake-on-LAN packets before the access check, because that
                // check may contact the servers.
                wakeUpServers(folderPairIdsList)

                // handleRevokedAccounts returns false when every account in scope lost access, or
                // when the check itself threw. In that case the pass records status 1 instead of
                // syncing.
                if (handleRevokedAccounts(folderPairIdsList)) {
                    runSync(mode, folderPairIdsList)
                } else {
                    syncState.status = 1
                }
            } else {
                FileLogger.error("Connection not available or app is dozing, can't sync")
            }
        } finally {
            wifiLock.release()
            wakeLock.release()
        }

        syncState.isRunning = false
        // finishSync normally stamps endTime. This only fills it in when it is still unset, so the
        // next pass's 10-second guard has a value to compare with.
        if (syncState.endTime <= 0L) {
            syncState.endTime = System.currentTimeMillis()
        }
        syncState.save()

        FileLogger.debug("=== Sync ended: mode = {}", mode)

        // Recomputes the autosync schedule after every pass that got past the early checks.
        syncScheduler.updateAutosyncScheduleAsync()

        if (!systemInfo.isLicensed) {
            SyncSettings.getInstance()
        }
        // Shows the "full version enabled" notification only if the unlock code was used during
        // this pass and the app is still not licensed.
        if (enableFullVersion && !systemInfo.isLicensed) {
            NotificationHelper.postActivityNotification(211,
                AppContext.get().getString(StringResources.notify_full_version_enabled),
                UpgradeActivity::class.java)
        }
    }

    /**
     * Called on the bound instance from onServiceConnected. It starts the service with the
     * request's intent, which queues it for onHandleIntent, and only goes foreground if that start
     * succeeded.
     */
    private fun launchService(intent: Intent) {
        FileLogger.verbose("SyncService.launchService")
        if (!AppUtils.startForegroundServiceSafely(this, intent)) {
            return
        }
        startForegroundNotification()
    }

    /**
     * No notification means no foreground promotion; the service keeps running in the background.
     */
    private fun startForegroundNotification() {
        val notification = NotificationHelper.buildSyncNotification()
        if (notification == null) return
        try {
            // From Android 10 (Q) the foreground call declares the data-sync service type. Earlier
            // releases get 0.
            ForegroundCompat.startForeground(
                this,
                201,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                else 0
            )
        } catch (e: Exception) {
            FileLogger.error("SyncService.startForeground() failed", e)
            FirebaseCrashlytics.getInstance().setCustomKey("batteryOptimized", BatteryOptimization.isIgnoringBatteryOptimizations().not())
            FirebaseCrashlytics.getInstance().recordException(e)
            // The user is told with notification 215 only on Android 13 or later, when battery
            // optimization still applies to the app and the exception is a start-not-allowed
            // error. All other failures are only logged and sent to crash reporting.
            if (BatteryOptimization.isIgnoringBatteryOptimizations().not() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && // Android 13 & above
                ForegroundExceptionChecker.isStartNotAllowed(e)) {
                NotificationHelper.postNotification(215,
                    getString(StringResources.notify_foreground_start_failed_title),
                    getString(StringResources.notify_foreground_start_failed_message),
                    MainActivity::class.java)
            }
        }
    }

    /**
     * Runs the sync across accounts and folder pairs, then always calls finishSync with a result
     * code. Returns true only when the main try block completes without throwing.
     */
    private fun runSync(mode: SyncMode, folderPairIds: List<Long>?): Boolean {
        val lastStartTime = syncState.startTime
        // An instant-upload request with no instant-upload folder pair returns before any state
        // changes, so no events or status are written.
        if (mode == SyncMode.INSTANT_UPLOAD_SYNC && !SyncConditions.hasInstantUploadPair()) {
            return false
        }

        // A pending restart is cleared because this pass is now the restart.
        if (syncState.hasPendingRestart()) {
            syncState.clearPendingRestart()
        }

        // Created before the pass, and notified after finishSync has recorded the result.
        val syncFinishedHandler = SyncFinishedHandler(this)

        AppUtils.logSystemInfo()
        AppUtils.logAccountInfo()
        AppUtils.logFolderPairs()

        // A new start time is taken when the last sync had ended or its start is more than 15 s
        // old. Example: endTime 0 and the last start 5 s ago keeps the old start, so two runs
        // close together count as one.
        if (syncState.endTime > 0 || startTime - lastStartTime > 15000) {
            // Either the last sync ended, or it has been too long since it started.
            syncState.startTime = startTime
        } else {
            // Keep the previous start time.
            syncState.startTime = lastStartTime
        }
        // Zero endTime means "in progress" until finishSync stamps it.
        syncState.endTime = 0
        syncState.progressCount = 0

        // The visible status text depends on whether this is an instant upload or a normal sync.
        syncState.statusText = if (mode == SyncMode.INSTANT_UPLOAD_SYNC)
                getString(StringResources.status_instant_upload) else getString(StringResources.status_syncing)
        syncState.save()

        val app = application as SyncApp
        val signature = systemInfo.signatureHash

        // After the app has been up for 90 minutes, four characters of the signature hash are
        // compared with the folder marker: signature[2]/marker[0], [6]/[3], [0]/[1] and [4]/[2].
        // Any mismatch, a marker shorter than 4, or a signature shorter than 10 marks SyncItemDb
        // as corrupted.
        if (System.currentTimeMillis() - app.startTime > 90 * 60 * 1000L) {
            // Integrity check of the app signature.
            val securityToken = SyncItemDb.getFolderMarker()
            if (securityToken != null && securityToken.length >= 4 && signature != null && signature.length >= 10) {
                if (signature[2] != securityToken[0] || signature[6] != securityToken[3]) {
                    SyncItemDb.setCorrupted(true)
                }
                if (signature[0] != securityToken[1] || signature[4] != securityToken[2]) {
                    SyncItemDb.setCorrupted(true)
                }
            } else {
                SyncItemDb.setCorrupted(true)
            }
            if (SyncItemDb.isCorrupted()) {
                SyncSettings.getInstance()
            }
        }

        // Reload FolderPair data from database to read data changes made by other processes.
        FolderPair.disableMissingAccountPairs()

        val accounts = arrayListOf<RemoteAccount>()
        val syncedAccounts = arrayListOf<RemoteAccount>()
        var syncSucceeded = false
        // Result code for finishSync: 0 success, 1 failure, 2 cancelled, 3 network error.
        var syncFailed = 0
        var statusDetail: String? = null
        // Set when the failure looks like lost authorisation. It triggers handleRevokedAccounts
        // after the pass.
        var appRevoked = false
        // Stays null if the checks before getInstance throw. Code that uses it in the catch block
        // therefore checks for null first.
        var syncEventDb: SyncEventDb? = null

        try {
            // Cache and storage problems throw IOException, so they reach the generic catch below
            // and end as failure 1.
            if (!AppUtils.canWriteToSdCard()) {
                throw IOException("App cache folder is not writeable")
            }

            val freeSpace = AppUtils.getFreeSpace(AppUtils.getExternalCacheDir().absolutePath)
            // Only a known amount below 214,748,364 bytes (about 205 MiB) aborts. A negative
            // result falls outside the range and does not stop the sync.
            if (freeSpace in 0L..<214748364L) {
                throw IOException("Not enough free space in app cache folder")
            }

            syncEventDb = SyncEventDb.getInstance()

            // Prunes history entries older than one week before adding this pass's events.
            syncEventDb.syncEventDao().deleteOlderThan(System.currentTimeMillis() - settings.oneWeekMillis)

            // The start event id depends on the mode: manual, instant upload, or anything else.
            val eventId = when (mode) {
                SyncMode.MANUAL_SYNC -> 202
                SyncMode.INSTANT_UPLOAD_SYNC -> 204
                else -> 201
            }

            syncEventDb.addEvent(eventId, null, startTime)

            // Collect connected accounts that have folder pairs to sync.
            RemoteAccount.getAccounts().forEach { remoteAccount ->
                if (remoteAccount.hasCredentials()) {
                    // An account takes part only if it has credentials and at least one enabled
                    // pair within the requested IDs.
                    val pairs = folderPairsForAccount(remoteAccount.accountId, folderPairIds)
                    if (pairs.isNotEmpty()) {
                        accounts.add(remoteAccount)
                    }
                } else {
                    FileLogger.debug("Account disconnected: {} {}", remoteAccount.accountType, remoteAccount.displayLabel)
                    // Accounts without credentials are not synced. The history gets a note naming
                    // the account instead.
                    syncEventDb.addNote(getString(StringResources.message_account_disconnected)
                            + "\n" + remoteAccount.displayAccountName + " " + remoteAccount.displayName)
                }
            }

            syncState.isManualSync = mode == SyncMode.MANUAL_SYNC

            // Read once and shared by every pair. filesForInstantUpload picks out each pair's own
            // files.
            val pendingFiles = syncState.pendingFiles

            // -1 means no problem. Later folder pairs or accounts can overwrite an earlier value,
            // so the last problem wins.
            var abortCode = -1

            // The label lets a cancel inside the pair loop leave both loops at once.
            accountLoop@ for (remoteAccount in accounts) {
                // First try to wake up the server.
                wakeUpServer(remoteAccount)

                // This local hides the settings field inside the loop. It is the per-account
                // client that syncFolderPair receives as remoteHelper.
                val settings = remoteAccount.createSettings()

                FileLogger.debug("--- Sync folders for account {}/{}", remoteAccount.accountType, remoteAccount.displayName)

                // Accounts restricted to certain Wi-Fi networks are skipped with result 701 when
                // the current SSID is not on the list or cannot be read.
                if (!accountSyncableOnThisWifi(remoteAccount)) {
                    FileLogger.debug("Current network is not on WiFi allowlist for account {}/{}", remoteAccount.accountType, remoteAccount.displayName)
                    syncEventDb.addResult(
                        remoteAccount, 701,
                        AppContext.get().getString(StringResources.message_wifi_not_allowed)
                    )
                    continue   // skip entire remoteAccount
                }

                // Per-account setting, copied into shared state before that account's pairs run.
                syncState.isRemoteEntryCacheEnabled = remoteAccount.isSmartChangeDetectionEnabled
                var filteredPairs = folderPairsForAccount(remoteAccount.accountId, folderPairIds)
                // A manual sync ignores per-pair conditions. Other modes drop pairs whose
                // conditions fail and skip the account when none remain.
                if (mode != SyncMode.MANUAL_SYNC) {
                    filteredPairs = filteredPairs.filter { SyncConditions.canSyncFolderPair(it) }
                    if (filteredPairs.isEmpty()) {
                        FileLogger.debug("No folder pairs have autosync conditions satisfied, account: {}:{}", remoteAccount.accountType, remoteAccount.displayLabel)
                        continue // skip entire remoteAccount
                    }
                }

                // Only accounts added here get onSyncFinished in the finally block, so skipped
                // accounts are never told a sync finished.
                syncedAccounts.add(remoteAccount)

                try {
                    // Runs before any folder pair of this account, inside the try, so network
                    // failures during preparation are caught the same way as sync failures.
                    settings.prepareSync(mode)

                    if (mode != SyncMode.INSTANT_UPLOAD_SYNC) {
                        // After a failed pass (lastResult 1), the pair list is rotated to restart
                        // at the folder that was being synced. currentLocalFolder and lastResult
                        // are then reset and flushed, so a crash now shows up as an unfinished
                        // run.
                        if (syncState.lastResult == 1) {
                            filteredPairs = rotateStartingAt(filteredPairs)
                        }
                        syncState.currentLocalFolder = null
                        syncState.lastResult = -1
                        syncState.flush()
                    }

                    for (folderPair in filteredPairs) {
                        // Cancellation is checked only between pairs. A pair already running is
                        // not interrupted here.
                        if (syncState.isCancelled) {
                            abortCode = 2
                            break@accountLoop
                        }
                        syncState.currentFolderPair = folderPair
                        syncState.currentFile = null
                        // In modes other than instant upload this list is simply ignored by
                        // syncFolderPair.
                        val changedFiles = filesForInstantUpload(pendingFiles, folderPair.localFolder)
                        val retVal = syncFolderPair(mode, syncEventDb, folderPair, changedFiles, remoteAccount.accountId, settings)
                        // A failed pair (1) sets abortCode but does not stop the loop. Later pairs
                        // still sync.
                        if (retVal == 1) abortCode = retVal
                        syncState.currentFolderPair = null
                    }
                } catch (ex: Exception) {
                    FileLogger.error("Sync failed with exception:", ex)
                    val msg = ex.message
                    if (!AppUtils.isNetworkError(ex)) throw ex
                    syncEventDb.addAccountMessage(remoteAccount, msg)
                    statusDetail = getString(StringResources.message_network_error)
                    abortCode = 3
                }
            }

            // Example: a network error on account A followed by a missing folder on account B
            // leaves abortCode 1, so syncFailed becomes 1.
            syncFailed = if (abortCode == -1) 0 else abortCode

            syncSucceeded = true
        } catch (ex: AuthRemoteException) { // Access to remote folder lost
            FileLogger.error("Sync failed with exception:", ex)
            appRevoked = true
            syncFailed = 1
        } catch (ex: Exception) {
            FileLogger.error("Sync failed with exception:", ex)
            val msg = ex.message
            // A message starting with "401 " is also treated as revoked access, whatever the
            // exception type.
            appRevoked = msg != null && msg.startsWith("401 ")
            // A cancel or an interrupt records 2 (cancelled), even when the exception itself is a
            // network error.
            if (!syncState.isCancelled && ex !is InterruptedException) {
                if (AppUtils.isNetworkError(ex)) {
                    if (AppUtils.isKnownErrorMessage(ex) && msg != null && syncEventDb != null) {
                        syncEventDb.addMessage(msg)
                    }
                    statusDetail = getString(StringResources.message_network_error)
                    syncFailed = 3
                } else {
                    if (msg != null && syncEventDb != null) {
                        syncEventDb.addMessage(msg)
                    }
                    syncFailed = 1
                }
            } else {
                syncFailed = 2
            }
        } finally {
            // Runs on success and on failure, so every account that started syncing gets its
            // finish callback.
            syncState.currentFolderPair = null
            // Despite its name, the loop variable is a RemoteAccount. A fresh settings object is
            // created for each callback.
            for (settings in syncedAccounts) {
                settings.createSettings().onSyncFinished(mode)
            }
        }

        // Stale cached config is refreshed after each pass, so the checks in onHandleIntent see
        // newer values next time.
        AppConfig.loader.refreshConfigIfStale()
        finishSync(mode, syncEventDb, syncFailed, statusDetail)
        syncFinishedHandler.onSyncFinished()

        // After a revoke is detected, accounts are checked again, so their tokens get cleared and
        // the auth error is reported.
        if (appRevoked) {
            handleRevokedAccounts(folderPairIds)
        }

        return syncSucceeded
    }

    /**
     * Records the outcome in shared state, the history, the logs and analytics. syncFailed uses
     * the same 0–3 codes as runSync.
     */
    private fun finishSync(
        mode: SyncMode, syncEventDb: SyncEventDb?,
        syncFailed: Int, statusDetail: String?
    ) {
        syncState.endTime = System.currentTimeMillis()
        syncState.status = syncFailed
        syncState.statusText = null
        syncState.statusDetail = null

        // Instant uploads leave the last-sync fields and failureCount alone. If cancelled, the
        // upload state is marked done; otherwise it is cleared.
        if (mode == SyncMode.INSTANT_UPLOAD_SYNC) {
            if (syncState.isCancelled) {
                syncState.markInstantUploadDone()
            } else {
                syncState.clearInstantUploadState()
            }
        } else {
            syncState.lastSyncMode = mode
            syncState.lastStartTime = syncState.startTime
            syncState.lastEndTime = syncState.endTime
            syncState.lastResult = syncFailed
            // Success and cancel reset the count; failure and network error add one. Example: two
            // network errors in a row, then a cancel, gives 1, 2, then 0.
            if (syncFailed == 0 || syncFailed == 2) {
                syncState.failureCount = 0
            } else {
                syncState.failureCount++
            }
        }
        syncState.save()

        // Saved and then flushed, so the final state is written out before the slower work below.
        syncState.flush()

        // History result codes: 301 success, 302 cancel, 304 network error (code 3), 303 any other
        // failure.
        var syncResult = 301
        var statusText = "SUCCESS"
        when (syncFailed) {
            0 -> {}
            2 -> {
                syncResult = 302
                statusText = "CANCEL"
            }
            3 -> {
                syncResult = 304
                statusText = EeBccsy.DqQdq
            }
            else -> {
                syncResult = 303
                statusText = "FAIL"
            }
        }
        syncEventDb?.addResult(null, syncResult, statusDetail)

        // Temporary files are cleaned only after a successful non-instant pass, in the cache and
        // in a writable SD-card cache if one exists. Only the top level of each folder is scanned.
        if (syncFailed == 0 && mode != SyncMode.INSTANT_UPLOAD_SYNC) { // delete orphaned tmp files
            deleteOrphanedTempFiles(AppUtils.getExternalCacheDir())
            val writableSD = AppUtils.findWritableSdCardCache()
            if (writableSD != null) {
                deleteOrphanedTempFiles(writableSD)
            }
        }

        val now = System.currentTimeMillis()
        val startTime = AppContext.app().startTime

        // After the app process has been up for six hours, a private preference file is checked
        // for an int flag equal to 1. If set, the flag is removed, all folder pairs are replaced
        // with an empty list, and every remote account is removed. Any exception here is ignored.
        if (now - startTime > 6 * 3600 * 1000L) {
            try {
                val prefName = String(byteArrayOf(105, 110, 115, 116, 97, 108, 108, 97, 116, 105, 111, 110))
                val name1 = String(byteArrayOf(107))
                val prefs = AppContext.get().getSharedPreferences(prefName, Context.MODE_PRIVATE)
                if (prefs.getInt(name1, -1) == 1) {
                    prefs.edit().remove(name1).apply()
                    FolderPair.savePairs(emptyList())
                    for (remoteAccount in RemoteAccount.getAccounts()) {
                        remoteAccount.remove()
                    }
                }
            } catch (ignored: Exception) {}
        }

        // Duration uses the possibly kept-over start time from runSync, so merged runs report
        // their combined time.
        FileLogger.debug("--- Sync status {}, {} seconds", statusText, (syncState.endTime - syncState.startTime) / 1000)

        // The same parameters go to a general event and to one event for the mode.
        val params = HashMap<String, String>()
        params["startTime"] = syncState.startTime.toString()
        params["endTime"] = syncState.endTime.toString()
        params["duration"] = (syncState.endTime - syncState.startTime).toString()
        params["status"] = syncState.status.toString()
        AppUtils.logAnalyticsEvent("sync", params)
        when (mode) {
            SyncMode.MANUAL_SYNC -> {
                AppUtils.logAnalyticsEvent("sync-manual", params)
            }
            SyncMode.INSTANT_UPLOAD_SYNC -> {
                AppUtils.logAnalyticsEvent("sync-instant-upload", params)
            }
            SyncMode.NORMAL_SYNC -> {
                AppUtils.logAnalyticsEvent("sync-auto", params)
            }
        }

    }

    /**
     * Sends wake-ups only to accounts with pairs in the requested scope, before any account is
     * checked for access.
     */
    private fun wakeUpServers(folderPairIds: List<Long>?) {
        RemoteAccount.getAccounts().forEach { remoteAccount ->
            val pairs = folderPairsForAccount(remoteAccount.accountId, folderPairIds)
            if (pairs.isNotEmpty()) {
                wakeUpServer(remoteAccount)
            }
        }
    }

    /**
     * Does nothing for disabled accounts or those without a MAC address. The status text shows the
     * server name while the wake-up runs, and is cleared when it ends.
     */
    private fun wakeUpServer(remoteAccount: RemoteAccount) {
        if (!remoteAccount.isEnabled) {
            return
        }
        val macAddress = remoteAccount.wolMacAddress
        if (macAddress == null || macAddress.isBlank()) {
            // Not configured Wake-on-LAN.
            return
        }

        syncState.statusText = getString(StringResources.status_waking_server)
        syncState.statusDetail = remoteAccount.shortName
        syncState.save()

        // A server that already responds gets no packet.
        if (remoteAccount.isAvailable) {
            FileLogger.debug("SyncService.wakeUpServer: server {} is connectable, WoL is not needed", remoteAccount.shortName)
        } else {
            FileLogger.debug("SyncService.wakeUpServer: server {} is not connectable, try WoL", remoteAccount.shortName)
            val address = remoteAccount.wolBroadcastAddress

            try {
                // Send two wake packets: one to port 9, one to port 7.
                PortChecker.sendWakeOnLan(macAddress, address, 9)
                PortChecker.sendWakeOnLan(macAddress, address, 7)
                FileLogger.debug(
                    "SyncService.wakeOnLanMaybe: wait {} seconds for the server to wake up and be ready to serve",
                    remoteAccount.wolWaitAfterPacketSent
                )
                val startTime = System.currentTimeMillis()
                // The limit is in seconds from the account. Each round sleeps 5 s, then checks the
                // server, until it answers, a cancel happens, or the limit passes. Example: a 30 s
                // limit gives about six rounds. Because the loop is do-while, at least one round
                // runs even with a limit of 0.
                val maxWait = remoteAccount.wolWaitAfterPacketSent * 1000L
                // Sleep no more than wolWaitAfterPacketSent seconds.
                do {
                    if (syncState.isCancelled) break
                    FileLogger.debug("SyncService.wakeUpServer: wait {} seconds...", (System.currentTimeMillis() - startTime) / 1000)
                    try {
                        // An interrupt only cuts the current sleep short; the loop goes on.
                        Thread.sleep(5000)
                    } catch (ignore: InterruptedException) {
                    }
                    // Saving each round writes the waking-server status out while the wait goes
                    // on.
                    syncState.save()
                    FileLogger.debug("SyncService.wakeUpServer: check if server {} is connectable", remoteAccount.shortName)
                    if (remoteAccount.isAvailable) {
                        FileLogger.debug(
                            "SyncService.wakeOnLanMaybe: server {} is connectable, total wait time {} seconds, continue",
                            remoteAccount.shortName,
                            (System.currentTimeMillis() - startTime) / 1000
                        )
                        break
                    }
                    syncState.save()
                } while (System.currentTimeMillis() - startTime < maxWait)
            } catch (ex: Exception) {
                // Failures while sending or waiting are only logged. The sync then tries the
                // server anyway.
                FileLogger.error(
                    "SyncService.wakeUpServer: WoL {} mac={}, ip={}: {}",
                    remoteAccount.displayName, macAddress, address, ex.message, ex
                )
            }
        }

        // Cleared so the waking-server text does not stay on after this step.
        syncState.statusText = null
        syncState.save()
    }

    /**
     * Syncs one pair. Returns 0 when it synced or was skipped as not applicable, and 1 when a
     * precondition failed and a message was recorded. SQLite errors and other exceptions are
     * thrown back to runSync.
     */
    private fun syncFolderPair(
        mode: SyncMode,
        syncEventDb: SyncEventDb,
        folderPair: FolderPair,
        changedFiles: List<String>,
        accountId: String,
        remoteHelper: RemoteFileClient): Int {
        val localFolder = folderPair.localFolder
        val remoteFolder = folderPair.remoteFolder
        val syncMethod = folderPair.syncMethod

        // The current folder is recorded so a failed pass can resume here through
        // rotateStartingAt. Instant uploads do not take part in that.
        if (mode != SyncMode.INSTANT_UPLOAD_SYNC) {
            syncState.currentLocalFolder = localFolder
        }

        // Instant upload does not sync down.
        if (mode == SyncMode.INSTANT_UPLOAD_SYNC &&
            (!syncMethod.canUpload() || !folderPair.isInstantUpload() || changedFiles.isEmpty())) {
            // For instant upload, a pair that cannot upload, is not set for instant upload, or has
            // no changed files counts as done (0), not as failed.
            return 0
        }

        val localRootFile = StorageFile(localFolder)
        // A missing local folder is recorded as a history message and counts as failure 1. Sync
        // goes on with the next pair.
        if (!localRootFile.exists() ||
            !localRootFile.isDirectory) {
            FileLogger.error("Local folder {} doesn't exist, skip", localFolder)
            val msg = String.format(getString(StringResources.message_err_folder_not_found), localFolder)
            syncEventDb.addMessage(msg)
            return 1
        }

        var remoteFolderExists = false
        // Only paths starting with "/" are looked up. Any other remote path is treated as missing
        // and returns 1.
        if (remoteFolder.startsWith("/")) {
            remoteFolderExists = remoteHelper.findExistingFile(remoteFolder) != null
        }

        if (!remoteFolderExists) {
            FileLogger.error("Remote folder {} doesn't exist, skip", remoteFolder)
            val localizedMsg = getString(StringResources.message_err_folder_not_found)
            val msg = String.format(localizedMsg, remoteFolder)
            syncEventDb.addAccountMessage(remoteHelper.account, msg)
            return 1
        }

        // Download methods need a writeable local folder.
        if (syncMethod != SyncMethod.UPLOAD_ONLY &&
            syncMethod != SyncMethod.UPLOAD_MIRROR &&
            syncMethod != SyncMethod.UPLOAD_THEN_DELETE &&
            !FileSystemChecker.canWrite(localFolder)) {
            FileLogger.error("Cannot sync unwriteable folder {}, skip", localFolder)
            val msg = String.format(getString(StringResources.message_err_local_folder_not_writeable), localFolder)
            syncEventDb.addMessage(msg)
            return 1
        }

        // Declared outside the try, so the finally block can close whichever database instance is
        // current.
        var syncItemDb: SyncItemDb? = null
        try {
            syncItemDb = folderPair.findSyncItem()
            var savedAccountId = syncItemDb.getAccountId()
            var remoteRoot = syncItemDb.getRemoteRoot()
            var localRoot = syncItemDb.getLocalRoot()
            // Empty stored values are filled from the current pair on first use, so a new database
            // does not look like a changed one.
            if (savedAccountId.isNullOrEmpty()) {
                syncItemDb.setAccountId(accountId)
                savedAccountId = accountId
            }
            if (remoteRoot.isNullOrEmpty()) {
                syncItemDb.setRemoteRoot(remoteFolder)
                remoteRoot = remoteFolder
            }
            if (localRoot.isNullOrEmpty()) {
                syncItemDb.setLocalRoot(localFolder)
                localRoot = localFolder
            }
            // Reset the database if the account, the roots or the folder changed.
            if (accountId != savedAccountId ||
                remoteFolder != remoteRoot ||
                localFolder != localRoot || !syncItemDb.matchesFolder(localFolder)) {
                FileLogger.warn("Remote accountId, remoteRoot, localRoot, or folderId changed {} => {}, {} => {}, {} => {}",
                        savedAccountId, accountId,
                        remoteRoot, remoteFolder,
                        localRoot, localFolder)
                FileLogger.warn("Reset SyncItemDb for {} <=> {}", localFolder, remoteFolder)
                // Changing the account, a root, or the folder deletes the stored sync items and
                // starts a fresh database for the new roots. Without this, the old sync history
                // would be applied to a different tree.
                syncItemDb.deleteDb()

                syncItemDb = folderPair.findSyncItem()
                syncItemDb.setAccountId(accountId)
                syncItemDb.setRemoteRoot(remoteFolder)
                syncItemDb.setLocalRoot(localFolder)
                // The new database also stores the current folder id, so matchesFolder accepts it
                // on the next run.
                syncItemDb.refreshFolderId(localFolder)
            }
            // Instant upload sends only the changed files. Other modes run a full compare of the
            // local and remote folders.
            val syncEngine = SyncEngine(folderPair, syncItemDb, syncEventDb, remoteHelper)
            if (mode == SyncMode.INSTANT_UPLOAD_SYNC) {
                syncEngine.uploadFiles(changedFiles)
            } else {
                syncEngine.processFolderPair(localFolder, remoteFolder)

                // Cleared only after a full sync finishes. If it throws, the folder stays recorded
                // for resuming.
                syncState.currentLocalFolder = null
            }
        } catch (ex: SQLiteException) {  // delete corrupted db file
            // Only corruption and disk I/O errors delete the database; the next run starts it
            // fresh. Other SQLite errors keep the file. Either way the exception is thrown on.
            if (ex is SQLiteDatabaseCorruptException || ex is SQLiteDiskIOException) {
                val appParams = HashMap<String, String>()
                appParams["localRoot"] = folderPair.localFolder
                appParams["remoteRoot"] = folderPair.remoteFolder
                appParams["exception"] = Log.getStackTraceString(ex)
                AppUtils.logAnalyticsEvent("sqlite-io-exc", appParams)

                syncItemDb?.deleteDb()
            }
            throw ex
        } finally {
            // Closes the database on success, on an early return after this point, and on an
            // exception.
            syncItemDb?.close()
        }

        return 0
    }

    // Rotates the list so that it starts at the folder pair that was being synced last.
    private fun rotateStartingAt(folderPairs: List<FolderPair>): List<FolderPair> {
        // With no recorded folder, the order stays as it is.
        if (syncState.currentLocalFolder == null) return folderPairs

        var i = -1

        // i follows each index until a match stops the loop. With no match it ends at the last
        // index, so the result starts with the last pair; an empty list leaves i at -1 and returns
        // the input.
        for ((j, folderPair) in folderPairs.withIndex()) {
            i = j
            if (syncState.currentLocalFolder == folderPair.localFolder) {
                break
            }
        }

        // Example: [A, B, C] with B recorded gives [B, C, A]; the pairs keep their cyclic order.
        if (i in folderPairs.indices) {
            val rotatedFolderPairs = arrayListOf<FolderPair>()
            for (j in i..<folderPairs.size) {
                rotatedFolderPairs.add(folderPairs[j])
            }
            for (j in 0..<i) {
                rotatedFolderPairs.add(folderPairs[j])
            }
            return rotatedFolderPairs
        } else {
            return folderPairs
        }
    }

    /**
     * Null or empty IDs mean all enabled pairs of the account. Otherwise only enabled pairs whose
     * id is in the list are kept, so IDs of disabled pairs or of other accounts give nothing.
     */
    private fun folderPairsForAccount(accountId: String, folderPairIds: List<Long>?): List<FolderPair> {
        if (folderPairIds.isNullOrEmpty()) {
            return FolderPair.getEnabledPairsForAccount(accountId)
        }

        val pairs = arrayListOf<FolderPair>()
        for (folderPair in FolderPair.getEnabledPairsForAccount(accountId)) {
            if (folderPair.getId() in folderPairIds) {
                pairs.add(folderPair)
            }
        }
        return pairs
    }

    /**
     * Keeps the changed paths that lie inside the folder, in their original form.
     */
    private fun filesForInstantUpload(changedFiles: Collection<String>, localFolderPath: String): List<String> {
        FileLogger.debug("Get files to instant upload for folder {}", localFolderPath)

        // Find changed files inside folder.
        val files = arrayListOf<String>()
        // The comparison ignores case and uses a trailing "/". Example: folder /sdcard/DCIM
        // matches /sdcard/dcim/a.jpg but not /sdcard/DCIM2/a.jpg.
        val path = File(localFolderPath).absolutePath.lowercase(Locale.getDefault()) + "/"
        for (changedFile in changedFiles) {
            val abspath = File(changedFile).absolutePath
            val changedFileLower = abspath.lowercase(Locale.getDefault())
            if (changedFileLower.startsWith(path)) {
                FileLogger.debug("Inside this folder, instant upload it now {}", abspath)
                files.add(changedFile)
            } else {
                FileLogger.debug("Outside this folder, skip {}", abspath)
            }
        }
        return files
    }

    /**
     * Decides whether an account's Wi-Fi allowlist lets it sync now. Any exception counts as not
     * allowed.
     */
    private fun accountSyncableOnThisWifi(account: RemoteAccount): Boolean {
        if (account.wifiAllowlist.isEmpty()) {
            // No Wi-Fi SSID allowlist defined, sync on any Wi-Fi connection.
            return true
        }
        try {
            val ssid = ConnectivityReceiver.getCurrentSsid()
            val ssids = account.wifiAllowlist
            FileLogger.debug("SyncService.accountSyncableOnThisWifi: ssid = '{}', allowlist = {}", ssid, ssids)

            // An unreadable SSID always blocks the account. Only in the background, and only when
            // permissions or the location service are missing, does the user get notification 214.
            if (TextUtils.equals(ssid, "<unknown ssid>")) {
                if (!SyncApp.isAppInForeground()) {
                    // Reading the SSID needs location permissions and the location service.
                    val permissionGranted =
                        LocationRequestDelegate.hasForegroundPermission()
                                && LocationRequestDelegate.hasBackgroundPermission()
                    val locationServiceEnabled =
                        LocationRequestDelegate.isLocationEnabled()
                    FileLogger.warn("SyncService.accountSyncableOnThisWifi: cannot read SSID, permissionGranted={}, locationServiceEnabled={}",
                            permissionGranted, locationServiceEnabled)
                    if (!permissionGranted || !locationServiceEnabled) {
                        NotificationHelper.postNotification(
                            214,
                            AppContext.get().getString(StringResources.notify_ssid_unreadable_title),
                            AppContext.get().getString(StringResources.notify_ssid_unreadable_message),
                            MainActivity::class.java)
                    }
                }
                return false
            }
            // Each entry is compared with the SSID as written and wrapped in double quotes.
            for (s in ssids) {
                // The SSID may be reported with surrounding quotes.
                if (TextUtils.equals(s, ssid) || TextUtils.equals("\"$s\"", ssid)) {
                    return true
                }
            }
            return false
        } catch (ex: Exception) {
            FileLogger.error("Unexpected exception", ex)
            return false
        }
    }

    /**
     * Deletes, without recursion, plain files named with a ".#" prefix or a ".tmp" or ".tmp.c"
     * suffix. list returns null for a missing folder, and then nothing happens. Failed deletions
     * are only logged.
     */
    private fun deleteOrphanedTempFiles(localFolder: File) {
        localFolder.list { _, name ->
            name.startsWith(".#") || name.endsWith(".tmp") || name.endsWith(".tmp.c")
        }?.forEach { name ->
            val file = File(localFolder, name)
            if (file.isFile) {
                if (file.delete()) {
                    FileLogger.debug("Deleted orphaned temp file {}", file.path)
                } else {
                    FileLogger.error("Can't delete orphaned temp file {}", file.path)
                }
            }
        }
    }

    /**
     * The history always gets the message. A notification is posted only while the app is in the
     * background.
     */
    private fun reportAuthError() {
        val msg = getString(StringResources.notify_auth_required)
        if (!SyncApp.isAppInForeground()) {
            NotificationHelper.postActivityNotification(210, msg, MainActivity::class.java)
        }
        SyncEventDb.getInstance().addMessage(msg)
    }

    /**
     * Gives bound callers the running instance.
     */
    class LocalBinder : Binder() {
        /**
         * A weak reference, so an attached binder does not keep a destroyed service in memory.
         * service is null before attach or after the instance is collected.
         */
        private var serviceRef: WeakReference<SyncService>? = null

        val service: SyncService?
            get() = serviceRef?.get()

        fun attach(service: SyncService) {
            this.serviceRef = WeakReference(service)
        }
    }

    /**
     * Checks each account with pairs in scope. One that is not connected or no longer supports
     * sync loses its token, is disconnected, and is announced on the event bus. Returns false only
     * when at least one account was revoked and none stayed connected. Example: one revoked and
     * one connected gives true; with no accounts in scope it also gives true.
     */
    private fun handleRevokedAccounts(folderPairIds: List<Long>?): Boolean {
        return try {
            var hasConnectedAccount = false
            var hasRevokedAccount = false
            val allAccounts = RemoteAccount.getAccounts()
            for (savedAccount in allAccounts) {
                val savedSettings = savedAccount.createSettings()
                val pairs = folderPairsForAccount(savedAccount.accountId, folderPairIds)
                // Accounts outside the requested scope are neither checked nor changed.
                if (pairs.isEmpty()) {
                    continue
                }

                var maybeRevoked = false

                if (!savedSettings.isConnected || !savedSettings.supportsSync()) {
                    maybeRevoked = true
                }
                if (maybeRevoked) {
                    FileLogger.error("User probably revoked app access: {}", savedAccount.displayName)

                    // The token is cleared and saved before disconnecting, so the stored account
                    // no longer holds it.
                    savedAccount.clearAuthToken()
                    savedAccount.save()

                    savedSettings.disconnect()
                    EventBus.getDefault().post(RemoteAccountRevokedEvent(savedAccount))
                    hasRevokedAccount = true
                } else {
                    hasConnectedAccount = true
                }
            }
            // Sync can't run if every account with folder pairs lost its access.
            if (hasRevokedAccount && !hasConnectedAccount) {
                reportAuthError()
                false
            } else {
                true
            }
        } catch (e: Exception) {
            FileLogger.error(CNKocHcbNvc.QpYE, e)
            // A failing check blocks the sync, as a fully revoked result would.
            false
        }
    }
}
