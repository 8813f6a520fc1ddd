/*
 * Tracks, per account type, whether access is purchased, comes from a legacy app upgrade, or runs
 * on a time-limited trial. All state lives in prefs under keys such as "Dropbox.Trial" and
 * "Dropbox.License", so prefs must be assigned before any method runs. Each public method folds
 * "SFTP" into "FTP" first, so both share one record. Trial length comes from LicenseChecker, and
 * per-type on/off switches come from the cached AppConfig.
 */
package com.cylenex.autosync.iab

import android.content.SharedPreferences
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.UpgradeStatusProvider
import app.core.LicenseChecker
import app.core.ObjectRegistry
import java.util.concurrent.TimeUnit

/**
 * Per-account-type license, trial and legacy upgrade state, kept in shared preferences.
 * "SFTP" shares its state with "FTP".
 */
object LicenseManager {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    private val DAY_MILLIS = TimeUnit.DAYS.toMillis(1)

    init {
        ObjectRegistry.register(this)
    }

    /**
     * The grace period is one day longer than the configured trial: 7 trial days give 8 days,
     * which is 691200000 ms.
     */
    private fun getGracePeriodMillis(): Long {
        return (LicenseChecker.INSTANCE.freeTrialDays.toLong() + 1) * DAY_MILLIS
    }

    /**
     * True only while a trial is running: the type is not bought, has no legacy upgrade, has a
     * stored start time and has not expired.
     */
    fun isAccessAllowed(accountType: String): Boolean {
        val at = if (accountType == "SFTP") "FTP" else accountType
        return !hasPurchase(at) && !hasUltimateUpgrade(at) &&
                getTrialStartMillis(at) > 0 && !isTrialExpired(at)
    }

    fun getRemainingTrialDays(accountType: String): Int {
        val at = if (accountType == "SFTP") "FTP" else accountType
        // -1 means the account type is not in a running trial.
        if (!isAccessAllowed(at)) return -1

        // With no cached config, the full configured trial length is reported.
        val conf = AppConfig.loader.cachedConfig ?: return LicenseChecker.INSTANCE.freeTrialDays
        val begin = getTrialStartMillis(at)
        if (begin <= 0) return -1
        // Integer division truncates to whole days. For example, a start 2.5 days ago with an
        // 8-day window leaves 5.5 days, which is reported as 5.
        val remaining = ((begin + getGracePeriodMillis()) - System.currentTimeMillis()) / DAY_MILLIS
        // A negative count only gets this far when isTrialExpired ignored the clock because the
        // type's config switch is off. Those types report 1 day instead.
        return when {
            remaining >= 0 -> remaining.toInt()
            !conf.isTrialActive && at == "Automation" ||
                    !conf.isDriveRequired && at == "GoogleDrive" ||
                    !conf.isDriveOptional && at == "Dropbox" ||
                    !conf.isOrderRequired && at == "OneDrive" ||
                    !conf.isBubbleEnabled && at == "Box" ||
                    !conf.isMgaEnabled && at == "MEGA" ||
                    !conf.isPclEnabled && at == "pCloud" ||
                    !conf.isYadEnabled && at == "YandexDisk" ||
                    !conf.isUnclEnabled && at == "Nextcloud" ||
                    !conf.isDavEnabled && at == "WebDAV" ||
                    !conf.isSmbEnabled && at == "SMB" ||
                    !conf.isFtpEnabled && at == "FTP" -> 1
            else -> remaining.toInt()
        }
    }

