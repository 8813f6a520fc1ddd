/*
 * Holds one SMB share login and its quota, serialized with Gson through the @Expose fields; the
 * live SmbConnection stays out of that and is made on first use. createLoginFlow hands the account
 * to SmbLoginHandler. fetchAccountInfo refreshes through the connection, derives accountId from
 * username, server and path, and saves. Until fetchAccountInfo runs, getAccountId returns null.
 * The display name, base URL and id are all built from the same server and optional path.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.text.TextUtils;

import com.cylenex.smb.SmbConnection;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareAccount extends RemoteAccount {
    @SerializedName("accountType") @Expose
    private String accountType = "SMB";

    @SerializedName("accountId") @Expose
    private String accountId;

    @SerializedName("server") @Expose
    private String server;

    @SerializedName("path") @Expose
    private String path;

    @SerializedName("domain") @Expose
    private String domain;

    @SerializedName("username") @Expose
    private String username;

    @SerializedName("password") @Expose
    private String password;

    /**
     * Both quotas are set through the setters and saved with the account, so the last reported
     * values are kept across loads.
     */
    @SerializedName("totalQuota") @Expose
    private long totalQuota;

    @SerializedName("usedQuota") @Expose
    private long usedQuota;

    /**
     * Transient, so it is not written with the account, and a loaded account builds a new
     * connection on its first createSettings call.
     */
    private transient SmbConnection connection;

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    /**
     * Synchronized so concurrent callers share one SmbConnection instead of each creating its own.
     */
    @Override
    public synchronized SmbConnection createSettings() {
        if (connection == null) {
            connection = new SmbConnection(this);
        }
        return connection;
    }

    public String getServer() {
        return server;
    }

    /**
     * True only for user "guest" in any letter case with a null or empty password. For example,
     * "GUEST" with "" is anonymous, "guest" with "x" is not, and a null username never is.
     */
    public boolean isAnonymous() {
        return "guest".equalsIgnoreCase(username) && TextUtils.isEmpty(password);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

    public void setUsedQuota(long usedQuota) {
        this.usedQuota = usedQuota;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getDisplayName() {
        // The path is appended only when non-empty. For example, user "bob", server "nas" and path
        // "docs" give "bob@nas/docs", and an empty path gives "bob@nas".
        return getUsername() + "@" + (TextUtils.isEmpty(this.path) ? this.server : this.server + "/" + this.path);
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getBaseUrl() {
        return "smb://" + (TextUtils.isEmpty(this.path) ? this.server : this.server + "/" + this.path);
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
    public boolean hasCredentials() {
        // Login state depends only on the password being non-null, so an empty password still
        // counts as logged in.
        return password != null;
    }

    @Override
    public void clearAuthToken() {
        // Only the password is cleared; server, path, username, domain and accountId stay set.
        password = null;
    }

    @Override
    public AuthFlow createLoginFlow(BaseActivity activity) {
        return new SmbLoginHandler(activity, this);
    }

    @Override
    public void fetchAccountInfo() {
        // The refresh runs before save(), so whatever it updates is saved together with the new
        // id.
        createSettings().refreshAccountInfo();
        // The id format is "SMB:user@server[/path]", e.g. "SMB:bob@nas/docs". The same user on
        // another server or path gets a different id.
        accountId = "SMB:" + username + "@" + server;
        if(!TextUtils.isEmpty(path))
            accountId += "/" + path;
        save();
    }

    @Override
    public String getAccountType() {
        return "SMB";
    }

    @Override
    public String getTypeName() {
        return "LAN/SMB";
    }

    @Override
    public int getProviderId() {
        return R.drawable.ic_smb_24;
    }

    @Override
    public String getDisplayLabel() {
        // SMB accounts have no extra label; getDisplayName already carries the user and server.
        return null;
    }

    /**
     * Factory that makes empty ShareAccount objects. Its type string, name and icon match the
     * values the account itself returns.
     */
    public static class ShareAccountType extends AccountFactory {
        @Override
        public RemoteAccount createAccount() {
            return new ShareAccount();
        }

        @Override
        public String getAccountType() {
            return "SMB";
        }

        @Override
        public String getAccountName() {
            return "LAN/SMB";
        }

        @Override
        public int getLabelResId() {
            return R.drawable.ic_smb_24;
        }
    }
}
