package com.cylenex.drive

import com.cylenex.autosync.sync.remote.RemoteException
import tt.Account
import tt.AccountType
import tt.AccountUpdatedEvent
import tt.BaseActivity
import tt.DriveLoginFlow
import tt.EventBus
import tt.Expose
import tt.LoginFlow
import tt.SerializedName
import tt.TypeIds

class DriveAccount : Account() {
    @SerializedName("accountId")
    @Expose
    private var accountId: String? = null

    @SerializedName("userEmail")
    @Expose
    private var userEmail: String? = null

    @SerializedName("userName")
    @Expose
    private var userName: String? = null

    @SerializedName("totalQuota")
    @Expose
    private var totalQuota: Long = 0

    @SerializedName("usedQuota")
    @Expose
    private var usedQuota: Long = 0

    /**
     * Serialized with a fixed value, so every stored record carries its type name.
     */
    @SerializedName("accountType")
    @Expose
    private val accountType = "GoogleDrive"
    private val displayName = "Google Drive"
    private val typeId = TypeIds.DRIVE

    /**
     * Created on first use and reused for the life of this account instance.
     */
    private val _remoteConnection by lazy { DriveConnection(this) }

    override fun supportsSharedDrives(): Boolean = true

    override fun supportsOAuth(): Boolean = true

    override fun getRemoteConnection(): DriveConnection = _remoteConnection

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

    override fun getAccountId(): String? = accountId

    override fun getAccountType(): String = accountType

    override fun getDisplayName(): String = displayName

    override fun getTypeId(): Int = typeId

    override fun getTotalQuota(): Long = totalQuota

    override fun getUsedQuota(): Long = usedQuota

    override fun getUserEmail(): String? = userEmail

    override fun getUserName(): String? = userName

    override fun toString(): String {
        return "DriveAccount{" +
            "accountType='" + accountType + '\'' +
            ", accountId='" + accountId + '\'' +
            ", userEmail='" + userEmail + '\'' +
            ", userName='" + userName + '\'' +
            ", totalQuota=" + totalQuota +
            ", usedQuota=" + usedQuota +
            '}'
    }

    /**
     * A zero total quota counts as logged out. clearCredentials relies on this by zeroing both
     * quotas, so an account reporting zero total quota also reads as logged out.
     */
    override fun isLoggedIn(): Boolean = totalQuota != 0.toLong()

    override fun clearCredentials() {
        setTotalQuota(0)
        setUsedQuota(0)
    }

    override fun createLoginFlow(activity: BaseActivity): LoginFlow {
        return DriveLoginFlow(activity, this)
    }

    @Throws(RemoteException::class)
    override fun login() {
        val account = getRemoteConnection().clearCache()
        // Debug builds prefix the ID with "GoogleDrive:", so the same user gets different account
        // IDs in debug and release builds.
        setAccountId((if (AccountType.isDebugBuild()) "GoogleDrive:" else "") + account.email)
        setUserEmail(account.email)
        setUserName(account.name)
        setTotalQuota(account.totalQuota)
        setUsedQuota(account.usedQuota)
        // The save happens before the update event is posted. If any call above throws, neither
        // the save nor the event happens.
        save()
        EventBus.getDefault().post(AccountUpdatedEvent(this))
    }

    /**
     * Its type name, display name and type ID must match those of DriveAccount.
     */
    class DriveAccountType : AccountType() {
        private val displayName = "Google Drive"
        private val accountType = "GoogleDrive"
        private val typeId = TypeIds.DRIVE

        override fun getAccountType(): String = accountType

        override fun getDisplayName(): String = displayName

        override fun getTypeId(): Int = typeId

        override fun createAccount(): Account = DriveAccount()
    }

    companion object
}