    fun isTrialExpired(accountType: String): Boolean {
        val at = if (accountType == "SFTP") "FTP" else accountType
        // Purchased or upgraded types never count as expired.
        if (hasPurchase(at) || hasUltimateUpgrade(at)) return false
        val conf = AppConfig.loader.cachedConfig
        // If the config is missing or the type's switch is off, the trial never expires for that
        // type. Only types whose switch is on are measured against the clock.
        return if ((conf == null || !conf.isTrialActive) && at == "Automation" ||
                   (conf == null || !conf.isDriveRequired) && at == "GoogleDrive" ||
                   (conf == null || !conf.isDriveOptional) && at == "Dropbox" ||
                   (conf == null || !conf.isOrderRequired) && at == "OneDrive" ||
                   (conf == null || !conf.isBubbleEnabled) && at == "Box" ||
                   (conf == null || !conf.isMgaEnabled) && at == "MEGA" ||
                   (conf == null || !conf.isPclEnabled) && at == "pCloud" ||
                   (conf == null || !conf.isYadEnabled) && at == "YandexDisk" ||
                   (conf == null || !conf.isUnclEnabled) && at == "Nextcloud" ||
                   (conf == null || !conf.isDavEnabled) && at == "WebDAV" ||
                   (conf == null || !conf.isSmbEnabled) && at == "SMB" ||
                   (conf == null || !conf.isFtpEnabled) && at == "FTP"
        ) false
        else {
            val begin = getTrialStartMillis(at)
            // With no stored start (-1), the trial is not expired. Otherwise it expires once more
            // than the grace period has passed since the start.
            if (begin < 0) false else System.currentTimeMillis() - begin > getGracePeriodMillis()
        }
    }

    private fun getTrialStartMillis(accountType: String): Long {
        val at = if (accountType == "SFTP") "FTP" else accountType
        // The value is -1 when no trial was ever started for this type.
        var result = prefs.getLong(getTrialKey(at), -1)
        // Trial starts earlier than this timestamp are moved forward to it
        if (result > 0 && result < 1582191904000L) {
            // The moved value is written back, so later reads skip this branch.
            setTrialStart(at, 1582191904000L)
            result = 1582191904000L
        }
        return result
    }

    private fun getTrialKey(accountType: String): String = "$accountType.Trial"
    private fun getLicenseKey(accountType: String): String = "$accountType.License"
    private fun getLegacyUltimateKey(appId: String): String = "$appId.LegacyUltimate"

    fun setTrialStart(accountType: String, begin: Long) {
        val at = if (accountType == "SFTP") "FTP" else accountType
        prefs.edit().putLong(getTrialKey(at), begin).apply()
    }

    fun hasPurchase(accountType: String): Boolean {
        val at = if (accountType == "SFTP") "FTP" else accountType
        return prefs.getBoolean(getLicenseKey(at), false)
    }

    /**
     * Unknown SKUs change nothing. A false flag removes the key rather than storing false, and
     * hasPurchase reads an absent key as false.
     */
    fun setPurchased(sku: String, purchased: Boolean) {
        val accountType = when (sku) {
            "sync.googledrive" -> "GoogleDrive"
            "sync.dropbox"     -> "Dropbox"
            "sync.onedrive"    -> "OneDrive"
            "sync.box"         -> "Box"
            "sync.mega"        -> "MEGA"
            "sync.pcloud"      -> "pCloud"
            "sync.yandexdisk"  -> "YandexDisk"
            "sync.nextcloud"   -> "Nextcloud"
            "sync.webdav"      -> "WebDAV"
            "sync.smb"         -> "SMB"
            "sync.ftp"         -> "FTP"
            "automation"       -> "Automation"
            else               -> null
        }
        accountType?.let {
            if (purchased) prefs.edit().putBoolean(getLicenseKey(it), true).apply()
            else prefs.edit().remove(getLicenseKey(it)).apply()
        }
    }

    /**
     * Whether the matching legacy single-cloud app reports an "ultimate" upgrade.
     * Always false when the account type is already purchased. A positive answer
     * is remembered for one day before the app is asked again.
     */
    fun hasUltimateUpgrade(accountType: String): Boolean {
        if (hasPurchase(accountType)) return false
        val packageName = mapOf(
            "GoogleDrive" to "com.cylenex.drivesync",
            "OneDrive"    to "com.cylenex.onesyncv2",
            "Dropbox"     to "com.cylenex.dropsync",
            "Box"         to "com.cylenex.boxsync",
            "MEGA"        to "com.cylenex.megasync",
        )[accountType] ?: return false

        val key = getLegacyUltimateKey(accountType)
        val last = prefs.getLong(key, -1)
        val now = System.currentTimeMillis()
        // A stored -1 or a stamp older than one day falls through to a fresh query. Any answer
        // other than "ultimate" clears the stamp, so the next call queries again.
        if (now - last < DAY_MILLIS) return true
        if (UpgradeStatusProvider.lookup.fetchUpgradeStatus(packageName) == "ultimate") {
            prefs.edit().putLong(key, now).apply()
            return true
        }
        prefs.edit().remove(key).apply()
        return false
    }

}
