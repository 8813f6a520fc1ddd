/*
 * Keeps the settings of one SFTP server, with the @Expose fields written through Gson. The base
 * URL, display name and account id all repeat the pattern username@server, then the port only when
 * it is above 0, then normalizedPath. A single SftpConnection, made on first use, serves both
 * createSettings and fetchAccountInfo. fetchAccountInfo connects before it recomputes the id and
 * moves folder pairs to it. ServerAccountType is the factory that builds empty accounts of this
 * type.
 */
package app.core

import com.cylenex.autosync.app.BaseActivity

import android.text.TextUtils
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.sftp.SftpConnection
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServerAccount : RemoteAccount() {
    @Expose
    @SerializedName("accountId")
    private var accountId: String? = null

    @Expose
    @SerializedName("server")
    var server: String = ""

    /**
     * 0 or less means the default port: the strings built here leave the port out, and isAvailable
     * checks 22.
     */
    @Expose
    @SerializedName("port")
    var port: Int = 0

    @Expose
    @SerializedName("username")
    private var username: String = ""

    /**
     * Raw path as entered. The URL, display name and id use normalizedPath instead.
     */
    @Expose
    @SerializedName("path")
    var path: String? = null

    @Expose
    @SerializedName("password")
    var password: String? = null

    @Expose
    @SerializedName("privateKeyFileName")
    var privateKeyFileName: String? = null

    @Expose
    @SerializedName("privateKey")
    var privateKey: String? = null

    @Expose
    @SerializedName("privateKeyPassword")
    var privateKeyPassword: String? = null

    override fun getDisplayLabel(): String? = null
    /**
     * This type reports no quota and no label: quotas are 0 and the label is null.
     */
    override fun getTotalQuota(): Long = 0
    override fun getUsedQuota(): Long = 0

    @Expose
    @SerializedName("accountType")
    private val accountType: String = "SFTP"

    private val displayName: String = "SFTP"
    /**
     * A drawable id. This class returns it as the provider id, and ServerAccountType returns it as
     * the label resource id.
     */
    private val typeId: Int = R.drawable.ic_sftp
    private val resumable: Boolean = true

    /**
     * by lazy builds the connection on first access and keeps that instance, so every caller
     * shares its state.
     */
    private val remoteConnection: SftpConnection by lazy { SftpConnection(this) }

    /**
     * Strips every trailing / or \ and adds a leading / if neither separator starts the path. For
     * example, "data/backup//" becomes "/data/backup", and both null and "/" become "".
     */
    val normalizedPath: String
        get() {
            var normalizedPath = path.orEmpty()
            while (normalizedPath.endsWith("/") || normalizedPath.endsWith("\\")) {
                normalizedPath = normalizedPath.substring(0, normalizedPath.length - 1)
            }
            if (!TextUtils.isEmpty(normalizedPath) &&
                !normalizedPath.startsWith("/") &&
                !normalizedPath.startsWith("\\")
            ) {
                normalizedPath = "/$normalizedPath"
            }
            return normalizedPath
        }

    override fun createSettings(): SftpConnection = remoteConnection

    override fun getAccountId(): String? = accountId

    override fun getAccountType(): String = accountType

    override fun getUsername(): String = username

    fun setUsername(username: String) {
        this.username = username
    }

    override fun getTypeName(): String = displayName

    override fun getProviderId(): Int = typeId

    override fun getBaseUrl(): String = "sftp://$server${if (port > 0) ":$port" else ""}$normalizedPath"

    /**
     * Uses the same pieces without the scheme, led by the username, as in "user@host:2222/data".
     */
    override fun getDisplayName(): String = "$username@$server${if (port > 0) ":$port" else ""}$normalizedPath"

    /**
     * Returns the fixed value true.
     */
    override fun isEnabled(): Boolean = resumable

    override fun hasCredentials(): Boolean {
        // The Throwable records the caller's stack. privateKey shows only as "[redacted]", and
        // password is never logged.
        if (password == null && privateKeyPassword == null) {
            FileLogger.debug(
                "SftpAccount.isLoggedIn: account not logged in, server={} port={} username={} privateKey={}",
                server,
                port,
                username,
                if (privateKey != null) "[redacted]" else null,
                Throwable()
            )
        }
        // A stored privateKey alone does not count. password or privateKeyPassword must be
        // non-null.
        return password != null || privateKeyPassword != null
    }

    /**
     * A port of 0 or less falls back to 22.
     */
    override fun isAvailable(): Boolean = server.isNotBlank() && PortChecker.isReachable(server, if (port > 0) port else 22)

    override fun clearAuthToken() {
        FileLogger.debug(
            "SftpAccount.logout: server={} port={} username={} privateKey={}",
            server,
            port,
            username,
            if (privateKey != null) "[redacted]" else null,
            Throwable()
        )
        // privateKey and privateKeyFileName are kept, so only the secrets used by hasCredentials are
        // cleared.
        password = null
        privateKeyPassword = null
    }

    override fun createLoginFlow(activity: BaseActivity): AuthFlow = SftpAuthFlow(activity, this)

    override fun fetchAccountInfo() {
        // connect runs first, so a failed connection leaves accountId unchanged.
        remoteConnection.connect()

        // Update account ID (to reflect changed path).
        val oldAccountId = accountId
        // Same pattern as getDisplayName with an "SFTP:" prefix, so editing path, port,
        // server or username changes the ID.
        accountId = "SFTP:$username@$server${if (port > 0) ":$port" else ""}${normalizedPath}"
        if (!TextUtils.equals(oldAccountId, accountId)) {
            // Order matters here. References in folder pairs move to the new ID, the account is
            // saved under it, and only then is the record stored under the old ID removed.
            FolderPair.updateAccountId(oldAccountId, accountId)

            save()
            RemoteAccount.findById(oldAccountId)?.remove()
        }
        // Saves whether or not the ID changed.
        save()
    }

    // ── Factory ──────────────────────────────────────────────────────────────────
    class ServerAccountType : AccountFactory() {
        private val displayName: String = "SFTP (ssh/scp)"
        private val typeName: String = "SFTP"
        private val typeId: Int = R.drawable.ic_sftp

        override fun getAccountType(): String = typeName

        override fun getAccountName(): String = displayName

        override fun getLabelResId(): Int = typeId

        /**
         * Returns a new account with an empty server and username, port 0, and every secret null.
         */
        override fun createAccount(): RemoteAccount = ServerAccount()
    }

    companion object
}
