/*
 * A singleton billing manager that gives BaseBillingManager its in-app and subscription product
 * lists. It turns the purchases that BaseBillingManager loads into per-account-type flags in
 * LicenseManager. The remaining methods forward to LicenseManager, so callers can work through
 * this one instance.
 */
package com.cylenex.autosync.iab

import android.app.Activity
import android.content.Intent
import com.cylenex.autosync.app.PurchaseLicenseActivity
import app.core.FileLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PurchaseManager private constructor() : BaseBillingManager() {

    override fun getInappSkus(): List<String?> = syncSkus

    override fun getSubsSkus(): List<String?> = allAccessSkus

    /**
     * Every SKU flag is rebuilt from scratch on each load. All twelve start false, so a SKU
     * missing from the list is cleared in LicenseManager.
     */
    override fun onPurchasesLoaded(purchasesList: List<FoundPurchase?>) {
        val licensed = hashMapOf<String, Boolean>(
            "sync.googledrive" to false,
            "sync.onedrive"    to false,
            "sync.dropbox"     to false,
            "sync.box"         to false,
            "sync.mega"        to false,
            "sync.pcloud"      to false,
            "sync.yandexdisk"  to false,
            "sync.nextcloud"   to false,
            "sync.webdav"      to false,
            "sync.smb"         to false,
            "sync.ftp"         to false,
            "automation"       to false,
        )

       val pretty = StringBuilder()
        val now = System.currentTimeMillis()
        for (prch in purchasesList) {
            // Tier suffixes are stripped, so "sync.dropbox.pro" and "sync.dropbox.ultimate" both
            // count as "sync.dropbox". A null entry or null product id throws at the !! operators.
            val sku = prch!!.productId!!.replace("\\.pro$".toRegex(), "")
                                        .replace("\\.ultimate$".toRegex(), "")
            when {
                licensed.containsKey(sku) -> licensed[sku] = true
                // The bundle SKU or an all-access subscription sets every flag. Unknown SKUs set
                // nothing but are still logged.
                sku == "sync.bundle7" || allAccessSkus.contains(sku) -> licensed.keys.forEach { licensed[it] = true }
            }
            pretty.append(prch.productId)
            // Purchases last seen more than one hour (3600000 ms) ago get their last-seen time
            // appended to the log line.
            if (prch.lastSeenAt < now - 3600000) {
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US)
                pretty.append("(last seen: ").append(fmt.format(Date(prch.lastSeenAt))).append(")")
            }
            pretty.append(" ")
        }
        FileLogger.debug("Known purchases: {}", pretty)

        // Each pair goes through setPurchased, which stores true and removes the key for false.
        licensed.forEach { (sku, ok) -> LicenseManager.setPurchased(sku, ok) }
    }

    fun hasAllAccess(): Boolean {
        // Reads the stored found purchases directly rather than the flags, and needs an exact
        // product id match.
        for (p in FoundPurchase.loadFoundPurchases()) {
            if (allAccessSkus.contains(p.productId)) return true
        }
        return false
    }

    /**
     * True when the type is bought, upgraded or not expired. Because isTrialExpired returns false
     * with no trial start or with the type's switch off, those cases also give true.
     */
    fun isLicenseBlocked(accountType: String): Boolean =
        LicenseManager.hasPurchase(accountType) ||
        LicenseManager.hasUltimateUpgrade(accountType) ||
        !LicenseManager.isTrialExpired(accountType)

    fun openPurchaseScreen(activity: Activity) {
         activity.startActivity(Intent(activity, PurchaseLicenseActivity::class.java))
    }

    fun getRemainingDays(accountType: String): Int = LicenseManager.getRemainingTrialDays(accountType)

    fun isAllowed(accountType: String): Boolean = LicenseManager.isAccessAllowed(accountType)

    fun isTrialExpired(accountType: String): Boolean = LicenseManager.isTrialExpired(accountType)

    fun setTrialStart(accountType: String, begin: Long) = LicenseManager.setTrialStart(accountType, begin)

    fun hasPurchase(accountType: String): Boolean = LicenseManager.hasPurchase(accountType)

    companion object {
        @JvmField
        val instance: PurchaseManager = PurchaseManager()

        @JvmStatic
        fun getInstance(): PurchaseManager = instance

        private val syncSkus: List<String?> = listOf(
            "sync.googledrive",
            "sync.googledrive.pro",
            "sync.googledrive.ultimate",
            "sync.onedrive",
            "sync.onedrive.pro",
            "sync.onedrive.ultimate",
            "sync.dropbox",
            "sync.dropbox.pro",
            "sync.dropbox.ultimate",
            "sync.box",
            "sync.box.pro",
            "sync.box.ultimate",
            "sync.mega",
            "sync.mega.pro",
            "sync.mega.ultimate",
            "sync.pcloud",
            "sync.yandexdisk",
            "sync.nextcloud",
            "sync.webdav",
            "sync.smb",
            "sync.ftp",
            "sync.bundle7",
            "automation"
        )

        private val allAccessSkus: List<String?> = listOf(
            "subs.allaccess.1"
        )
    }

    override fun getBase64PublicKey(): String =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjXpZOV40Cq7eYiI9Qzz8ErVcqzvslPvMXB+dg429PjLo26iu3Ffty65ILHUKOkbp+hyKWFgANV00pXyZT5OpsLww+RHWGdb5EyOWtAVRyxo3W9SmOH9P8/ndGKXHUfVQ/3Zte90albjzhvzcA0SKMOHVQT5GCmFUSeTyhMcfrbT7MTsV3+HWkRXRceYWq/tdtWuSlmqJRnZa/fEYnCtaKjFJxIB/q3ZYBJ3rJYFs5UWedRkjfTbGayL47BQ6ZYPgVm8uOfvyCdvDhyKASPL7aFkEesm+dFjGDc4irtAneDfxQzArrqJTZs7yN1uPf4d89kY71uHrWbthtAd6qMab2QIDAQAB"
}
