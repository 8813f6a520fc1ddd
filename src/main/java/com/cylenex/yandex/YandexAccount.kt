/*
 * Holds one Yandex.Disk account (id, name, email, quota, access token) and serves it through the
 * RemoteAccount overrides. A YandexConnection is built on this account the first time it is asked
 * for. refreshAccountInfo reads user info and disk info through that connection, fills in the
 * fields, saves, and then passes an AccountInfoChangedEvent to Fs.d().m. Setting a token saves at
 * once only after an account id exists. The nested YandexAccountType creates empty accounts.
 */
package com.cylenex.yandex

import com.cylenex.autosync.sync.remote.RemoteException
import tt.AccountInfoChangedEvent
import tt.BaseActivity
import tt.Ec0
import tt.Fs
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.RemoteAuthenticator
import tt.StorageIcons
import tt.xt

class YandexAccount : RemoteAccount() {

    @Ec0("accountId")
    @xt
    private var accountId: String? = null

    @Ec0("userName")
    @xt
    private var userName: String? = null

    @Ec0("userEmail")
    @xt
    private var userEmail: String? = null

    @Ec0("totalQuota")
    @xt
    private var totalQuota: Long = 0L

    @Ec0("usedQuota")
    @xt
    private var usedQuota: Long = 0L

    @Ec0("accessToken")
    @xt
    private var accessToken: String? = null

    @Ec0("accountType")
    @xt
    private val accountType = YANDEX_DISK
    private val displayName: String = "Yandex.Disk"
    private val typeId: Int = StorageIcons.yandexDisk

    private val remoteConnection by lazy { YandexConnection(this) }

    fun getAccessToken() = accessToken

    override fun getRemoteConnection(): YandexConnection {
        return remoteConnection
    }

    /**
     * Before the first refresh the account has no id, so a new token stays in memory until
     * refreshAccountInfo saves it.
     */
    fun setAccessToken(accessToken: String?) {
        this.accessToken = accessToken
        if (getAccountId() != null) {
            save()
        }
    }

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }

    fun setTotalQuota(totalQuota: Long) {
        this.totalQuota = totalQuota
    }

    fun setUsedQuota(usedQuota: Long) {
        this.usedQuota = usedQuota
    }

    fun setUserEmail(userEmail: String?) {
        this.userEmail = userEmail
    }

    fun setUserName(userName: String?) {
        this.userName = userName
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

    override fun getTotalQuota(): Long {
        // return last fetched info
        return totalQuota
    }

    override fun getUsedQuota(): Long {
        // return last fetched info
        return usedQuota
    }

    override fun getUserEmail(): String? {
        return userEmail
    }

    override fun getUserName(): String? {
        return userName
    }

    /**
     * Only the token counts here; the stored name and email do not matter.
     */
    override fun isConnected(): Boolean {
        return accessToken != null
    }

    /**
     * Resets the quota as well, but keeps the id, name and email. The field is set directly rather
     * than through setAccessToken, so nothing is saved here.
     */
    override fun clearCredentials() {
        setTotalQuota(0L)
        setUsedQuota(0L)
        accessToken = null
    }

    override fun createAuthenticator(activity: BaseActivity): RemoteAuthenticator {
        return YandexAuthenticator(activity, this)
    }

    @Throws(RemoteException::class)
    override fun refreshAccountInfo() {
        val client = getRemoteConnection()
        // If the user info is null, no field changes, nothing is saved and no event is passed on.
        val userInfo: Map<String, Any>? = client.getUserInfo()
        userInfo?.let {
            // The prefix keeps ids apart by type: id 12345 becomes "YandexDisk:12345", and a
            // missing "id" gives "YandexDisk:null".
            setAccountId("$YANDEX_DISK:${userInfo["id"]}")
            // A missing key gives null; a value that is present but not a String throws
            // ClassCastException.
            setUserEmail(userInfo["default_email"] as String?)
            setUserName(userInfo["display_name"] as String?)
            // A null disk info throws NullPointerException. By then the id, email and name have
            // changed in memory, but they have not been saved.
            val space = client.getDiskInfo()!!
            setTotalQuota(space.totalSpace)
            setUsedQuota(space.usedSpace)
            // Saving comes before the event, so the stored record is already updated when the
            // event is passed on.
            save()
            Fs.d().m(AccountInfoChangedEvent(this))
        }
    }

    companion object {
        const val YANDEX_DISK = "YandexDisk"
    }

    /**
     * Creates new YandexAccount instances for the Yandex.Disk type.
     */
    class YandexAccountType : RemoteAccountType() {
        private val displayName: String = "Yandex.Disk"
        private val accountType = YANDEX_DISK
        private val typeId: Int = StorageIcons.yandexDisk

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
            return YandexAccount()
        }
    }
}
