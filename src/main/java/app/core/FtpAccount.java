/*
 * Models an FTP or FTPS account whose display name, base URL and account id are all built from
 * user, server, an optional port and a normalized path. The FtpConnection is built from the
 * account on the first createSettings call and reused after that. fetchAccountInfo disconnects
 * that connection and recomputes the id. When the id changed, it moves folder pairs to the new id
 * and removes any account still stored under the old one before saving.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.text.TextUtils;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.ftp.FtpConnection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * Only the fields tagged with SerializedName and Expose carry a JSON name. The byte counters,
 * lastError, displayName, syncable and the connection have none.
 */
public final class FtpAccount extends RemoteAccount {
    public static final Companion companion = new Companion(null);
    /**
     * Reported by getUsedQuota, while uploadedBytes is reported by getTotalQuota.
     */
    public long downloadedBytes;
    /**
     * Zero means plain FTP in getProviderId and getBaseUrl, and any other value FTPS; the value 2
     * also picks default port 990 in isAvailable.
     */
    @SerializedName("encryption")
    @Expose
    public int encryption;
    public String lastError;
    /**
     * A null password makes hasCredentials false and clearAuthToken sets it back to null; an empty
     * string still counts as a credential.
     */
    @SerializedName("password")
    @Expose
    public String password;
    /**
     * Zero or negative leaves the port out of the display name, base URL and account id, and makes
     * isAvailable use a default port.
     */
    @SerializedName("port")
    @Expose
    public int port;
    public final String displayName;
    @SerializedName("accountType")
    @Expose
    public final String accountType = "FTP";
    @SerializedName("accountId")
    @Expose
    public String accountId;
    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("server")
    @Expose
    public String server;
    @SerializedName("path")
    @Expose
    public String path;
    public long uploadedBytes;
    public final boolean syncable;
    /**
     * Kotlin Lazy set up in the constructor; its FtpConnection is built once, on first getValue,
     * and returned by every later createSettings call.
     */
    public final Lazy connection;
    public FtpAccount() {
        this.displayName = "FTP";

        this.syncable = true;

        final FtpAccount self = this;
        this.connection = kotlin.LazyKt.lazy(() -> FtpAccount.createConnection(self));
    }

