package com.cylenex.onedrive

import com.cylenex.autosync.sync.remote.RemoteException
import tt.AccountTypeIds
import tt.AccountUpdatedEvent
import tt.BaseActivity
import tt.EventBus
import tt.Expose
import tt.LoginFlow
import tt.OneDriveLoginFlow
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.SerializedName

class OneDriveAccount : RemoteAccount() {
    companion object

    @SerializedName("accountId")
    @Expose
    override var accountId: String? = null

    @SerializedName("accountType")
    @Expose
    override var accountType: String = "OneDrive"

    override val displayName: String = "OneDrive"

    override val typeId: Int = AccountTypeIds.ONEDRIVE

    override val connection: OneDriveConnection by lazy { OneDriveConnection(this) }

    override val isOAuth: Boolean
        get() = true

    @SerializedName("userEmail")
    @Expose
    override var userEmail: String? = null

    @SerializedName("userName")
    @Expose
    override var userName: String? = null

    @SerializedName("totalQuota")
    @Expose
    override var totalQuota: Long = 0

    @SerializedName("usedQuota")
    @Expose
    override var usedQuota: Long = 0

    @SerializedName("oneDriveBusiness")
    @Expose
    private var businessAccount: Boolean? = null

    @SerializedName("msalAccountId")
    @Expose
    var msalAccountId: String? = null
        private set

    /**
     * Null, as before the first fetch or when absent from stored data, counts as a personal
     * account.
     */
    fun isBusinessAccount(): Boolean = businessAccount ?: false

    override fun isBusinessMode(): Boolean = isBusinessAccount()

    override val supportsPasswordReset: Boolean
        get() = !isBusinessAccount()

    /**
     * Login is inferred from quota. clearCredentials zeroes it, and an unknown quota stored as -1
     * also reads as not logged in.
     */
    override fun isLoggedIn(): Boolean = totalQuota > 0

    override fun clearCredentials() {
        totalQuota = 0
        usedQuota = 0
    }

    override fun createLoginFlow(activity: BaseActivity): LoginFlow = OneDriveLoginFlow(activity, this)

    override fun toString(): String =
        "OneDriveAccount{" +
            "accountType='${accountType}', " +
            "accountId='${accountId}', " +
            "userEmail='${userEmail}', " +
            "userName='${userName}', " +
            "totalQuota=${totalQuota}, " +
            "usedQuota=${usedQuota}, " +
            "msalAccountId='${msalAccountId}'" +
            "}"

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        val userInfo = connection.getUserInfo()

        // Overwrites whatever accountType was deserialized.
        accountType = "OneDrive"
        // For example, userId "123" gives "OneDrive:123" with prefixing, or "123" without.
        accountId = (if (RemoteAccountType.prefixAccountIds()) "OneDrive:" else "") + userInfo.userId

        userEmail = userInfo.email
        userName = userInfo.userName
        totalQuota = userInfo.totalQuota ?: -1L
        usedQuota = userInfo.usedQuota ?: -1L
        msalAccountId = userInfo.msalAccountId

        if (businessAccount == null && userInfo.isBusiness) {
            setBusinessAccount(false)
        }
        // After this assignment businessAccount holds the fetched flag and is never null.
        businessAccount = userInfo.isBusiness

        // Runs after all fields are filled. The event goes out last so listeners see the new
        // values.
        obfuscate()
        EventBus.getDefault().post(AccountUpdatedEvent(this))
    }

    class OneDriveType : RemoteAccountType() {
        override val displayName: String = "OneDrive"

        override val accountType: String = "OneDrive"

        override val typeId: Int = AccountTypeIds.ONEDRIVE

        override fun createAccount(): RemoteAccount = OneDriveAccount()
    }
}
