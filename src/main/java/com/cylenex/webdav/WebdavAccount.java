/*
 * Stores a WebDAV login (server URL, user, password kept as authToken, quota) in fields tagged
 * with FieldKey names, and exposes them through the RemoteAccount API. A WebdavConnection is built
 * lazily from these fields and cached; createConnector starts the interactive login, and
 * finishLogin refreshes the fields through the connection and saves them. WebdavAccountType is the
 * factory that creates blank accounts of this type.
 */
package com.cylenex.webdav;

import android.app.Activity;
import android.net.Uri;

import com.cylenex.autosync.sync.remote.CloudAccountFactory;
import com.cylenex.autosync.sync.remote.CloudConnector;
import com.cylenex.autosync.sync.remote.RemoteAccount;

import tt.FieldKey;

public class WebdavAccount extends RemoteAccount {
    @FieldKey("accountType")
    private String accountType = "WebDAV";

    @FieldKey("accountId")
    private String accountId;

    @FieldKey("serverUrl")
    private String serverUrl;

    @FieldKey("username")
    private String username;

    @FieldKey("authToken")
    private String authToken;

    @FieldKey("totalQuota")
    private long totalQuota;

    @FieldKey("usedQuota")
    private long usedQuota;

    /**
     * Marked transient and created on first use by getConnection.
     */
    private transient WebdavConnection connection;

    String getAuthToken() {
        return authToken;
    }

    @Override
    public synchronized WebdavConnection getConnection() {
        // Synchronized so concurrent callers share one connection; it is built from the fields as
        // they are at that moment, and values set afterwards through the setters are not pushed
        // into it.
        if (connection == null) {
            connection = new WebdavConnection(this);
        }
        return connection;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

    void setUsedQuota(long usedQuota) {
        this.usedQuota = usedQuota;
    }

    void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getDisplayName() {
        // Uses the URL authority, so a port stays in: user "u" on a server with host h and port
        // 8443 shows as "u@h:8443".
        String host = Uri.parse(serverUrl).getAuthority();
        return getUsername() + "@" + host;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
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

    @Override
    public boolean isLoggedIn() {
        // Logged in means only that a token is present; the server is not contacted.
        return authToken != null;
    }

    @Override
    public void logout() {
        // Only the token is cleared; URL, user and any cached connection stay.
        authToken = null;
    }

    @Override
    public CloudConnector createConnector(Activity activity) {
        return new WebdavLoginAction(activity, this);
    }

    @Override
    public void finishLogin() {
        // The connection copies its URL, credentials, id and quota into this account first, so
        // save stores the refreshed values.
        getConnection().updateAccountInfo();
        save();
    }

    @Override
    public String getAccountType() {
        return "WebDAV";
    }

    @Override
    public String getAccountTypeName() {
        return "WebDAV";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_webdav_24;
    }

    @Override
    public String getEmail() {
        return null;
    }

    public static class WebdavAccountType extends CloudAccountFactory {
        @Override
        public RemoteAccount createAccount() {
            return new WebdavAccount();
        }

        @Override
        public String getAccountType() {
            return "WebDAV";
        }

        @Override
        public String getAccountTypeName() {
            return "WebDAV";
        }

        @Override
        public int getIconResId() {
            return R.drawable.ic_webdav_24;
        }
    }
}
