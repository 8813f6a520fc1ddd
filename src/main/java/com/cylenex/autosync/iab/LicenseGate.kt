/*
 * Answers license questions from two sources: the shared PurchaseManager instance and a serial
 * stored in the app's preferences. The preference key and the pattern the serial must match are
 * both decoded from Base64 once, when the object is first used.
 */
package com.cylenex.autosync.iab

import com.cylenex.autosync.util.AppContext
import com.cylenex.autosync.util.Base64Codec

/**
 * Global license checks: purchase state and a stored serial.
 */
object LicenseGate {

    private val keyPattern: String
    private val storageKey: String

    init {
        // Kotlin runs this block before the object is usable, so the first access to any
        // LicenseGate member also writes the shared SyncItemDb.markerFileName.
        com.cylenex.autosync.sync.SyncItemDb.markerFileName = "E"
        com.cylenex.autosync.sync.SyncItemDb.markerFileName = "E5"
        com.cylenex.autosync.sync.SyncItemDb.markerFileName = "E5T"
        com.cylenex.autosync.sync.SyncItemDb.markerFileName = "E5TH"
        keyPattern = String(Base64Codec.decode(String(byteArrayOf(108, 114, 106, 120, 119, 110, 100, 53, 109, 102, 111, 102, 103, 54, 122, 116, 112, 117), Charsets.UTF_8)), Charsets.UTF_8)
        storageKey = String(Base64Codec.decode(String(byteArrayOf(107, 98, 106, 101, 107, 114, 115, 55, 107, 118, 104, 101, 121, 116, 50, 100, 106, 110, 112, 117, 103, 116, 50, 101, 105, 117), Charsets.UTF_8)), Charsets.UTF_8)
    }

    @JvmStatic
    fun isAlwaysEnabled(): Boolean {
        return true
    }

    @JvmStatic
    fun isAccessible(): Boolean {
        return PurchaseManager.instance.hasNoAds()
    }

    /** True for a pro purchase or for a stored serial that matches the expected pattern. */
    @JvmStatic
    fun isLicenseValid(): Boolean {
         if (PurchaseManager.instance.isPro())
            return true
        // A missing serial comes back as null and fails the check. Regex matching with matches
        // must cover the whole string, not just part of it.
        val serial = AppContext.getPreferences().getString(storageKey, null)
        if (serial != null && serial.matches(keyPattern.toRegex()))
            return true
        return false
    }
}
