/*
 * WebDAV account type with Gson-persisted server URL, user, token and quota fields. A
 * WebdavConnection is built lazily for server calls, and the nested Provider creates blank
 * instances for AccountFactory. fetchAccountInfo refreshes through that connection and then saves.
 * Availability is decided by checking whether the server's host and port can be reached.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class WebDavAccount extends RemoteAccount {

    @SerializedName("accountId") @Expose
    public String accountId;

    /**
     * Final and exposed, so every serialized WebDAV account carries "WebDAV" as its type.
     */
    @SerializedName("accountType") @Expose
    public final String accountType = "WebDAV";

    @SerializedName("username") @Expose
    public String username;

    @SerializedName("totalQuota") @Expose
    public long totalQuota;

    @SerializedName("serverUrl") @Expose
    public String serverUrl;

    @SerializedName("usedQuota") @Expose
    public long usedQuota;

    @SerializedName("authToken") @Expose
    public String authToken;

    public String label;


    public final String typeName = "WebDAV";
    public final int iconResId = R.drawable.ic_webdav;
    /**
     * Hides the inherited enabled field, and isEnabled reads this one, so the account always
     * reports itself enabled.
     */
    public final boolean enabled = true;
    /**
     * The connection is built on the first createSettings call, and each later call returns that
     * same instance.
     */
    public final Lazy lazyClient = kotlin.LazyKt.lazy(() -> new WebdavConnection(this));

    public static final Companion companion = new Companion(null);

    @Override
    public WebdavConnection createSettings() {
        return (WebdavConnection) lazyClient.getValue();
    }

    @Override
    public String getBaseUrl() {
        return serverUrl;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getDisplayLabel() {
        return label;
    }

    @Override
    public String getDisplayName() {
        // Gives user@authority, where the authority may include user info and a port; getShortName
        // returns only the host.
        String host = Uri.parse(getBaseUrl()).getAuthority();
        return getUsername() + "@" + host;
    }

    @Override
    public long getTotalQuota() {
        return totalQuota;
    }

    @Override
    public long getUsedQuota() {
        return usedQuota;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public final String getAuthToken() {
        return authToken;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getAccountType() {
        return accountType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getProviderId() {
        return iconResId;
    }

    @Override
    public String getShortName() {
        return Uri.parse(getBaseUrl()).getHost();
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

    public void setUsedQuota(long usedQuota) {
        this.usedQuota = usedQuota;
    }

    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public boolean hasCredentials() {
        // Needs both a username and a stored token, so clearAuthToken makes this false.
        return getUsername() != null && authToken != null;
    }

    @Override
    public boolean isAvailable() {
        Uri uri = Uri.parse(getBaseUrl());

        String host = uri.getHost();
        // A URL without a host is reported unavailable without any check.
        if (host == null) {
            return false;
        }

        int port;
        // Uri.getPort returns -1 when the URL has no port, so the scheme picks the default:
        // "https" in any letter case gives 443, and anything else gives 80.
        if (uri.getPort() > 0) {
            port = uri.getPort();
        } else {
            port = kotlin.text.StringsKt.equals("https", uri.getScheme(), true) ? 443 : 80;
        }

        PortChecker portChecker = PortChecker.INSTANCE;
        return portChecker.isReachable(host, port);
    }

    @Override
    public void clearAuthToken() {
        authToken = null;
    }

    @Override
    public AuthFlow createLoginFlow(BaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        return new WebdavLoginHandler(activity, this);
    }

    @Override
    public void fetchAccountInfo() {
        // save runs after the refresh, and with a null accountId it only logs an error.
        WebdavConnection client = createSettings();
        client.refreshAccount();
        save();
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker vn) {
            this();
        }
    }

    /**
     * Creates blank WebDavAccount instances for the factory; getLabelResId returns the WebDAV icon
     * resource.
     */
    public static final class Provider extends AccountFactory {
        public final String typeName = "WebDAV";
        public final String accountType = "WebDAV";
        public final int iconResId = R.drawable.ic_webdav;

        @Override
        public String getAccountType() {
            return accountType;
        }

        @Override
        public String getAccountName() {
            return typeName;
        }

        @Override
        public int getLabelResId() {
            return iconResId;
        }

        @Override
        public RemoteAccount createAccount() {
            return new WebDavAccount();
        }
    }
}
