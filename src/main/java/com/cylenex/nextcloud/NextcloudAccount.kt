package com.cylenex.nextcloud

import android.net.Uri
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import tt.AccountTypeIds
import tt.BaseActivity
import tt.Expose
import tt.LoginFlow
import tt.NetworkUtils
import tt.NextcloudLoginFlow
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.SerializedName

class NextcloudAccount : RemoteAccount() {
    companion object

    @SerializedName("accountId")
    @Expose
    override var accountId: String? = null

    @SerializedName("accountType")
    @Expose
    override val accountType: String = "Nextcloud"

    /**
     * Built on first use; every use of the account goes through this one instance.
     */
    override val connection: NextcloudConnection by lazy { NextcloudConnection(this) }

    override val usesWebDavProtocol: Boolean = true

    override val isOAuth: Boolean
        get() = true

    @SerializedName("userName")
    @Expose
    override var userName: String? = null

    @SerializedName("userId")
    @Expose
    private var userId: String? = null

    @SerializedName("authToken")
    @Expose
    var authToken: String? = null

    @SerializedName("serverUrl")
    @Expose
    override var serverUrl: String? = null

    @SerializedName("userEmail")
    @Expose
    override var userEmail: String? = null

    @SerializedName("totalQuota")
    @Expose
    override var totalQuota: Long = 0

    @SerializedName("usedQuota")
    @Expose
    override var usedQuota: Long = 0

    @SerializedName("ownCloud")
    @Expose
    private var isOwnCloud: Boolean = false

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    /**
     * Falls back to the user name when no user id has been set.
     */
    fun getUserIdOrName(): String? = userId ?: userName

    override val accountLabel: String
        get() {
            // The authority keeps any port, so user "bob" on a server with host h and port 8443
            // gives "bob@h:8443".
            val authority = Uri.parse(serverUrl).authority
            return "$userName@$authority"
        }

    override val displayName: String
        get() = if (isOwnCloud) "ownCloud" else "Nextcloud"

    override val typeId: Int
        get() = if (isOwnCloud) AccountTypeIds.OWNCLOUD else AccountTypeIds.NEXTCLOUD

    override val host2: String?
        get() = Uri.parse(serverUrl).host

    /**
     * Because clearCredentials nulls only the token, the user name is kept after logout.
     */
    override fun isLoggedIn(): Boolean = userName != null && authToken != null

    override fun isServerReachable(): Boolean {
        val uri = Uri.parse(serverUrl)
        val host = uri.host ?: return false
        val port = if (uri.port > 0) uri.port
        else if ("https".equals(uri.scheme, ignoreCase = true)) 443
        else 80
        return NetworkUtils.isReachable(host, port)
    }

    override fun clearCredentials() {
        authToken = null
    }

    override fun createLoginFlow(activity: BaseActivity): LoginFlow = NextcloudLoginFlow(activity, this)

    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun fetchAccountInfo() {
        connection.updateAccountInfo()
        obfuscate()
    }

    /**
     * Creates accounts with isOwnCloud left false.
     */
    class NextcloudType : RemoteAccountType() {
        override val displayName: String = "Nextcloud"

        override val accountType: String = "Nextcloud"

        override val typeId: Int = AccountTypeIds.NEXTCLOUD

        override fun createAccount(): RemoteAccount = NextcloudAccount()
    }

    class OwnCloudType : RemoteAccountType() {
        override val displayName: String = "ownCloud"
        override val accountType: String = "ownCloud"

        override val typeId: Int = AccountTypeIds.OWNCLOUD

        override fun createAccount(): RemoteAccount {
            val ownCloudAccount = NextcloudAccount()
            // This is the only place the flag is set; from then on it drives displayName, typeId
            // and the serialized "ownCloud" field.
            ownCloudAccount.isOwnCloud = true
            return ownCloudAccount
        }
    }
}
