/*
 * Holds the server URL, token, user and quota details for a Nextcloud or ownCloud login; both
 * share this one class and are told apart by the ownCloud flag. Each of the two factories creates
 * a blank account, and the ownCloud one also sets the flag. The flag only changes getTypeName and
 * getIconRes, while getAccountType returns Nextcloud for both. The package-private setters let the
 * login handler fill in server, user and token. isLoggedIn depends only on the token, and
 * refreshAccount delegates to the lazily created connection before calling saveAccount.
 */
package com.cylenex.nextcloud;

import android.app.Activity;
import android.net.Uri;

import com.cylenex.autosync.sync.remote.RemoteAccount;
import com.cylenex.autosync.sync.remote.RemoteAccountFactory;
import com.cylenex.autosync.sync.remote.RemoteAuthenticator;

import app.core.og;

public class NextcloudAccount extends RemoteAccount {

    public static class NextcloudAccountFactory extends RemoteAccountFactory {
        @Override
        public RemoteAccount createAccount() {
            return new NextcloudAccount();
        }

        @Override
        public String getAccountType() {
            return "Nextcloud";
        }

        @Override
        public String getDisplayName() {
            return "Nextcloud";
        }

        @Override
        public int getIconRes() {
            return R.drawable.logo_nextcloud;
        }
    }

    /**
     * Builds the same account class as the Nextcloud factory; only the flag set here differs.
     */
    public static class OwnCloudAccountFactory extends RemoteAccountFactory {
        @Override
        public RemoteAccount createAccount() {
            NextcloudAccount account = new NextcloudAccount();
            account.ownCloud = true;
            return account;
        }

        @Override
        public String getAccountType() {
            return "ownCloud";
        }

        @Override
        public String getDisplayName() {
            return "ownCloud";
        }

        @Override
        public int getIconRes() {
            return R.drawable.logo_owncloud;
        }
    }

    @og("accountType")
    private String accountType = "Nextcloud";

    @og("accountId")
    private String accountId;

    @og("authToken")
    private String authToken;

    @og("serverUrl")
    private String serverUrl;

    @og("totalQuota")
    private long totalQuota;

    @og("usedQuota")
    private long usedQuota;

    @og("userEmail")
    private String userEmail;

    @og("userName")
    private String userName;

    @og("ownCloud")
    private boolean ownCloud;

    /**
     * Transient, and built on the first getConnection call, which is synchronized so that
     * concurrent callers share one instance.
     */
    private transient NextcloudConnection connection;

    String getAuthToken() {
        return authToken;
    }

    @Override
    public synchronized NextcloudConnection getConnection() {
        if (connection == null)
            connection = new NextcloudConnection(this);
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

    void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getDisplayName() {
        String host = Uri.parse(serverUrl).getAuthority();
        return getUserName() + "@" + host;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getAccountType() {
        return "Nextcloud";
    }

    @Override
    public String getTypeName() {
        return ownCloud ? "ownCloud" : "Nextcloud";
    }

    @Override
    public int getIconRes() {
        return ownCloud ? R.drawable.logo_owncloud : R.drawable.logo_nextcloud;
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
    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isLoggedIn() {
        return authToken != null;
    }

    @Override
    public void clearSession() {
        // Only the token is dropped; server, user and quota values stay on the account.
        authToken = null;
    }

    @Override
    public RemoteAuthenticator createAuthHandler(Activity activity) {
        return new NextcloudAuthHandler(activity, this);
    }

    @Override
    public void refreshAccount() {
        // The connection refresh runs first, so the save that follows includes anything it changed
        // on this account.
        getConnection().refreshAccount();
        saveAccount();
    }

}
