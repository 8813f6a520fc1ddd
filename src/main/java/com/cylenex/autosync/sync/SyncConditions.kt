package com.cylenex.autosync.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import com.cylenex.autosync.app.LocationRequestDelegate
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.SyncApp
import org.bouncycastle.x509.kgv.fkXvzLk
import com.cylenex.autosync.util.AppContext
import app.core.ConnectivityReceiver
import app.core.FileLogger
import com.cylenex.autosync.app.NotificationHelper
import app.core.PowerSourceMonitor
import app.core.RemoteAccount
import app.core.StringResources

/**
 * Centralized sync condition checking.
 *
 * Determines whether sync is allowed based on battery, network, WiFi restrictions, etc.
 */
object SyncConditions {

    /**
     * Get a human-readable status message explaining why sync is blocked.
     * Returns null if sync is allowed.
     */
    fun getStatusMessage(): String? {
        if (!hasActiveFolderPairs()) {
            return AppContext.get().getString(StringResources.autosyncInactive)
        }
        // The battery message takes precedence over the network reason. null means neither blocks.
        return getSyncBlockedMessage() ?: getNetworkBlockReason()
    }

    /**
     * Check if any sync is pending (scheduled or will retry when conditions are met).
     */
    fun isSyncPending(): Boolean {
        // A retry of a failed sync is due
        if (isScheduledSyncAllowed()) return true

        // Has enabled + autosync folder pairs and at least one cloud account is logged in
        if (hasActiveFolderPairs()) {
            // Any logged-in account is enough. The account is not tied to a particular folder pair
            // here.
            for (acc in RemoteAccount.getAccounts()) {
                if (acc.hasCredentials()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * This does not read the global autosync switch, and it fails when there is no active network.
     */
    fun canSyncFolderPair(folderPair: FolderPair): Boolean {
        return folderPair.isEnabled && folderPair.getAutosyncEnabled() &&
            isWithinAttemptLimit(folderPair) && isNetworkConditionSatisfied(false, folderPair)
    }

    /**
     * Checks if autosync is allowed for at least one folder pair.
     */
    fun canAutosyncAnyFolderPair(): Boolean {
        if (!isAutosyncEnabled()) return false

        for (fp in FolderPair.getConnectedPairs()) {
            // Has at least one enabled + autosync folder pair
            if (fp.isEnabled && fp.getAutosyncEnabled() &&
                isWithinAttemptLimit(fp) && isNetworkConditionSatisfied(false, fp)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Checks if autosync is enabled
     */
    fun isAutosyncEnabled(): Boolean {
        val prefs = AppContext.getPreferences()
        return prefs.getBoolean("PREF_AUTOSYNC_ENABLED", false)
    }

    /**
     * Sets autosync enabled status
     */
    fun setAutosyncEnabled(enabled: Boolean) {
        val prefs = AppContext.getPreferences()
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", enabled).apply()
    }

    /**
     * Checks if there's at least one enabled + autosync folder pair.
     */
    fun hasActiveFolderPairs(): Boolean {
        if (!isAutosyncEnabled()) return false
        for (fp in FolderPair.getConnectedPairs()) {
            if (fp.isEnabled && fp.getAutosyncEnabled()) {
                return true
            }
        }
        return false
    }

    /**
     * Check if a particular folder pair may sync now, including the battery condition.
     * Unlike [canSyncFolderPair], having no active network is acceptable.
     *
     * @param folderPair the folder pair to check
     * @return true if sync is allowed with current conditions
     */
    fun isFolderPairAllowedWithoutNetwork(folderPair: FolderPair): Boolean {
        return folderPair.isEnabled && folderPair.getAutosyncEnabled() &&
            isWithinAttemptLimit(folderPair) && isNetworkConditionSatisfied(true, folderPair)
    }

    /**
     * Checks if any enabled autosync folder pair has instant upload enabled.
     */
    fun hasInstantUploadPair(): Boolean {
        if (!isAutosyncEnabled()) return false
        for (fp in FolderPair.getConnectedPairs()) {
            if (fp.isEnabled && fp.getAutosyncEnabled() && fp.isInstantUpload()) {
                return true
            }
        }
        return false
    }

    /**
     * Checks if charging or battery condition is set for autosync.
     * This is a global setting, not per folder pairs
     */
    fun isChargingConditionSet(): Boolean {
        val prefs = AppContext.getPreferences()
        val chargingOnly = prefs.getBoolean("PREF_AUTOSYNC_CHARGING_ONLY", false)
        // A missing preference defaults to 50, and any positive minimum counts as a condition. So
        // with nothing stored this returns true.
        val minBattery = prefs.getLong("PREF_AUTOSYNC_BATTERY_MIN", 50L)
        return chargingOnly || minBattery > 0L
    }

    /**
     * Checks if a scheduled retry is allowed.
     * The last sync status must allow a retry, the number of retries so far must be
     * between 1 and the max retries, and retrying must be enabled for the last sync mode.
     */
    fun isScheduledSyncAllowed(): Boolean {
        val settings = SyncSettings.getInstance()
        // && binds tighter than ||, so the mode clause reads as (NORMAL_SYNC and
        // retryFailedAutosync) or (MANUAL_SYNC and retryFailedManualSync). Example: with
        // maxRetryCount 3, failureCount 1 to 3 passes, and 0 or 4 fails.
        val state = SyncState.getInstance()
        // Statuses 0 and 2 never trigger a retry
        return (state.lastResult != 0) &&
                (state.lastResult != 2) &&
                (state.failureCount in 1..settings.errorMaxRetries) &&
                (state.lastSyncMode == SyncMode.NORMAL_SYNC && settings.shouldTryAgainOnError() ||
                    state.lastSyncMode == SyncMode.MANUAL_SYNC && settings.shouldRetryAlways())
    }

    /**
     * Checks if any WiFi SSID allowlist or denylist is configured.
     * Always false before Android 8.1.
     */
    fun hasSsidFilters(): Boolean {
        // SSID filters are only considered on API 27 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val settings = SyncSettings.getInstance()
            if (isAutosyncEnabled() &&
                (settings.getWifiAllowlist().isNotEmpty() || settings.getWifiDenylist().isNotEmpty())
            ) {
                return true
            }
            // Account allowlists count even when autosync is disabled.
            for (acc in RemoteAccount.getAccounts()) {
                if (acc.getWifiAllowlist().isNotEmpty()) {
                    return true
                }
            }
            if (isAutosyncEnabled()) {
                for (fp in FolderPair.getConnectedPairs()) {
                    if (fp.isEnabled && fp.getAutosyncEnabled() && fp.getAutosyncWifiAllowlist().isNotEmpty()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Check the battery condition of a folder pair:
     * 1. Device is charging, or
     * 2. the folder pair does not require charging and the battery level
     *    is at least the folder pair's minimum battery level
     */
    private fun isWithinAttemptLimit(folderPair: FolderPair): Boolean {
        // When battery level monitoring is not possible, assume this check passed.
        // A level of 0 while not charging is taken as an unreadable battery level, so the check
        // passes. A true reading of 0 also passes.
        if (!PowerSourceMonitor.isCharging() && PowerSourceMonitor.getLevel() == 0) {
            return true
        }

        // If charging, always allow.
        if (PowerSourceMonitor.isCharging()) {
            return true
        }

        if (folderPair.getAutosyncChargingOnly()) {
            return false
        }

        // The minimum is inclusive. Example: at level 50 a minimum of 50 passes, and at 49 it
        // fails.
        return PowerSourceMonitor.getLevel() >= folderPair.getAutosyncMinBat()
    }

    /**
     * Get a message if the battery condition blocks every enabled autosync folder pair.
     * Returns null if the device is charging or the battery is good enough for at least one.
     */
    private fun getSyncBlockedMessage(): String? {
        if (PowerSourceMonitor.isCharging()) return null

        val level = PowerSourceMonitor.getLevel()
        if (level == 0) return null

        // 101 means every enabled autosync folder pair requires charging
        var minBattery = 101
        // Finds the lowest minimum battery among enabled autosync pairs that do not require
        // charging. 101 is above any level from 0 to 100.
        for (fp in FolderPair.getConnectedPairs()) {
            if (!fp.isEnabled || !fp.getAutosyncEnabled() || fp.getAutosyncChargingOnly()) continue
            if (fp.getAutosyncMinBat() < minBattery) minBattery = fp.getAutosyncMinBat()
        }

        // With no enabled autosync pair that allows battery power, minBattery stays at the 101
        // sentinel and the charger message is always returned. Example: pairs with minimums 30 and
        // 60 at level 45 give null, because 45 >= 30.
        if (level >= minBattery && minBattery != 101) return null

        return AppContext.get().getString(
            if (minBattery == 101) StringResources.waitingForCharger else StringResources.batteryTooLow
        )
    }

    /**
     * Check if the current network conditions match the needs of the folder pair.
     *
     * @param withoutNetwork result to return when there is no active network
     */
    private fun isNetworkConditionSatisfied(withoutNetwork: Boolean, folderPair: FolderPair): Boolean {
        val context = AppContext.get()
        return try {
            // A NullPointerException from activeNetworkInfo is treated as no network.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = try {
                cm.activeNetworkInfo
            } catch (e: NullPointerException) {
                FileLogger.error("Unexpected exception", e)
                null
            }

            if (activeNetwork == null) {
                FileLogger.debug(
                    "isNetworkConditionSatisfied: getActiveNetworkInfo() => null, (nullNetworkIsOkay = {})",
                    withoutNetwork
                )
                // The caller decides the result with no active network: canSyncFolderPair passes
                // false and isFolderPairAllowedWithoutNetwork passes true.
                return withoutNetwork
            }

            // Ethernet is always acceptable; WiFi depends on metering and SSID filters
            if (activeNetwork.type == ConnectivityManager.TYPE_ETHERNET) {
                // Ethernet ignores network type, roaming and SSID settings.
                return true
            } else if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                // Metering is only read on API 26 and later, so on older versions WiFi never
                // counts as metered here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && cm.isActiveNetworkMetered
                    && !folderPair.isMeteredWifiAllowed()
                ) {
                    return false
                }
                // WiFi always returns here, so autosyncNetworkType and the roaming flags are never
                // consulted on WiFi.
                return isSsidAllowed(folderPair)
            } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE &&
                !isFastNetworkType(activeNetwork.subtype) &&
                !folderPair.isSlow2gAllowed()
            ) {
                FileLogger.debug(
                    "Active network too slow: type={}({}), subType={}({}), isRoaming={}, state={}",
                    activeNetwork.typeName, activeNetwork.type,
                    activeNetwork.subtypeName, activeNetwork.subtype,
                    activeNetwork.isRoaming, activeNetwork.state
                )
                return false
            }

            // Other networks are acceptable only with network type 1, and roaming must be allowed when roaming.
            (folderPair.getAutosyncNetworkType() == 1) &&
                (folderPair.getAutosync3gRoaming() || !activeNetwork.isRoaming)
        } catch (e: SecurityException) {
            // If network state cannot be read, the check passes instead of blocking every sync.
            FileLogger.warn("isNetworkConditionSatisfied() cannot access network state, returns true", e)
            true
        }
    }

    /**
     * With a folder pair, its own allowlist replaces the global one whenever it is non-null. The
     * global denylist applies either way.
     */
    private fun isSsidAllowed(folderPair: FolderPair?): Boolean {
        val settings = SyncSettings.getInstance()
        val monitoredSsids = folderPair?.getAutosyncWifiAllowlist()
            ?: settings.getWifiAllowlist()
        val deniedSsids = settings.getWifiDenylist()

        // With no filters the SSID is never read, so no location permission is needed.
        if (monitoredSsids.isEmpty() && deniedSsids.isEmpty()) {
            return true
        }

        val context = AppContext.get()
        var currentSsid: String? = ConnectivityReceiver.getCurrentSsid()
        // Android reports this placeholder when the SSID cannot be read, typically without
        // location permission or with location services off.
        if (TextUtils.equals(currentSsid, "<unknown ssid>")) {
            if (!SyncApp.isAppInForeground()) {
                val permissionGranted = LocationRequestDelegate.hasForegroundPermission() &&
                        LocationRequestDelegate.hasBackgroundPermission()
                val locationServiceEnabled = LocationRequestDelegate.isLocationEnabled()
                FileLogger.warn("SyncConditions.checkSSID: cannot read SSID, permissionGranted={}, locationServiceEnabled={}",
                    permissionGranted, locationServiceEnabled)
                if (!permissionGranted || !locationServiceEnabled) {
                    NotificationHelper.postNotification(214,
                        context.getString(StringResources.ssidUnreadableTitle),
                        context.getString(StringResources.ssidUnreadableText),
                        MainActivity::class.java)
                }
            }
            // An unreadable SSID blocks sync whenever any filter is set, even with only a
            // denylist.
            return false
        }

        // Comparison after trimming is exact and case-sensitive.
        currentSsid = currentSsid?.trim()
        // An SSID may also be reported wrapped in this string on both sides
        val quote = fkXvzLk.OOIbCeb

        // if allowlist is not empty, report error if current SSID is not in list
        if (!monitoredSsids.isEmpty()) {
            var allowed = false
            for (ssidInList in monitoredSsids) {
                // Matches both the plain SSID and its wrapped form.
                if (currentSsid == ssidInList || currentSsid == quote + ssidInList + quote) {
                    allowed = true
                    break
                }
            }
            if (!allowed) {
                FileLogger.verbose("SyncConditions.checkSSID: ssid = '{}', allowlist = {}",
                    currentSsid, monitoredSsids)
                return false
            }
            // A non-empty allowlist takes precedence over the denylist
            return true
        }

        // Allowlist empty: check denylist
        FileLogger.verbose("SyncConditions.checkSSID: ssid = '{}', denylist = {}",
            currentSsid, deniedSsids)
        // The denylist is only reached when the allowlist is empty.
        for (ssidInList in deniedSsids) {
            if (currentSsid == ssidInList || currentSsid == quote + ssidInList + quote) {
                FileLogger.verbose("SyncConditions.checkSSID: SSID matched denylist entry = {}",
                    ssidInList)
                return false
            }
        }
        return true
    }

    /**
     * Get a message describing why network/folder pair conditions block sync.
     */
    private fun getNetworkBlockReason(): String? {
        val context = AppContext.get()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Here any Exception is treated as no network.
        val activeNetwork: NetworkInfo? = try { cm.activeNetworkInfo } catch (e: Exception) {
            FileLogger.error("Unexpected exception", e)
            null
        }

        if (activeNetwork == null) {
            return context.getString(StringResources.noNetwork)
        }

        // Allow Ethernet
        if (activeNetwork.type == ConnectivityManager.TYPE_ETHERNET) {
            return null
        }

        // Unmetered WiFi only depends on the SSID filters
        if (activeNetwork.type == ConnectivityManager.TYPE_WIFI &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !cm.isActiveNetworkMetered)) {
            return if (!isSsidAllowed(null)) context.getString(StringResources.wifiNotAllowed) else null
        }

        // Aggregate flags across all enabled+autosync folder pairs
        // denyMeteredWifi: if ANY folder pair allows metered WiFi, allow it
        // denyMobile: if ANY folder pair uses network type 1, allow non-WiFi networks
        // denyRoaming: if ANY folder pair with network type 1 allows roaming, allow roaming
        // denyNon4gCellular: if ANY folder pair with network type 1 allows slow networks, allow them
        var denyMeteredWifi = true
        var denyMobile = true
        var denyRoaming = true
        var denyNon4gCellular = true
        for (fp in FolderPair.getConnectedPairs()) {
            if (!fp.isEnabled || !fp.getAutosyncEnabled()) continue
            if (fp.getAutosyncNetworkType() == 1) {
                if (fp.getAutosync3gRoaming()) denyRoaming = false
                if (fp.isSlow2gAllowed()) denyNon4gCellular = false
                denyMobile = false
            }
            if (fp.isMeteredWifiAllowed()) denyMeteredWifi = false
        }

        if (denyMeteredWifi && activeNetwork.type == ConnectivityManager.TYPE_WIFI &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && cm.isActiveNetworkMetered) {
            return context.getString(StringResources.meteredWifiNotAllowed)
        }
        if (denyMobile && activeNetwork.type != ConnectivityManager.TYPE_WIFI) {
            return context.getString(StringResources.mobileNetworkNotAllowed)
        }
        if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE && activeNetwork.isRoaming && denyRoaming) {
            return context.getString(StringResources.roamingNotAllowed)
        }
        // The checks run in a fixed order, and only the first blocking reason is reported.
        if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE && !isFastNetworkType(activeNetwork.subtype) && denyNon4gCellular) {
            return context.getString(StringResources.slowNetworkNotAllowed)
        }

        return null
    }

    // 2G subtypes (GPRS, EDGE, CDMA, 1xRTT, iDEN, GSM) are considered slow
    private fun isFastNetworkType(subtype: Int): Boolean {
        // Every other subtype, including unknown (0), counts as fast.
        return subtype != 1 && subtype != 2 && subtype != 4 && subtype != 7 && subtype != 11 && subtype != 16
    }
}
