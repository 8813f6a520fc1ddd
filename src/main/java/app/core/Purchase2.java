/*
 * Keeps purchases as a JSON list under the key "list" in private preferences, with one entry per
 * product id. Every Store method loads the whole list and changes it. All except getPurchases then
 * write it back. Each method is synchronized on the Store, so calls through the one static store
 * cannot interleave their load and save. Companion.getPurchases simply forwards to that store.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.cylenex.autosync.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A purchase that passed BillingManager's checks, one per product id, with the time billing last
 * reported it. The store keeps them in the "purchases" preferences; one not seen for cacheDays
 * days no longer counts.
 */
public final class Purchase2 {

    public static final Store store = new Store();
    public static final Companion Companion = new Companion();

    private final String productId;
    private final String packageName;
    private final String purchaseToken;
    /**
     * Milliseconds from System.currentTimeMillis at the moment add last stored this product.
     */
    private final long lastSeenTime;

    public Purchase2(String productId, String packageName, String purchaseToken, long lastSeenTime) {
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.lastSeenTime = lastSeenTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public static final class Companion {
        public List<Purchase2> getPurchases() {
            return store.getPurchases();
        }
    }

    public static final class Store {
        /**
         * Age limit used by getPurchases. setCacheDays changes it only in memory, so a new process
         * starts again at 14.
         */
        private int cacheDays = 14;

        private SharedPreferences getPrefs() {
            return AppContext.get().getSharedPreferences("purchases", Context.MODE_PRIVATE);
        }

        private List<Purchase2> load() {
            // A missing key reads as "[]" and gives an empty list. A stored JSON null makes Gson
            // return null, which the next line replaces with an empty list, so callers get a list
            // they can change.
            List<Purchase2> purchases = new Gson().fromJson(getPrefs().getString("list", "[]"),
                    new TypeToken<List<Purchase2>>() {}.getType());
            return purchases != null ? purchases : new ArrayList<>();
        }

        private void save(List<Purchase2> purchases) {
            getPrefs().edit().putString("list", new Gson().toJson(purchases)).apply();
        }

        /**
         * Stores each product of the purchase as seen now, in place of an earlier entry for it.
         */
        public synchronized void add(Purchase purchase) {
            List<Purchase2> purchases = load();
            // A purchase that names several products gives one entry per product, all sharing its
            // token. Removing before adding keeps one entry per product id: adding product "a"
            // again replaces its old entry and refreshes its time.
            for (String productId : purchase.getProducts()) {
                purchases.removeIf(p -> productId.equals(p.productId));
                purchases.add(new Purchase2(productId, purchase.getPackageName(), purchase.getPurchaseToken(), System.currentTimeMillis()));
            }
            save(purchases);
        }

        /**
         * The purchases seen within the last cacheDays days.
         */
        public synchronized List<Purchase2> getPurchases() {
            // With the default of 14 days, a call on day 30 keeps entries last seen on day 16 or
            // later. The filtered list is not saved, so older entries stay in the preferences and
            // come back if cacheDays is raised.
            long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(cacheDays);
            List<Purchase2> purchases = load();
            purchases.removeIf(p -> p.lastSeenTime < oldest);
            return purchases;
        }

        /**
         * Drops every purchase whose token is in none of the entries.
         */
        public synchronized void retain(List<PackageEntry> entries) {
            // Entries whose token matches any given entry survive. An empty entries list removes
            // every stored purchase.
            List<String> purchaseTokens = new ArrayList<>();
            for (PackageEntry entry : entries) {
                purchaseTokens.add(entry.getPurchaseToken());
            }
            List<Purchase2> purchases = load();
            purchases.removeIf(p -> !purchaseTokens.contains(p.purchaseToken));
            save(purchases);
        }

        public synchronized void setCacheDays(int days) {
            cacheDays = days;
        }
    }
}
