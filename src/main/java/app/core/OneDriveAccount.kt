/*
 * Models a OneDrive remote account whose Gson-exposed fields keep identity, quota and the business
 * flag between runs. fetchAccountInfo is the only method here that fills them: it reads user info
 * through the lazily built connection, stores it, saves the account and posts an event. Login
 * state is not stored directly; it is read from the quota, which clearAuthToken zeroes. The
 * business flag, unset until the first fetch, selects the Graph behaviour that deletion, scopes
 * and validity depend on. The nested factory creates empty instances for the fetch to fill.
 */
package app.core

import com.cylenex.autosync.app.BaseActivity

import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.onedrive.OneDriveConnection
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.greenrobot.eventbus.EventBus

class OneDriveAccount : RemoteAccount() {
    companion object

    @SerializedName("accountId")
    @Expose
    private var accountId: String? = null

    @SerializedName("accountType")
    @Expose
    private var accountType: String = "OneDrive"

    private val displayName: String = "OneDrive"

    private val typeId: Int = R.drawable.ic_onedrive

    /**
     * Built on first use with this account; createSettings and fetchAccountInfo share the one
     * instance.
     */
    private val connection: OneDriveConnection by lazy { OneDriveConnection(this) }

    override fun getAccountId(): String? = accountId

    override fun getAccountType(): String = accountType

    override fun getTypeName(): String = displayName

    override fun getProviderId(): Int = typeId

    override fun createSettings(): OneDriveConnection = connection

    override fun supportsSmartChangeDetection(): Boolean = true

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

    override fun getDisplayLabel(): String? = userEmail

    override fun getUsername(): String? = userName

    override fun getTotalQuota(): Long = totalQuota

    override fun getUsedQuota(): Long = usedQuota

    @SerializedName("oneDriveBusiness")
    @Expose
    private var businessAccount: Boolean? = null

    @SerializedName("msalAccountId")
    @Expose
    var msalAccountId: String? = null
        private set

    /**
     * A null flag, meaning no fetch has run yet, counts as not business.
     */
    fun isGraphApiAccount(): Boolean = businessAccount ?: false

    fun useExtendedScopes(): Boolean = isGraphApiAccount()

    override fun isAccountValid(): Boolean = !isGraphApiAccount()

    /** Graph (business) drives delete permanently; personal ones only into the recycle bin. */
    override fun isRemoteDeletable(): Boolean = isGraphApiAccount()

    /**
     * Login is inferred from quota. clearAuthToken zeroes it, and an unknown quota stored as -1
     * also reads as not logged in.
     */
    override fun hasCredentials(): Boolean = totalQuota > 0

    /**
     * Zeroing the quota is what makes hasCredentials return false; no token is touched here.
     */
    override fun clearAuthToken() {
        totalQuota = 0
        usedQuota = 0
    }

    override fun createLoginFlow(activity: BaseActivity): AuthFlow = OneDriveLoginFlow(activity, this)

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
        val userInfo = connection.getAccountInfo()

        accountType = "OneDrive"
        // The prefix is added only when more than one factory exists, so user id "abc" becomes
        // "OneDrive:abc", otherwise plain "abc".
        accountId = (if (AccountFactory.hasMultipleFactories()) "OneDrive:" else "") + userInfo.userId

        userEmail = userInfo.email
        userName = userInfo.userName
        // A missing quota is stored as -1, which hasCredentials reads as logged out.
        totalQuota = userInfo.totalQuota ?: -1L
        usedQuota = userInfo.usedQuota ?: -1L
        msalAccountId = userInfo.msalAccountId

        // Smart change detection is switched off only on the first fetch that finds a business
        // account, while the flag is still null; later fetches leave the setting as it is.
        if (businessAccount == null && userInfo.isBusiness) {
            setSmartChangeDetection(false)
        }
        businessAccount = userInfo.isBusiness

        // The account is saved first, then the event is posted with this account.
        save()
        EventBus.getDefault().post(RemoteAccountRevokedEvent(this))
    }

    /**
     * Creates an empty OneDriveAccount; its fields stay unset until fetchAccountInfo runs.
     */
    class OneDriveAccountType : AccountFactory() {
        private val displayName: String = "OneDrive"

        private val accountType: String = "OneDrive"

        private val typeId: Int = R.drawable.ic_onedrive

        override fun getAccountType(): String = accountType

        override fun getAccountName(): String = displayName

        override fun getLabelResId(): Int = typeId

        override fun createAccount(): RemoteAccount = OneDriveAccount()
    }
}
