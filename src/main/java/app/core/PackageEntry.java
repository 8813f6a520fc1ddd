/*
 * The Companion keeps one confirmed-token list shared by all callers. getEntries builds fresh
 * entries from the stored purchases each time and, once update has set the list, filters them by
 * it. Both methods lock the Companion, so the list is never read while it is being replaced.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stored purchase as the config request sends it ("fp"), so the server can check it with the
 * store. The server answers with the tokens it confirmed ("vp"); after update only those entries
 * are listed.
 */
public final class PackageEntry {

    public static final Companion Companion = new Companion();

    private final String packageName;
    private final String productId;
    private final String purchaseToken;

    public PackageEntry(String packageName, String productId, String purchaseToken) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Companion {
        /**
         * Null until the first answer.
         */
        private List<String> confirmedTokens;

        public synchronized List<PackageEntry> getEntries() {
            List<PackageEntry> entries = new ArrayList<>();
            for (Purchase2 purchase : Purchase2.Companion.getPurchases()) {
                // Before any update, every purchase passes; after an update with an empty array,
                // none do. For example, purchases with tokens A and B and an update of [B] give
                // one entry, B.
                if (confirmedTokens == null || confirmedTokens.contains(purchase.getPurchaseToken())) {
                    entries.add(new PackageEntry(purchase.getPackageName(), purchase.getProductId(), purchase.getPurchaseToken()));
                }
            }
            return entries;
        }

        public synchronized void update(String[] versionPins) {
            confirmedTokens = Arrays.asList(versionPins);
        }
    }
}
