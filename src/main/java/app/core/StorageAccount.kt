/*
 * Holds one MEGA login: session key, account id, user names and quotas, serialized with Gson and
 * restored on load. createLoginFlow hands the account to MegaAuthAction. fetchAccountInfo pulls
 * the user record through the lazily made MegaConnection, fills every field, saves, then posts an
 * event. Setting sessionKey saves only once accountId exists, and that id is assigned in
 * fetchAccountInfo.
 */
package app.core

import com.cylenex.autosync.app.BaseActivity

import android.text.TextUtils
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.mega.MegaAuthAction
import com.cylenex.mega.MegaConnection
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.greenrobot.eventbus.EventBus

class StorageAccount : RemoteAccount() {
    companion object

    @SerializedName("accountId")
    @Expose
    private var accountId: String? = null

    @SerializedName("accountType")
    @Expose
    private val accountType: String = "MEGA"

    private val displayName: String = "MEGA"

    private val typeId: Int = R.drawable.logo_mega

    /**
     * Built on first access and then reused for the life of this object; Kotlin's default lazy
     * synchronizes that first creation.
     */
    private val connection: MegaConnection by lazy { MegaConnection(this) }

    override fun getAccountId(): String? = accountId

    override fun getAccountType(): String = accountType

    override fun getTypeName(): String = displayName

    override fun getProviderId(): Int = typeId

    override fun createSettings(): MegaConnection = connection

    @SerializedName("userEmail")
    @Expose
    private var userEmail: String? = null

    @SerializedName("userFirstName")
    @Expose
    private var userFirstName: String? = null

    @SerializedName("userLastName")
    @Expose
    private var userLastName: String? = null

    @SerializedName("totalQuota")
    @Expose
    private var totalQuota: Long = 0

    @SerializedName("usedQuota")
    @Expose
    private var usedQuota: Long = 0

    override fun getDisplayLabel(): String? = userEmail

    override fun getTotalQuota(): Long = totalQuota

    override fun getUsedQuota(): Long = usedQuota

    @SerializedName("sessionKey")
    @Expose
    private var storedSessionKey: String? = null

    /**
     * Before fetchAccountInfo has assigned an id, a new key stays in memory only. It is written by
     * the save that fetchAccountInfo makes.
     */
    var sessionKey: String?
        get() = storedSessionKey
        set(value) {
            storedSessionKey = value
            if (accountId != null) save()
        }

    /**
     * Falls back to whichever name part is present. If the first name is empty, this returns the
     * last name as is, which may itself be null or empty.
     */
    override fun getUsername(): String? = when {
        // For example, "Ann" with a null last name gives "Ann", and "Ann" with "Lee" gives "Ann
        // Lee".
        TextUtils.isEmpty(userFirstName) -> userLastName
        TextUtils.isEmpty(userLastName) -> userFirstName
        else -> "$userFirstName $userLastName"
    }

    /**
     * Login state depends only on the session key, never on the quota values.
     */
    override fun hasCredentials(): Boolean = storedSessionKey != null

    /**
     * Resets the quotas along with the key, so a logged-out account reports 0 of 0 bytes.
     */
    override fun clearAuthToken() {
        // Nothing here calls save, and the key is cleared around the setter that would save. The
        // logged-out state is therefore stored only when something saves later.
        totalQuota = 0
        usedQuota = 0
        // Clears the key without going through the setter
        storedSessionKey = null
    }

    override fun createLoginFlow(activity: BaseActivity): AuthFlow = MegaAuthAction(activity, this)

    override fun supportsParallelDownloads(): Boolean = false

    override fun supportsParallelUploads(): Boolean = false

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        // If this call throws, no field changes and nothing is saved or posted.
        val userInfo = connection.getRawAccount()

        // The id is "MEGA:" plus the user id when prefixing is on, e.g. "MEGA:abc", and the plain
        // email otherwise.
        accountId = if (AccountFactory.hasMultipleFactories()) {
            "MEGA:" + userInfo.handle
        } else {
            userInfo.email
        }

        userEmail = userInfo.email
        userFirstName = userInfo.firstName
        userLastName = userInfo.lastName
        totalQuota = userInfo.storageMax
        usedQuota = userInfo.storageUsed

        // Runs after accountId is assigned. The event is posted last so listeners read the updated
        // fields.
        save()
        EventBus.getDefault().post(RemoteAccountRevokedEvent(this))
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

    /**
     * Factory that makes empty StorageAccount objects. Both its type and name strings are "MEGA",
     * matching the account's own values.
     */
    class StorageAccountType : AccountFactory() {
        private val displayLabel: String = "MEGA"
        private val accountTypeName: String = "MEGA"

        override fun getAccountType(): String = displayLabel

        override fun getAccountName(): String = accountTypeName

        override fun getLabelResId(): Int = R.drawable.logo_mega

        override fun createAccount(): RemoteAccount = StorageAccount()
    }
}
