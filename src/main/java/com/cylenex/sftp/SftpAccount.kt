package com.cylenex.sftp

import android.text.TextUtils
import tt.AccountTypeIds
import tt.AppLog
import tt.BaseActivity
import tt.Ec0
import tt.LoginHandler
import tt.NetworkUtils
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.SftpLoginHandler
import tt.xt

class SftpAccount : RemoteAccount() {
    @xt
    @Ec0("accountId")
    override var accountId: String? = null

    @xt
    @Ec0("server")
    override var server: String = ""

    @xt
    @Ec0("port")
    var port: Int = 0

    @xt
    @Ec0("username")
    override var username: String = ""

    @xt
    @Ec0("path")
    var path: String? = null

    @xt
    @Ec0("password")
    var password: String? = null

    @xt
    @Ec0("privateKeyFileName")
    var privateKeyFileName: String? = null

    @xt
    @Ec0("privateKey")
    var privateKey: String? = null

    @xt
    @Ec0("privateKeyPassword")
    var privateKeyPassword: String? = null

    override val userEmail: String? = null
    override val totalQuota: Long = 0
    override val usedQuota: Long = 0

    @xt
    @Ec0("accountType")
    private val accountType: String = "SFTP"

    private val displayName: String = "SFTP"
    private val typeId: Int = AccountTypeIds.SFTP
    private val resumable: Boolean = true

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

    override val connection: SftpConnection get() = remoteConnection

    override fun getAccountType(): String = accountType

    override fun getDisplayName(): String = displayName

    override fun getTypeId(): Int = typeId

    override fun getRootIdentifier(): String = "sftp://$server${if (port > 0) ":$port" else ""}$normalizedPath"

    override fun getCredentialIdentifier(): String = "$username@$server${if (port > 0) ":$port" else ""}$normalizedPath"

    override fun isResumable(): Boolean = resumable

    override fun isLoggedIn(): Boolean {
        // The Throwable records the caller's stack. privateKey shows only as "[redacted]", and
        // password is never logged.
        if (password == null && privateKeyPassword == null) {
            AppLog.log(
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
    override fun isNetworkReachable(): Boolean = server.isNotBlank() && NetworkUtils.isReachable(server, if (port > 0) port else 22)

    override fun logout() {
        AppLog.log(
            "SftpAccount.logout: server={} port={} username={} privateKey={}",
            server,
            port,
            username,
            if (privateKey != null) "[redacted]" else null,
            Throwable()
        )
        // privateKey and privateKeyFileName are kept, so only the secrets used by isLoggedIn are
        // cleared.
        password = null
        privateKeyPassword = null
    }

    override fun getLoginFragment(activity: BaseActivity): LoginHandler = SftpLoginHandler(activity, this)

    override fun fetchAccountInfo() {
        // connect runs first, so a failed connection leaves accountId unchanged.
        connection.connect()

        // Update account ID (to reflect changed path).
        val oldAccountId = accountId
        // Same pattern as getCredentialIdentifier with an "SFTP:" prefix, so editing path, port,
        // server or username changes the ID.
        accountId = "SFTP:$username@$server${if (port > 0) ":$port" else ""}${normalizedPath}"
        if (!TextUtils.equals(oldAccountId, accountId)) {
            // Order matters here. References in SyncConfig move to the new ID, the account is
            // saved under it, and only then is the record stored under the old ID removed.
            com.cylenex.autosync.sync.SyncConfig.updateAccountId(oldAccountId, accountId)

            save()
            RemoteAccount.findAccount(oldAccountId)?.remove()
        }
        // Saves whether or not the ID changed.
        save()
    }

    // ── Factory ──────────────────────────────────────────────────────────────────
    class SftpAccountType : RemoteAccountType() {
        private val displayName: String = "SFTP (ssh/scp)"
        private val typeName: String = "SFTP"
        private val typeId: Int = AccountTypeIds.SFTP

        override fun getAccountTypeName(): String = typeName

        override fun getDisplayName(): String = displayName

        override fun getAccountTypeId(): Int = typeId

        override fun newAccount(): RemoteAccount = SftpAccount()
    }

    companion object
}
