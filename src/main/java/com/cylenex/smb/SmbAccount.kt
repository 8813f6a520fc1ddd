/*
 * Represents a LAN/SMB share account: it holds the server, share path, domain, credentials and
 * quota fields, and an SmbConnection built from this account. The path is normalized before it
 * goes into the root identifier, the credential identifier and the account ID, so trailing
 * separators or a missing leading slash do not change them. Login state depends only on whether a
 * password is stored, and reachability is a probe of the server on port 445. fetchAccountInfo logs
 * in, then rebuilds the account ID; if the ID changed, the sync configuration is moved to the new
 * ID, the new record is saved and the old record is removed.
 */
package com.cylenex.smb

import android.text.TextUtils
import com.cylenex.autosync.sync.remote.RemoteException
import tt.AccountTypeIds
import tt.BaseActivity
import tt.Ec0
import tt.LoginHandler
import tt.NetworkUtils
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.SmbLoginHandler
import tt.xt

class SmbAccount : RemoteAccount() {
    @xt
    @Ec0("accountId")
    override var accountId: String? = null

    @xt
    @Ec0("username")
    override var username: String? = null

    @xt
    @Ec0("password")
    var password: String? = null

    @xt
    @Ec0("server")
    override var server: String? = null

    @xt
    @Ec0("path")
    var path: String? = null

    /**
     * An empty stored domain reads back as null, so callers see only one form for "no domain".
     */
    @xt
    @Ec0("domain")
    var domain: String? = null
        get() = if (TextUtils.isEmpty(field)) null else field

    @xt
    @Ec0("totalQuota")
    override var totalQuota: Long = 0

    @xt
    @Ec0("usedQuota")
    override var usedQuota: Long = 0

    private val displayName: String = "LAN/SMB"
    private val typeId: Int = AccountTypeIds.SMB
    private val resumable: Boolean = true
    override val userEmail: String? = null

    @xt
    @Ec0("accountType")
    private val accountType: String = "SMB"

    private val remoteConnection: SmbConnection by lazy { SmbConnection(this) }

    val normalizedPath: String
        get() {
            // Strips every trailing slash or backslash, then adds a leading slash if the result is
            // non-empty and lacks one. For example, "share/dir//" becomes "/share/dir", a path
            // starting with a backslash keeps it, and both null and "/" become "".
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

    /**
     * Counts as guest only when the username is "guest" in any letter case and the password is
     * null or empty.
     */
    val isGuest: Boolean
        get() = "guest".equals(username, ignoreCase = true) && TextUtils.isEmpty(password)

    override val connection: SmbConnection get() = remoteConnection

    override fun getAccountType(): String = accountType

    override fun getDisplayName(): String = displayName

    override fun getTypeId(): Int = typeId

    override fun getRootIdentifier(): String = "smb://$server${normalizedPath}"

    override fun getCredentialIdentifier(): String = "${username}@$server${normalizedPath}"

    override fun isResumable(): Boolean = resumable

    /**
     * Only whether a password is present counts, so an empty but non-null password still counts as
     * logged in.
     */
    override fun isLoggedIn(): Boolean = password != null

    /**
     * Port 445 is the standard port for SMB over TCP, and when there is no server the method
     * returns false without probing.
     */
    override fun isNetworkReachable(): Boolean = server != null && NetworkUtils.isReachable(server!!, 445)

    override fun logout() {
        // Only the password is cleared, so the server, path and username remain for a later login.
        password = null
    }

    override fun getLoginFragment(activity: BaseActivity): LoginHandler = SmbLoginHandler(activity, this)

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        // If login throws, the method stops here and the account ID and stored record are left
        // unchanged.
        connection.login()

        // Update the account ID to reflect the (potentially) modified path.
        val oldAccountId = accountId
        // For example, user "bob", server "nas" and path "docs/" give "SMB:bob@nas/docs".
        accountId = "SMB:$username@$server${normalizedPath}"
        if (!TextUtils.equals(oldAccountId, accountId)) {
            // The sync configuration is moved to the new ID first, then the new record is saved,
            // and only after that is the old record looked up and removed, if one is found.
            com.cylenex.autosync.sync.SyncConfig.updateAccountId(oldAccountId, accountId)

            save()
            RemoteAccount.findAccount(oldAccountId)?.remove()
        }
        save()
    }

    // ── Factory ──────────────────────────────────────────────────────────────────
    class SmbAccountType : RemoteAccountType() {
        private val displayName: String = "LAN/SMB"
        private val typeName: String = "SMB"
        private val typeId: Int = AccountTypeIds.SMB

        override fun getAccountTypeName(): String = typeName
        override fun getDisplayName(): String = displayName
        override fun getAccountTypeId(): Int = typeId

        /**
         * Returns a blank account with no password, so it reports that it is not logged in until
         * credentials are set.
         */
        override fun newAccount(): RemoteAccount = SmbAccount()
    }

    companion object
}
