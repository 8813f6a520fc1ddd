package com.cylenex.mega

import android.text.TextUtils
import com.cylenex.autosync.sync.remote.RemoteException
import tt.AccountTypeIds
import tt.AccountUpdatedEvent
import tt.BaseActivity
import tt.EventBus
import tt.Expose
import tt.LoginFlow
import tt.MegaLoginFlow
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.SerializedName

class MegaAccount : RemoteAccount() {
    companion object

    @SerializedName("accountId")
    @Expose
    override var accountId: String? = null

    @SerializedName("accountType")
    @Expose
    override val accountType: String = "MEGA"

    override val displayName: String = "MEGA"

    override val typeId: Int = AccountTypeIds.MEGA

    override val connection: MegaConnection by lazy { MegaConnection(this) }

    @SerializedName("userEmail")
    @Expose
    override var userEmail: String? = null

    @SerializedName("userFirstName")
    @Expose
    private var userFirstName: String? = null

    @SerializedName("userLastName")
    @Expose
    private var userLastName: String? = null

    @SerializedName("totalQuota")
    @Expose
    override var totalQuota: Long = 0

    @SerializedName("usedQuota")
    @Expose
    override var usedQuota: Long = 0

    @SerializedName("sessionKey")
    @Expose
    private var storedSessionKey: String? = null

    var sessionKey: String?
        get() = storedSessionKey
        set(value) {
            storedSessionKey = value
            if (accountId != null) obfuscate()
        }

    /**
     * Falls back to whichever name part is present. If the first name is empty, this returns the
     * last name as is, which may itself be null or empty.
     */
    override val userName: String?
        get() = when {
            TextUtils.isEmpty(userFirstName) -> userLastName
            TextUtils.isEmpty(userLastName) -> userFirstName
            else -> "$userFirstName $userLastName"
        }

    /**
     * Login state depends only on the session key, never on the quota values.
     */
    override fun isLoggedIn(): Boolean = storedSessionKey != null

    /**
     * Resets the quotas along with the key, so a logged-out account reports 0 of 0 bytes.
     */
    override fun clearCredentials() {
        totalQuota = 0
        usedQuota = 0
        // Clears the key without going through the setter
        storedSessionKey = null
    }

    override fun createLoginFlow(activity: BaseActivity): LoginFlow = MegaLoginFlow(activity, this)

    override fun isSelectiveSyncSupported(): Boolean = false

    override fun isPasswordRequired(): Boolean = false

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        val userInfo = connection.getUserInfo()

        // The id is "MEGA:" plus the user id when prefixing is on, e.g. "MEGA:abc", and the plain
        // email otherwise.
        accountId = if (RemoteAccountType.prefixAccountIds()) {
            "MEGA:" + userInfo.userId
        } else {
            userInfo.email
        }

        userEmail = userInfo.email
        userFirstName = userInfo.firstName
        userLastName = userInfo.lastName
        totalQuota = userInfo.totalQuota
        usedQuota = userInfo.usedQuota

        // Runs after accountId is assigned. The event is posted last so listeners read the updated
        // fields.
        obfuscate()
        EventBus.getDefault().post(AccountUpdatedEvent(this))
    }

    /**
     * The session key is deliberately left out of this text.
     */
    override fun toString(): String =
        "MegaAccount{" +
            "accountType='${accountType}', " +
            "accountId='${accountId}', " +
            "userEmail='${userEmail}', " +
            "userFirstName='${userFirstName}', " +
            "userLastName='${userLastName}', " +
            "totalQuota=${totalQuota}, " +
            "usedQuota=${usedQuota}" +
            "}"

    class MegaAccountType : RemoteAccountType() {
        private val displayLabel: String = "MEGA"
        private val accountTypeName: String = "MEGA"

        override val accountType: String
            get() = displayLabel

        override val displayName: String
            get() = accountTypeName

        override val typeId: Int = AccountTypeIds.MEGA

        override fun createAccount(): RemoteAccount = MegaAccount()
    }
}