    public static final FtpConnection createConnection(FtpAccount account) {
        return new FtpConnection(account);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Factory entry for this account type; createAccount returns a fresh FtpAccount whose server,
     * user, password and path are still null.
     */
    public static final class FtpAccountType extends AccountFactory {
        public final String displayName;
        public final int typeCode;
        public final String accountType;


        public FtpAccountType() {
            this.displayName = "FTP";
            this.accountType = "FTP";
            this.typeCode = StringIds.ftp;
        }

        @Override
        public String getAccountType() {
            return this.accountType;
        }

        @Override
        public String getAccountName() {
            return this.displayName;
        }

        @Override
        public int getLabelResId() {
            return this.typeCode;
        }

        @Override
        public RemoteAccount createAccount() {
            return new FtpAccount();
        }
    }

    @Override
    public boolean supportsParallelUploads() {
        return false;
    }

    @Override
    public boolean supportsParallelDownloads() {
        return false;
    }

    public final int getEncryption() {
        return this.encryption;
    }

    public final String getPassword() {
        return this.password;
    }

    // Strips trailing separators and makes sure a non-empty path starts with one
    public final String getNormalizedPath() {
        String pathT;
        pathT = this.path;
        if (pathT == null) {
            pathT = "";
        }
        while (kotlin.text.StringsKt.endsWith(pathT, "/", false) ||
            kotlin.text.StringsKt.endsWith(pathT, "\\", false)) {
            pathT = pathT.substring(0, pathT.length() - 1);
        }
        // Example: docs/ becomes /docs. A path of only slashes or backslashes, or null, becomes
        // the empty string, which gets no leading slash. Separators inside the path are kept.
        if (!TextUtils.isEmpty(pathT) &&
            !kotlin.text.StringsKt.startsWith(pathT, "/", false) &&
            !kotlin.text.StringsKt.startsWith(pathT, "\\", false)) {
            pathT = "/" + pathT;
        }
        return pathT;
    }

    public final int getPort() {
        return this.port;
    }

    @Override
    public FtpConnection createSettings() {
        return (FtpConnection) this.connection.getValue();
    }

    public final String getServer() {
        return this.server;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setServer(String server) {
        this.server = server;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getDisplayName() {
        // Example: user u, server h, port 21 and path docs/ give u@h:21/docs; with port 0 they
        // give u@h/docs. A null user or server appears as the text null through string
        // concatenation.
        String usernameT = getUsername();
        String serverLocal = this.server;
        int portLocal = this.port;
        String normalizedPathLocal = getNormalizedPath();
        String portLabel = portLocal > 0 ? ":" + portLocal : "";
        return usernameT + "@" + serverLocal + portLabel + normalizedPathLocal;
    }

    @Override
    public String getAccountId() {
        return this.accountId;
    }

    @Override
    public String getAccountType() {
        return this.accountType;
    }

    @Override
    public String getTypeName() {
        return this.displayName;
    }

    @Override
    public int getProviderId() {
        if (this.encryption == 0) {
            return StringIds.ftp;
        }
        return StringIds.ftps;
    }

    @Override
    public String getShortName() {
        return this.server;
    }

    @Override
    public String getBaseUrl() {
        String protocol = this.encryption != 0 ? "ftps://" : "ftp://";
        String serverLocal = this.server;
        int portLocal = this.port;
        String pathLocal = getNormalizedPath();
        String portLabel = portLocal > 0 ? ":" + portLocal : "";
        return protocol + serverLocal + portLabel + pathLocal;
    }

    @Override
    public boolean isEnabled() {
        return this.syncable;
    }

    @Override
    public long getTotalQuota() {
        return this.uploadedBytes;
    }

    @Override
    public long getUsedQuota() {
        return this.downloadedBytes;
    }

    @Override
    public String getDisplayLabel() {
        return this.lastError;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    @Override
    public boolean hasCredentials() {
        return this.password != null;
    }

    @Override
    public boolean isAvailable() {
        CharSequence serverLocal = this.server;

        // A null server returns false without asking PortChecker.
        if (serverLocal != null) {
            PortChecker portChecker = PortChecker.INSTANCE;

            // Without an explicit port, implicit FTPS uses 990 and everything else 21
            if (portChecker.isReachable((String) serverLocal,
                this.port <= 0 ? this.encryption == 2 ? 990 : 21 : this.port)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void clearAuthToken() {
        this.password = null;
    }

    @Override
    public AuthFlow createLoginFlow(BaseActivity activity) {
        return new FtpLoginFlow(activity, this);
    }

    @Override
    public void fetchAccountInfo() {
        {
            // Runs before the id is recomputed; the same FtpConnection instance stays in the Lazy
            // and is used again later.
            createSettings().disconnect();

            String oldAccountId = getAccountId();

            String usernameLocal = getUsername();
            String serverLocal = this.server;
            int portLocal = this.port;

            String pathLocal = getNormalizedPath();

            String portLabel = portLocal > 0 ? ":" + portLocal : "";

            // Example: encryption 1, user u, server h, port 2121 and path x give FTP:1:u@h:2121/x.
            // Because encryption is part of the id, switching between FTP and FTPS yields a new
            // id.
            setAccountId("FTP:" + this.encryption + ":" + usernameLocal + "@" + serverLocal + portLabel + pathLocal);

            // An account never fetched before has a null id, which differs from the new one, so
            // this branch also runs then and passes null as the old id.
            if (!TextUtils.equals(oldAccountId, getAccountId())) {
                FolderPair.Companion.updateAccountId(oldAccountId, getAccountId());
                save();
                // If an account is still found under the old id, it is removed.
                RemoteAccount oldAccount = RemoteAccount.findById(oldAccountId);
                if (oldAccount != null) {
                    oldAccount.remove();
                }
            }

            // Saves whether or not the id changed, so a changed id leads to two saves.
            save();
        }
    }
}
