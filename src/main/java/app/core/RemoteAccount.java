/*
 * Abstract base for a remote storage account. Gson persists the annotated settings, subclasses
 * supply identity, quota, credentials and login, and the static helpers query the account list
 * held by AccountFactory. Setters store empty input as "" or null, and getters turn null back into
 * usable defaults. save and remove pass the account to AccountFactory, and save refuses an account
 * whose id is null.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.text.TextUtils;

import com.cylenex.autosync.sync.remote.RemoteException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public abstract class RemoteAccount {

    @SerializedName("accountName") @Expose
    public String accountName = "";

    @SerializedName("smartChangeDetection") @Expose
    public Boolean smartChangeDetection;

    /**
     * Gson also reads this value from the key wifiWhitelist, but it always writes it under
     * wifiAllowlist.
     */
    @SerializedName(value = "wifiAllowlist", alternate = "wifiWhitelist") @Expose
    private String[] wifiAllowlist;

    @SerializedName("wolMacAddress") @Expose
    public String wolMacAddress;

    @SerializedName("wolBroadcastAddress") @Expose
    public String wolBroadcastAddress;

    /**
     * Defaults to 60; the setter names its parameter in seconds.
     */
    @SerializedName("wolWaitAfterPacketSent") @Expose
    public int wolWaitAfterPacketSent = 60;

    public boolean enabled;
    public String baseUrl;

    /**
     * This is a constant true, so the base isAvailable reports the account as available unless a
     * subclass overrides it.
     */
    public final boolean showInList = true;

    /**
     * Built with the marker constructor and a null argument, which just delegates to the
     * no-argument constructor.
     */
    public static final Companion companion = new Companion(null);

    public abstract String getAccountId();

    public abstract String getAccountType();

    public abstract long getTotalQuota();

    public abstract long getUsedQuota();

    public abstract String getTypeName();

    public abstract int getProviderId();

    public abstract RemoteFileClient createSettings();

    public abstract boolean hasCredentials();

    public abstract void fetchAccountInfo() throws RemoteException;

    public abstract void clearAuthToken();

    public abstract AuthFlow createLoginFlow(BaseActivity hostActivity);

    public abstract String getDisplayLabel();

    public abstract String getUsername();

    public boolean supportsParallelDownloads() {
        return true;
    }

    public boolean isRemoteDeletable() {
        return false;
    }

    public boolean supportsParallelUploads() {
        return true;
    }

    public boolean supportsSmartChangeDetection() {
        return false;
    }

    /**
     * Falls back to the type name when no custom name is set: an account named "" shows
     * getTypeName().
     */
    public final String getDisplayAccountName() {
        if (TextUtils.isEmpty(accountName)) {
            return getTypeName();
        }
        return accountName;
    }

    public String getShortName() {
        return getDisplayName();
    }

    public final void setAccountName(String accountName) {
        Intrinsics.checkNotNullParameter(accountName, "accountName");

        // Empty input is stored as "", and the not-null check above rejects null with an
        // exception.
        this.accountName = TextUtils.isEmpty(accountName) ? "" : accountName;
    }

    public final void setSmartChangeDetection(boolean smartChangeDetection) {
        // An account that doesn't support the feature stores null, which default Gson settings
        // leave out of the output.
        this.smartChangeDetection = supportsSmartChangeDetection() ? smartChangeDetection : null;
    }

    public final void setWifiAllowlist(String[] ssids) {
        Intrinsics.checkNotNullParameter(ssids, "ssids");

        // An empty array is stored as null, and getWifiAllowlist turns null back into an empty
        // array, so callers never receive null.
        this.wifiAllowlist = ssids.length == 0 ? null : ssids;
    }

    public final void setWolMacAddress(String wolMacAddress) {
        this.wolMacAddress = wolMacAddress;
    }

    public final void setWolBroadcastAddress(String wolBroadcastAddress) {
        this.wolBroadcastAddress = wolBroadcastAddress;
    }

    public final void setWolWaitAfterPacketSent(int waitForSeconds) {
        this.wolWaitAfterPacketSent = waitForSeconds;
    }

    /**
     * Uses the subclass's label when it has one, otherwise the username.
     */
    public String getDisplayName() {
        if (getDisplayLabel() == null) {
            return getUsername();
        }
        return getDisplayLabel();
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAccountValid() {
        return true;
    }

    public boolean isAvailable() {
        return showInList;
    }

    public final String[] getWifiAllowlist() {
        String[] strArr = this.wifiAllowlist;
        if (strArr != null) {
            return strArr;
        }
        return new String[0];
    }

    public final String getWolMacAddress() {
        return wolMacAddress;
    }

    public final String getWolBroadcastAddress() {
        return wolBroadcastAddress;
    }

    public final int getWolWaitAfterPacketSent() {
        return wolWaitAfterPacketSent;
    }

    public final boolean isSmartChangeDetectionEnabled() {
        if (supportsSmartChangeDetection()) {
            Boolean bool = this.smartChangeDetection;
            // A stored setting wins; with none stored, the result follows isAccountValid, which is
            // true in this base class.
            if (bool != null ? bool.booleanValue() : isAccountValid()) {
                return true;
            }
        }
        return false;
    }

    public final void remove() {
        AccountFactory.Companion.removeAccount(this);
    }

    public final void save() {
        if (getAccountId() == null) {
            // The Throwable is passed only so the log records the calling stack; nothing is saved.
            FileLogger.error("Can't save RemoteAccount with null accountId: {}", this, new Throwable());
        } else {
            AccountFactory.Companion.updateAccount(this);
        }
    }

    public static List<RemoteAccount> getAccounts() {
        return companion.getAll();
    }

    public static RemoteAccount findById(String accountId) {
        return companion.findById(accountId);
    }

    public static RemoteAccount first() {
        return companion.first();
    }

    public static int count() {
        return companion.count();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker vn) {
            this();
        }

        /**
         * Scans the factory's accounts in order and returns the first whose id matches, or null if
         * none does. TextUtils.equals lets a null id match a null argument.
         */
        public final RemoteAccount findById(String accountId) {
            Object next;
            Iterator<?> it = AccountFactory.Companion.getAccounts().iterator();
            do {
                if (!it.hasNext()) {
                    return null;
                }
                next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            } while (!TextUtils.equals(((RemoteAccount) next).getAccountId(), accountId));
            return (RemoteAccount) next;
        }

        public final RemoteAccount first() {
            List<RemoteAccount> accounts = AccountFactory.Companion.getAccounts();
            return accounts.isEmpty() ? null : accounts.get(0);
        }

        public final int count() {
            return AccountFactory.Companion.getAccounts().size();
        }

        public final List<RemoteAccount> getAll() {
            // Callers get a read-only view, so any change must go through AccountFactory.
            List<RemoteAccount> unmodifiableList = Collections.unmodifiableList(AccountFactory.Companion.getAccounts());
            Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(...)");
            return unmodifiableList;
        }
    }
}
