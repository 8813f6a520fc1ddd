/*
 * Holds one WebDAV account's settings (server URL, username, auth token, quota) and serves them
 * through the RemoteAccount overrides. Fields marked with @Ec0 and @xt carry a key name; the rest
 * are fixed values. A WebdavConnection is built on this account the first time it is asked for,
 * and refreshAccountInfo has that connection fetch account data before the account is saved. The
 * nested WebdavAccountType gives the same type name and icon and makes empty accounts.
 */
package com.cylenex.webdav

import android.net.Uri
import tt.BaseActivity
import tt.Ec0
import tt.HostReachability
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.RemoteAuthenticator
import tt.StorageIcons
import tt.WebdavAuthenticator
import tt.WebdavConnection
import tt.xt

class WebdavAccount : RemoteAccount() {

    @Ec0("accountId")
    @xt
    private var accountId: String? = null

    @Ec0("username")
    @xt
    private var username: String? = null

    @Ec0("authToken")
    @xt
    private var authToken: String? = null

    @Ec0("serverUrl")
    @xt
    private var serverUrl: String? = null

    @Ec0("accountType")
    @xt
    private val accountType = WEBDAV

    @Ec0("totalQuota")
    @xt
    private var totalQuota = 0L

    @Ec0("usedQuota")
    @xt
    private var usedQuota = 0L

    private var extraInfo: String? = null
    private val displayName: String = WEBDAV
    private val typeId: Int = StorageIcons.webdav

    private val enabled: Boolean = true

    /**
     * Created once, on the first getRemoteConnection call, and given this account, so later calls
     * reuse the same connection.
     */
    private val remoteConnection: WebdavConnection by lazy {
        WebdavConnection(this)
    }

    fun getAuthToken() = authToken

    override fun getRemoteConnection(): WebdavConnection {
        return remoteConnection
    }

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }

    fun setAuthToken(authToken: String?) {
        this.authToken = authToken
    }

    fun setServerUrl(serverUrl: String?) {
        this.serverUrl = serverUrl
    }

    fun setTotalQuota(totalQuota: Long) {
        this.totalQuota = totalQuota
    }

    fun setUsedQuota(usedQuota: Long) {
        this.usedQuota = usedQuota
    }

    fun setUsername(username: String?) {
        this.username = username
    }

    /**
     * Uses the URL authority, which keeps any port, unlike getServerHost; a null username shows as
     * "null" because Kotlin string templates print null that way.
     */
    override fun getAccountLabel(): String? {
        val url = getServerUrl()
        val host = Uri.parse(url).authority

        return "${getUserName()}@$host"
    }

    override fun getAccountId(): String? {
        return accountId
    }

    override fun getAccountType(): String? {
        return accountType
    }

    override fun getStorageName(): String? {
        return displayName
    }

    override fun getIconResId(): Int {
        return typeId
    }

    override fun getServerHost() = Uri.parse(getServerUrl()).host

    override fun getServerUrl(): String? {
        return serverUrl
    }

    /**
     * Always true, since enabled is a constant.
     */
    override fun isSelfHosted(): Boolean {
        return enabled
    }

    override fun getTotalQuota(): Long {
        return totalQuota
    }

    override fun getUsedQuota(): Long {
        return usedQuota
    }

    override fun getUserEmail(): String? {
        return extraInfo
    }

    override fun getUserName(): String? {
        return username
    }

    /**
     * Needs both a username and a token, so clearCredentials, which only nulls the token, makes
     * this false while keeping the username and server URL.
     */
    override fun isConnected(): Boolean {
        return (getUserName() != null) && (authToken != null)
    }

    override fun isServerReachable(): Boolean {
        val uri = Uri.parse(getServerUrl())
        // A URL with no host counts as unreachable, and no check is made.
        val host = uri.host ?: return false
        // Uri.port is -1 when the URL gives no port. An explicit port such as 8443 is used as is;
        // otherwise "https" in any letter case gives 443, and every other scheme, including none,
        // gives 80.
        val port = if (uri.port > 0) uri.port else if ("https".equals(uri.scheme, ignoreCase = true)) 443 else 80
        return HostReachability.isReachable(host, port)
    }

    override fun clearCredentials() {
        authToken = null
    }

    override fun createAuthenticator(activity: BaseActivity): RemoteAuthenticator {
        return WebdavAuthenticator(activity, this)
    }

    /**
     * The fetch runs first so that save stores whatever the connection updated.
     */
    override fun refreshAccountInfo() {
        getRemoteConnection().fetchAccountInfo()
        save()
    }

    companion object {
        const val WEBDAV = "WebDAV"
    }

    /**
     * Creates new WebdavAccount instances for the WebDAV type.
     */
    class WebdavAccountType : RemoteAccountType() {
        private val displayName: String = WEBDAV
        private val accountType = WEBDAV
        private val typeId: Int = StorageIcons.webdav

        override fun getAccountType(): String? {
            return accountType
        }

        override fun getStorageName(): String? {
            return displayName
        }

        override fun getIconResId(): Int {
            return typeId
        }

        override fun createAccount(): RemoteAccount? {
            return WebdavAccount()
        }
    }
}
