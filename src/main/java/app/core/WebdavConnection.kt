/*
 * Builds a WebDAV client with basic credentials in the constructor or in login, checks access by
 * looking up the root folder, and copies the client's URL, credentials and quota back onto the
 * account. init and login both install the client, and refreshAccount depends on one of them
 * having done so. supportsSync calls login again to test whether the stored credentials still
 * work. Uploads go through the shared retrying upload path.
 */
package app.core

import android.net.Uri
import com.brivivel.android.lib.common.OwnCloudBasicCredentials as BasicCredentials
import com.brivivel.android.lib.common.OwnCloudCredentialsFactory as CredentialsFactory
import com.brivivel.android.lib.common.network.CertificateCombinedException
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.nextcloud.NextcloudConnection
import com.cylenex.nextcloud.QuotaInfo
import com.cylenex.nextcloud.QuotaOperation as GetQuotaOperation

class WebdavConnection(account: WebDavAccount) : NextcloudConnection() {

    init {
        remoteAccount = account

        // With no server URL no client is set, so hasClient stays false and supportsSync returns
        // false.
        account.serverUrl?.let { url ->
            val clientObj = HttpUriConnection.FACTORY.createConnection(Uri.parse(url), context)
            val creds = CredentialsFactory.newBasicCredentials(account.username, account.authToken)
            clientObj.setCredentials(creds)
            clientObj.setUserId(account.username)
            setClient(clientObj)
        }
    }

    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun login(serverUrl: String, username: String, authToken: String) {
        FileLogger.debug("WebdavConnection.login: serverUrl={} username={}", serverUrl, username)
        val clientObj = HttpUriConnection.FACTORY.createConnection(Uri.parse(serverUrl), context)
        val creds = CredentialsFactory.newBasicCredentials(username, authToken)
        clientObj.setCredentials(creds)
        clientObj.setUserId(username)
        setClient(clientObj)

        // Looking up the root folder checks the URL and the credentials
        val rootEntry = lookupFile("/")
        // A missing root entry is reported as an auth failure, so callers treat a bad URL the same
        // as bad credentials.
        if (rootEntry == null) {
            throw AuthRemoteException("URL not found")
        }
    }

    override fun refreshAccount() {
        // Requires a client set by init or login.
        val clientObj = getClient()!!

        val uri = clientObj.baseUri
        val creds = clientObj.credentials as BasicCredentials
        val accountInfo = account as WebDavAccount
        accountInfo.serverUrl = uri.toString()
        accountInfo.username = creds.username
        accountInfo.authToken = creds.authToken
        accountInfo.accountId = "WebDAV:${creds.username}@${uri.toString()}"

        val quotaRemoteOperation = GetQuotaOperation("/")
        val response = quotaRemoteOperation.execute(clientObj)
        // Used 300 and available 700 give used 300 and total 1000. A negative available value
        // gives total 0. A negative used value or a failed request gives 0 and 0.
        val (used, total) = if (response.isSuccess) {
            (response.data[0] as QuotaInfo).let { quota ->
                if (quota.used >= 0) {
                    val used = quota.used
                    val remaining = quota.available
                    if (remaining >= 0) {
                        return@let used to used + remaining
                    } else {
                        return@let used to 0L
                    }
                } else {
                    return@let 0L to 0L
                }
            }
        } else {
            0L to 0L
        }
        accountInfo.usedQuota = used
        accountInfo.totalQuota = total
    }

    override fun supportsSync(): Boolean {
        FileLogger.debug("WebdavConnection.isStillLoggedIn")
        if (!account.hasCredentials() || !hasClient()) return false
        val webDav = account as? WebDavAccount ?: return false
        // Re-running login rebuilds the client and repeats the root lookup.
        try {
            login(webDav.serverUrl!!, webDav.username!!, webDav.authToken!!)
        } catch (e: AuthRemoteException) {
            FileLogger.debug("WebdavConnection.isStillLoggedIn: auth error", e)
            return false
        } catch (e: RemoteException) {
            FileLogger.debug("WebdavConnection.isStillLoggedIn: error", e)
            if (e.cause is CertificateCombinedException) {
                return false
            }
        }
        return true
    }

    @Throws(RemoteException::class)
    override fun uploadFile(folderEntry: RemoteFileInfo, localFile: StorageFile, remoteFile: RemoteFileInfo?, listener: ProgressListener2): RemoteFileInfo? {
        return uploadFileWithRetries(folderEntry, localFile, false, listener)
    }
}
