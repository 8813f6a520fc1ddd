/*
 * Stores one account's identity, quota, namespace IDs and OAuth tokens as Gson-annotated fields
 * under the "Dropbox" type, and adapts them to RemoteAccount. Login goes through DropboxLoginFlow.
 * fetchAccountInfo then copies the connection's raw account into the fields, saves, and posts an
 * event. Token setters save only once an account ID exists, while clearAuthToken changes fields
 * without saving. The nested CloudAccountType is the factory that names the type and creates empty
 * accounts.
 */
package app.core

import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.app.BaseActivity
import org.greenrobot.eventbus.EventBus
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CloudAccount : RemoteAccount() {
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

    @SerializedName("rootNamespaceId")
    @Expose
    private var rootNamespaceId: String? = null

    @SerializedName("homeNamespaceId")
    @Expose
    private var homeNamespaceId: String? = null

    @SerializedName("homePath")
    @Expose
    private var homePath: String? = null

    /**
     * On reading, the token is accepted under either "accessToken" or "oauthToken". It is always
     * written back under "accessToken".
     */
    @SerializedName(value = "accessToken", alternate = ["oauthToken"])
    @Expose
    private var accessToken: String? = null

    @SerializedName("accessTokenExpiresAt")
    @Expose
    private var accessTokenExpiresAt: Long = 0

    @SerializedName("refreshToken")
    @Expose
    private var refreshToken: String? = null

    @SerializedName("accountType")
    @Expose
    private val accountType = "Dropbox"
    private val displayName = "Dropbox"
    /**
     * A drawable id, returned by getProviderId here and by getLabelResId in the factory.
     */
    private val typeId = R.drawable.ic_cloud_default

    /**
     * Lazy, so one DropboxConnection is built on the first createSettings call and returned on
     * every later one.
     */
    private val _remoteConnection by lazy { DropboxConnection(this) }

    /**
     * Fixed capability answers: uploads run one at a time, remote deletion is not offered, and
     * smart change detection is supported.
     */
    override fun supportsParallelUploads(): Boolean = false

    override fun isRemoteDeletable(): Boolean = false

    override fun supportsSmartChangeDetection(): Boolean = true

    fun getAccessToken(): String? = accessToken

    fun getAccessTokenExpiresAt(): Long = accessTokenExpiresAt

    fun getHomePath(): String? = homePath

    // The refresh token is only handed out for access tokens that carry an expiry time
    fun getRefreshToken(): String? = if (accessTokenExpiresAt != 0.toLong()) refreshToken else null

    override fun createSettings(): DropboxConnection = _remoteConnection

    fun getRootNamespaceId(): String? = rootNamespaceId

    /**
     * False whenever either namespace ID is unknown, so a missing ID never counts as a difference.
     */
    fun hasDifferentNamespaces(): Boolean {
        // Root "1" and home "2" give true, and so does nothing else; root "1" with home null gives
        // false.
        return rootNamespaceId != null &&
            homeNamespaceId != null &&
            rootNamespaceId != homeNamespaceId
    }

    fun clearTokens() {
        // Each setter may save on its own, so with an account ID set this saves twice: once after
        // the access token and once after the refresh token.
        setAccessToken(null, null)
        setRefreshToken(null)
    }

    /**
     * Saves only once login has set an account ID. Before that, the token stays in memory until
     * login saves. A null expiry is stored as 0, which makes getRefreshToken return null.
     */
    fun setAccessToken(accessToken: String?, accessTokenExpiresAt: Long?) {
        this.accessToken = accessToken
        this.accessTokenExpiresAt = accessTokenExpiresAt ?: 0
        if (getAccountId() != null) {
            save()
        }
    }

    fun setRefreshToken(refreshToken: String?) {
        this.refreshToken = refreshToken
        if (getAccountId() != null) {
            save()
        }
    }

    fun setAccountId(accountId: String?) {
        // These setters only assign and never save; fetchAccountInfo persists them with its single
        // save at the end.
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

    /**
     * The display label is the email, so it stays null until one is set.
     */
    override fun getDisplayLabel(): String? = userEmail

    override fun getUsername(): String? = userName

    /**
     * Tokens appear only as "[redacted]" or null, so logs show whether a token exists but never
     * its value.
     */
    override fun toString(): String {
        return "CloudAccount{" +
            "accountType='" + accountType + '\'' +
            ", accountId='" + accountId + '\'' +
            ", userEmail='" + userEmail + '\'' +
            ", userName='" + userName + '\'' +
            ", totalQuota=" + totalQuota +
            ", usedQuota=" + usedQuota +
            ", rootNamespaceId='" + rootNamespaceId + '\'' +
            ", homeNamespaceId='" + homeNamespaceId + '\'' +
            ", homePath='" + homePath + '\'' +
            ", accessToken='" + (if (accessToken == null) null else "[redacted]") +
            ", accessTokenExpiredAt='" + accessTokenExpiresAt +
            ", refreshToken='" + (if (refreshToken == null) null else "[redacted]") +
            '}'
    }

    /**
     * The logged-in state depends only on the access token, not on the quota as in DriveAccount.
     */
    override fun hasCredentials(): Boolean = accessToken != null

    /**
     * Assigns the fields directly, so unlike clearTokens nothing is saved here. The cleared tokens
     * reach storage only with a later save.
     */
    override fun clearAuthToken() {
        setTotalQuota(0)
        setUsedQuota(0)

        accessToken = null
        accessTokenExpiresAt = 0
        refreshToken = null
    }

    override fun createLoginFlow(activity: BaseActivity): AuthFlow {
        return DropboxLoginFlow(activity, this)
    }

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        val account = createSettings().rawAccount
        // With more than one account type the ID is prefixed with "Dropbox:".
        setAccountId((if (AccountFactory.hasMultipleFactories()) "Dropbox:" else "") + account.accountId)
        setUserEmail(account.email)
        setUserName(account.name)
        setTotalQuota(account.totalQuota)
        setUsedQuota(account.usedQuota)
        // The namespace and home path fields have no setters. The save below persists them along
        // with the rest.
        rootNamespaceId = account.rootNamespaceId
        homeNamespaceId = account.homeNamespaceId
        homePath = account.homePath
        // The save happens before the event is posted. If fetching the account throws, neither the
        // save nor the event happens.
        save()
        EventBus.getDefault().post(RemoteAccountRevokedEvent(this))
    }

    /**
     * Repeats the type string and icon id of CloudAccount instead of sharing them, so a change to
     * either must be made in both places.
     */
    class CloudAccountType : AccountFactory() {
        private val displayName = "Dropbox"
        private val accountType = "Dropbox"
        private val typeId = R.drawable.ic_cloud_default

        override fun getAccountType(): String = accountType

        override fun getAccountName(): String = displayName

        override fun getLabelResId(): Int = typeId

        /**
         * Each call gives a new account with no ID or tokens, so its token setters don't save
         * until an ID is set.
         */
        override fun createAccount(): RemoteAccount = CloudAccount()
    }

    companion object
}
