/*
 * Holds FTP or FTPS server settings and the password. The fields marked @Expose are persisted,
 * while email and quotas have no setters and keep their defaults. formattedPath normalizes the
 * root directory and is shared by getAccountLabel, getUrl and the ID built in login, so all three
 * agree. login connects through the lazily built FtpConnection and rebuilds the account ID from
 * the current settings. If the ID changed, it renames the registry entries and removes the old
 * account before saving. Logged-in state is just a non-null password, which clearCredentials
 * resets.
 */
package com.cylenex.ftp

import android.text.TextUtils
import com.cylenex.autosync.sync.SyncRegistry
import tt.Account
import tt.AccountType
import tt.BaseActivity
import tt.Expose
import tt.FtpLoginFlow
import tt.LoginFlow
import tt.NetworkCheck
import tt.SerializedName
import tt.TypeIds

class FtpAccount : Account() {

    @SerializedName("accountId")
    @Expose
    private var accountId: String? = null

    @SerializedName("username")
    @Expose
    private var username: String? = null

    @SerializedName("password")
    @Expose
    private var password: String? = null

    @SerializedName("server")
    @Expose
    private var server: String? = null

    @SerializedName("port")
    @Expose
    private var port: Int = 0

    /**
     * This is the root directory to use on the remote server.
     */
    @SerializedName("path")
    @Expose
    private var path: String? = null

    /**
     * Type of connection: 0 means plain FTP, any other value FTPS.
     */
    @SerializedName("encryption")
    @Expose
    private var encryption: Int = 0

    private var userEmail: String? = null
    private var totalQuota: Long = 0
    private var usedQuota: Long = 0

    @SerializedName("accountType")
    @Expose
    private val accountType = "FTP"
    private val displayName = "FTP"
    private val sslCapable = true
    private val _remoteConnection by lazy { FtpConnection(this) }

    override fun isServerBased(): Boolean = false

    override fun supportsTls(): Boolean = false

    fun getEncryption(): Int = encryption

    fun getPassword(): String? = password

    /**
     * For example, "files//" gives "/files", "a\b\" gives "/a\b", and "/" or null gives "".
     */
    val formattedPath: String
        get() {
            var formattedPath = path ?: ""
            // Strips any mix of trailing slashes and backslashes, one character per pass.
            while (formattedPath.endsWith("/") || formattedPath.endsWith("\\")) {
                formattedPath = formattedPath.substring(0, formattedPath.length - 1)
            }
            // The slash is added only when something is left, so a root path stays empty and the
            // host is not followed by a bare "/".
            if (!TextUtils.isEmpty(formattedPath) &&
                !formattedPath.startsWith("/") &&
                !formattedPath.startsWith("\\")) {
                formattedPath = "/$formattedPath"
            }
            return formattedPath
        }

    fun getPort(): Int = port

    override fun getRemoteConnection(): FtpConnection = _remoteConnection

    fun getServer(): String? = server

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }

    fun setEncryption(encryption: Int) {
        this.encryption = encryption
    }

    override fun getAccountId(): String? = accountId

    override fun getAccountType(): String = accountType

    override fun getDisplayName(): String = displayName

    /**
     * Encryption 0 maps to TypeIds.FTP and any other value to FTPS, matching getUrl's scheme
     * choice.
     */
    override fun getTypeId(): Int = if (encryption == 0) TypeIds.FTP else TypeIds.FTPS

    override fun getServerName(): String? = server

    fun setPassword(password: String?) {
        this.password = password
    }

    fun setPath(path: String?) {
        this.path = path
    }

    fun setPort(port: Int) {
        this.port = port
    }

    fun setServer(server: String?) {
        this.server = server
    }

    fun setUsername(username: String?) {
        this.username = username
    }

    /**
     * For example, user bob, server h, port 0 and path "x/" give "bob@h/x". A port of 0 or less is
     * left out.
     */
    override fun getAccountLabel(): String {
        return getUserName() + "@" + server + (if (port <= 0) "" else ":$port") + formattedPath
    }

    override fun getUrl(): String {
        val protocol = if (encryption != 0) "ftps://" else "ftp://"
        return protocol + server + (if (port <= 0) "" else ":$port") + formattedPath
    }

    override fun supportsSsl(): Boolean = sslCapable

    override fun getTotalQuota(): Long = totalQuota

    override fun getUsedQuota(): Long = usedQuota

    override fun getUserEmail(): String? = userEmail

    override fun getUserName(): String? = username

    /**
     * Any non-null password counts, whatever its content.
     */
    override fun isLoggedIn(): Boolean = password != null

    override fun isValid(): Boolean {
        // A null server fails at once, with no network probe.
        val server = this.server ?: return false
        // Without an explicit port, encryption mode 2 uses 990 and all others use 21
        val port = if (this.port > 0) this.port else if (encryption == 2) 990 else 21
        // For example, port 0 with encryption 1 probes port 21, and port 2121 is probed as given
        // regardless of mode.
        return NetworkCheck.isReachable(server, port)
    }

    override fun clearCredentials() {
        password = null
    }

    override fun createLoginFlow(activity: BaseActivity): LoginFlow {
        return FtpLoginFlow(activity, this)
    }

    override fun login() {
        // Connects before the ID is rebuilt, so if connect throws, the ID stays unchanged and
        // nothing is saved.
        getRemoteConnection().connect()
        // The old ID is captured to detect a change. For example, encryption 1, user bob, server
        // h, port 2121 and path "x" produce FTP:1:bob@h:2121/x.
        val oldAccountId = getAccountId()
        // Account ID format: FTP:<encryption>:<user>@<server>[:<port>]<path>
        setAccountId(("FTP:" +
                encryption +
                ":" +
                getUserName() +
                "@" +
                server +
                (if (port <= 0) "" else ":$port") + formattedPath))
        // TextUtils.equals handles nulls, so on a first login, with no prior ID, this branch runs
        // too.
        if (!TextUtils.equals(oldAccountId, getAccountId())) {  // Account was renamed
            SyncRegistry.renameAccount(oldAccountId, getAccountId())
            // The account is stored under its new ID before the old one is looked up and told it
            // was removed.
            save()
            val oldAccount = Account.find(oldAccountId)
            oldAccount?.onRemoved()
        }
        // Runs on every login, so a renamed account is saved twice.
        save()
    }

    /**
     * Factory for the "FTP" type. It always reports TypeIds.FTP, though a created account may
     * later report FTPS through getTypeId.
     */
    class FtpAccountType : AccountType() {
        private val displayName = "FTP"
        private val accountType = "FTP"
        private val typeId = TypeIds.FTP

        override fun getAccountType(): String = accountType

        override fun getDisplayName(): String = displayName

        override fun getTypeId(): Int = typeId

        override fun createAccount(): Account = FtpAccount()
    }

    companion object
}
