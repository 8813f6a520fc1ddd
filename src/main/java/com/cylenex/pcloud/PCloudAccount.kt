/*
 * Represents a pCloud remote account: it holds the session token and API server, the identity and
 * quota fields, and a PCloudConnection built from this account. Login state depends only on
 * whether an access token is set. setSession stores a new token and server, but saves right away
 * only once an account ID exists. fetchAccountInfo asks the connection for user info, derives the
 * ID and quotas from it, saves, and then posts an AccountInfoUpdatedEvent. The nested
 * PCloudAccountType supplies the type name, display name and ID, and creates blank accounts.
 */
package com.cylenex.pcloud

import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import tt.AccountInfoUpdatedEvent
import tt.AccountTypeIds
import tt.BaseActivity
import tt.Ec0
import tt.Fs
import tt.LoginHandler
import tt.RemoteAccount
import tt.RemoteAccountType
import tt.xt

class PCloudAccount : RemoteAccount() {
    @xt
    @Ec0("accountId")
    override var accountId: String? = null

    @xt
    @Ec0("userEmail")
    override var userEmail: String? = null

    @xt
    @Ec0("totalQuota")
    override var totalQuota: Long = 0

    @xt
    @Ec0("usedQuota")
    override var usedQuota: Long = 0

    /**
     * Only code inside this class can write this, through setSession or logout, and whether it is
     * set is all that isLoggedIn checks.
     */
    @xt
    @Ec0("accessToken")
    var accessToken: String? = null
        private set

    @xt
    @Ec0("apiServer")
    var apiServer: String? = null
        private set

    override val username: String? = null

    @xt
    @Ec0("accountType")
    private val accountType: String = "pCloud"

    private val displayName: String = "pCloud"
    private val typeId: Int = AccountTypeIds.PCLOUD

    /**
     * Built once with this account the first time connection is read, then reused for every later
     * call.
     */
    private val remoteConnection: PCloudConnection by lazy { PCloudConnection(this) }

    /**
     * Sets the access token and API server; saves the account if it already has an ID.
     */
    fun setSession(accessToken: String?, apiServer: String?) {
        this.accessToken = accessToken
        this.apiServer = apiServer
        // A new account has no ID until fetchAccountInfo sets one, so in that case saving waits
        // until then.
        if (accountId != null) {
            save()
        }
    }

    override val connection: PCloudConnection get() = remoteConnection

    override fun getAccountType(): String = accountType
    override fun getDisplayName(): String = displayName
    override fun getTypeId(): Int = typeId

    override fun isLoggedIn(): Boolean = accessToken != null

    override fun logout() {
        // Only the token and the quotas are cleared; the API server, ID and email are kept.
        accessToken = null
        totalQuota = 0L
        usedQuota = 0L
    }

    override fun getLoginFragment(activity: BaseActivity): LoginHandler {
        return PCloudLoginHandler(activity, this)
    }

    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun fetchAccountInfo() {
        // The result is asserted non-null, so a null reply throws a NullPointerException here
        // instead of a declared remote exception.
        val userInfo = connection.fetchUserInfo()!!
        // The ID is the literal prefix followed by the value of b(), so a value of 12345 gives
        // "pCloud:12345".
        accountId = "pCloud:${userInfo.b()}"
        userEmail = userInfo.a()
        totalQuota = userInfo.c()
        usedQuota = userInfo.d()
        // Saving happens before the event is posted, so the stored state already holds the new
        // values when the event goes out.
        save()
        AccountInfoUpdatedEvent(this).let { Fs.d().m(it) }
    }

    override fun toString(): String {
        return "PCloudAccount{" +
                "accountType='" + accountType + '\'' +
                ", accountId='" + accountId + '\'' +
                ", apiServer='" + apiServer + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", totalQuota=" + totalQuota +
                ", usedQuota=" + usedQuota +
                '}'
    }

    // ── Factory ──────────────────────────────────────────────────────────────────
    class PCloudAccountType : RemoteAccountType() {
        private val displayName: String = "pCloud"
        private val typeName: String = "pCloud"
        private val typeId: Int = AccountTypeIds.PCLOUD

        override fun getAccountTypeName(): String = typeName
        override fun getDisplayName(): String = displayName
        override fun getAccountTypeId(): Int = typeId

        /**
         * Each call returns a new, empty account with no token, so isLoggedIn is false until
         * setSession supplies one.
         */
        override fun newAccount(): RemoteAccount = PCloudAccount()
    }

    companion object
}
