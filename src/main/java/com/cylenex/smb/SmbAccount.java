package com.cylenex.smb;

import android.app.Activity;
import android.text.TextUtils;

import com.cylenex.autosync.sync.remote.CloudAccountFactory;
import com.cylenex.autosync.sync.remote.CloudConnector;
import com.cylenex.autosync.sync.remote.RemoteAccount;

import tt.FieldKey;

public class SmbAccount extends RemoteAccount {
    @FieldKey("accountType")
    private String accountType = "SMB";

    @FieldKey("accountId")
    private String accountId;

    @FieldKey("server")
    private String server;

    @FieldKey("path")
    private String path;

    @FieldKey("domain")
    private String domain;

    @FieldKey("username")
    private String username;

    @FieldKey("password")
    private String password;

    @FieldKey("totalQuota")
    private long totalQuota;

    @FieldKey("usedQuota")
    private long usedQuota;

    private transient SmbConnection connection;

    String getDomain() {
        return domain;
    }

    String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    /**
     * Synchronized so concurrent callers share one SmbConnection instead of each creating its own.
     */
    @Override
    public synchronized SmbConnection getConnection() {
        if (connection == null) {
            connection = new SmbConnection(this);
        }
        return connection;
    }

    public String getServer() {
        return server;
    }

    void setDomain(String domain) {
        this.domain = domain;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setServer(String server) {
        this.server = server;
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
        // The path is appended only when non-empty. For example, user "bob", server "nas" and path
        // "docs" give "bob@nas/docs", and an empty path gives "bob@nas".
        return getUsername() + "@" + (TextUtils.isEmpty(this.path) ? this.server : this.server + "/" + this.path);
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getServerUrl() {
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
    public boolean isLoggedIn() {
        // Login state depends only on the password being non-null, so an empty password still
        // counts as logged in.
        return password != null;
    }

    @Override
    public void logout() {
        // Only the password is cleared; server, path, username, domain and accountId stay set.
        password = null;
    }

    @Override
    public CloudConnector createConnector(Activity activity) {
        return new SmbLoginAction(activity, this);
    }

    @Override
    public void finishLogin() {
        // The refresh runs before save(), so whatever it updates is saved together with the new
        // id.
        getConnection().refreshAccountInfo();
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
    public String getAccountTypeName() {
        return "LAN/SMB";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_smb_24;
    }

    @Override
    public String getEmail() {
        return null;
    }

    public static class SmbAccountType extends CloudAccountFactory {
        @Override
        public RemoteAccount createAccount() {
            return new SmbAccount();
        }

        @Override
        public String getAccountType() {
            return "SMB";
        }

        @Override
        public String getAccountTypeName() {
            return "LAN/SMB";
        }

        @Override
        public int getIconResId() {
            return R.drawable.ic_smb_24;
        }
    }
}
