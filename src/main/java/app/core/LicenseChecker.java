/*
 * Singleton BillingManager subclass that supplies the in-app and subscription product ids and
 * turns a purchase list into per-product purchased flags in LicenseManager. onPurchasesProcessed
 * starts twelve base products as not purchased and strips any trailing ".pro" or ".ultimate" tier
 * from each SKU. A matching base product is then marked purchased, while the bundle or an
 * all-access subscription marks every product purchased. Every flag is then written, so a product
 * missing from the list is reset to false. updateEntries prunes the stored purchases first and
 * then reruns that computation. The remaining methods are thin wrappers over LicenseManager
 * queries for an account type.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.app.PurchaseLicenseActivity;
import com.cylenex.autosync.iab.LicenseManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

public final class LicenseChecker extends BillingManager {

    /**
     * The shared instance; getInstance returns this same object.
     */
    public static final LicenseChecker INSTANCE = new LicenseChecker();
    /**
     * Includes the tier ids and "sync.bundle7"; onPurchasesProcessed folds the tiers into their
     * base ids and treats the bundle as granting everything.
     */
    public static final List<String> knownProductIds =
            kotlin.collections.CollectionsKt.listOf(new String[]{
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
            });

    @Override
    protected String getPublicKey() {
        return "BASE64_LICENSE_PUBLIC_KEY_PLACEHOLDER";
    }

    @Override
    protected List<String> getInappProductIds() {
        return knownProductIds;
    }

    @Override
    protected List<String> getSubsProductIds() {
        // "subs.allaccess.2" matches the "subs.allaccess." prefix test, so owning it marks every
        // product purchased.
        return kotlin.collections.CollectionsKt.listOf("subs.allaccess.2");
    }

    @Override
    public void onPurchasesProcessed(List purchasesList) {
        Intrinsics.checkNotNullParameter(purchasesList, "purchasesList");
        // The keys are base ids only; tier ids and "sync.bundle7" are never keys. Every key is
        // written to LicenseManager at the end, so a product with no matching purchase ends up
        // false.
        Map<String, Boolean> purchaseMap = kotlin.collections.MapsKt.hashMapOf(new Pair[]{
                TuplesKt.to("sync.googledrive", false),
                TuplesKt.to("sync.onedrive", false),
                TuplesKt.to("sync.dropbox", false),
                TuplesKt.to("sync.box", false),
                TuplesKt.to("sync.mega", false),
                TuplesKt.to("sync.pcloud", false),
                TuplesKt.to("sync.yandexdisk", false),
                TuplesKt.to("sync.nextcloud", false),
                TuplesKt.to("sync.webdav", false),
                TuplesKt.to("sync.smb", false),
                TuplesKt.to("sync.ftp", false),
                TuplesKt.to("automation", false)
        });
        StringBuilder logMessage = new StringBuilder();
        // 3,600,000 ms is one hour; purchases last reported earlier than this get their last-seen
        // time added to the log.
        long oneHourAgo = System.currentTimeMillis() - 3_600_000L;

        // Unchecked cast: an element that is not a Purchase2 throws ClassCastException when it is
        // read.
        for (Purchase2 purchase : (List<Purchase2>) purchasesList) {
            String sku = purchase.getProductId();
            if (sku == null) {
                continue;
            }

            // Each regex removes only a trailing suffix: "sync.dropbox.pro" becomes "sync.dropbox"
            // and "sync.box.ultimate" becomes "sync.box". The pro suffix is stripped before the
            // ultimate one.
            String productId = new Regex("\\.pro$").replace(sku, "");
            productId = new Regex("\\.ultimate$").replace(productId, "");

            // Ids that are neither keys nor bundle or all-access, such as "automation.pro" after
            // stripping, change no flag but are still logged.
            if (purchaseMap.containsKey(productId)) {
                purchaseMap.put(productId, true);
            } else if (Intrinsics.areEqual(productId, "sync.bundle7") || kotlin.text.StringsKt.startsWith(productId, "subs.allaccess.", false)) {
                // put only replaces values of existing keys, which is not a structural change to
                // the HashMap, so iterating keySet here does not throw
                // ConcurrentModificationException.
                for (String key : purchaseMap.keySet()) {
                    purchaseMap.put(key, true);
                }
            }

            logMessage.append(sku);
            if (purchase.getLastSeenTime() < oneHourAgo) {
                // Locale.US fixes the digits, and Z appends a numeric offset. Each entry logs as
                // "sku(last seen: <time>) " followed by a space.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
                logMessage.append("(last seen: ");
                logMessage.append(formatter.format(new Date(purchase.getLastSeenTime())));
                logMessage.append(")");
            }
            logMessage.append(" ");
        }

        FileLogger.debug("Known purchases: {}", logMessage);

        // Flags are written only after every purchase is folded in, so each product gets one final
        // value.
        for (Map.Entry<String, Boolean> entry : purchaseMap.entrySet()) {
            LicenseManager.INSTANCE.setPurchased(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The value is LicenseManager's remaining trial days for the account type.
     */
    public int getLicenseStatus(String accountType) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        return LicenseManager.INSTANCE.getRemainingTrialDays(accountType);
    }

    public boolean hasActiveLicense(String accountType) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        return LicenseManager.INSTANCE.isAccessAllowed(accountType);
    }

    public boolean isTrialActive(String accountType) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        // The result is LicenseManager.isTrialExpired, unchanged.
        return LicenseManager.INSTANCE.isTrialExpired(accountType);
    }

    /**
     * Reads Purchase2's purchases directly, not LicenseManager's flags. Returns true at the first
     * id starting with "subs.allaccess." and false for an empty list.
     */
    public boolean hasAllAccessPurchase() {
        List<Purchase2> purchases = (List<Purchase2>) Purchase2.Companion.getPurchases();
        for (Purchase2 purchase : purchases) {
            if (purchase.getProductId() != null && kotlin.text.StringsKt.startsWith(purchase.getProductId(), "subs.allaccess.", false)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLicenseValid(String accountType) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        // The result is LicenseManager.hasPurchase, unchanged.
        return LicenseManager.INSTANCE.hasPurchase(accountType);
    }

    public boolean isAccountRestricted(String accountType) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        LicenseManager licenseManager = LicenseManager.INSTANCE;
        // True if the account is purchased, legacy ultimate or not expired. Evaluation stops at
        // the first true.
        return licenseManager.hasPurchase(accountType)
                || licenseManager.hasUltimateUpgrade(accountType)
                || !licenseManager.isTrialExpired(accountType);
    }

    /**
     * Starts PurchaseLicenseActivity from the given activity with no extras or flags.
     */
    public void openPurchaseScreen(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = new Intent(activity, PurchaseLicenseActivity.class);
        activity.startActivity(intent);
    }

    public void setLicenseExpiry(String accountType, long timestamp) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        // Stores the timestamp as the trial start.
        LicenseManager.INSTANCE.setTrialStart(accountType, timestamp);
    }

    /**
     * Keeps only the purchases whose entries the config server confirmed, and rewrites the flags.
     */
    public void updateEntries(List<PackageEntry> entries) {
        // The order matters: pruning must come first so the flags are recomputed from the retained
        // purchases only. Products whose purchases were dropped are then written as false.
        Purchase2.store.retain(entries);
        onPurchasesProcessed(Purchase2.store.getPurchases());
    }

    /**
     * Days a stored purchase counts after billing last reported it.
     */
    public void setCacheDays(int days) {
        Purchase2.store.setCacheDays(days);
    }

    /**
     * An instance accessor that returns the static singleton, not this.
     */
    public final LicenseChecker getInstance() {
        return INSTANCE;
    }
}
