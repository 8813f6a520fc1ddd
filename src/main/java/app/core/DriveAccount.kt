/*
 * Models a cloud drive account whose identity and quota fields carry Gson @Expose/@SerializedName
 * annotations, while the display name and icon id do not. One lazily built DriveConnection is
 * shared by createSettings and fetchAccountInfo. fetchAccountInfo reads the about data through it,
 * fills every field, saves, then posts an event. A nonzero total quota reads as logged in until
 * clearAuthToken zeroes it. DriveAccountType creates fresh instances for the "GoogleDrive" type.
 */
package app.core

import com.cylenex.autosync.app.BaseActivity

import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.drive.DriveConnection
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.greenrobot.eventbus.EventBus

class DriveAccount : RemoteAccount() {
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
     * Serialized with the record and equal to the string DriveAccountType reports for this type.
     */
    @SerializedName("accountType")
    @Expose
    private val accountType = "GoogleDrive"
    private val displayName = "Google Drive"
    private val typeId = R.drawable.ic_google_drive

    /**
     * Created on first access and then reused, and given this account so the connection works on
     * its fields.
     */
    private val _remoteConnection by lazy { DriveConnection(this) }

    override fun isRemoteDeletable(): Boolean = true

    override fun supportsSmartChangeDetection(): Boolean = true

    /**
     * Every call returns the same shared connection, not a new one.
     */
    override fun createSettings(): DriveConnection = _remoteConnection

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

    override fun getTypeName(): String = displayName

    override fun getProviderId(): Int = typeId

    override fun getTotalQuota(): Long = totalQuota

    override fun getUsedQuota(): Long = usedQuota

    override fun getDisplayLabel(): String? = userEmail

    override fun getUsername(): String? = userName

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
     * A zero total quota counts as logged out. clearAuthToken relies on this by zeroing both
     * quotas, so an account reporting zero total quota also reads as logged out.
     */
    override fun hasCredentials(): Boolean = totalQuota != 0.toLong()

    override fun clearAuthToken() {
        setTotalQuota(0)
        setUsedQuota(0)
    }

    override fun createLoginFlow(activity: BaseActivity): AuthFlow {
        return DriveLoginFlow(activity, this)
    }

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        // If getAbout throws, no field below changes and nothing is saved.
        val account = createSettings().getAbout()
        // With more than one account type the ID is prefixed with "GoogleDrive:".
        setAccountId((if (AccountFactory.hasMultipleFactories()) "GoogleDrive:" else "") + account.email)
        setUserEmail(account.email)
        setUserName(account.name)
        // The reported total quota decides hasCredentials, so a server reply of zero leaves the
        // account reading as logged out.
        setTotalQuota(account.totalQuota)
        setUsedQuota(account.usedQuota)
        // Saved before the event is posted, so subscribers reading the account find the persisted
        // values.
        save()
        EventBus.getDefault().post(RemoteAccountRevokedEvent(this))
    }

    /**
     * Factory for the "GoogleDrive" type; createAccount returns an empty account that
     * fetchAccountInfo later fills.
     */
    class DriveAccountType : AccountFactory() {
        private val displayName = "Google Drive"
        private val accountType = "GoogleDrive"
        private val typeId = R.drawable.ic_google_drive

        override fun getAccountType(): String = accountType

        override fun getAccountName(): String = displayName

        override fun getLabelResId(): Int = typeId

        override fun createAccount(): RemoteAccount = DriveAccount()
    }

    companion object
}
