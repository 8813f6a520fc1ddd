/*
 * Exposes a WebDAV file server through the RemoteFileClient interface, so sync code can create,
 * list, look up, download, upload, rename and delete remote entries. Each method builds a library
 * operation, runs it on the shared client and turns its result into a CachedRemoteEntry, null for
 * 404 or 405, or a RemoteException subtype. The client comes from the account constructor, login
 * or setClient, and operations pass whatever client is current, so one must be set before they
 * run. prepareSync opens a per-account entry cache and rebuilds it by walking each folder pair's
 * remote root, comparing folder etags; listFiles and findFile read from it while caching is
 * enabled, and onSyncFinished closes it. Uploads are written under a temporary name and renamed to
 * the real name only after the transfer succeeds.
 */
package com.cylenex.nextcloud

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.datastore.GiWt.lzVISyPOiULPdW
import com.google.android.gms.common.internal.safeparcel.constants.HpXQ
import com.google.firebase.events.messages.ysPTJxYG
import com.brivivel.android.lib.common.OwnCloudBasicCredentials
import com.brivivel.android.lib.common.UserInfo
import com.brivivel.android.lib.common.network.CertificateCombinedException
import com.brivivel.android.lib.common.operations.RemoteOperationResult
import com.brivivel.android.lib.resources.files.model.RemoteFile
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.FileChangedDuringUploadException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import app.core.AppDependencies
import app.core.AppUtils
import com.brivivel.android.lib.common.OwnCloudCredentialsFactory
import app.core.CachedRemoteEntry
import app.core.ChunkedUploadFileOperation
import app.core.CreateFolderOperation
import app.core.DownloadFileOperation
import app.core.FileLogger
import app.core.GetServerInfoOperation
import app.core.GetUserInfoOperation
import com.brivivel.android.lib.common.utils.LibraryLog
import app.core.ListFolderOperation
import app.core.NextcloudAccount
import com.brivivel.android.lib.common.OwnCloudClient
import com.brivivel.android.lib.common.OwnCloudClientFactory
import app.core.ProgressListener2
import app.core.ReadFileOperation
import app.core.RemoteAccount
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import app.core.RemoveFileOperation
import app.core.RenameFileOperation
import app.core.StorageFile
import app.core.StringResources
import app.core.StringTemplate
import app.core.TransferProgressTracker
import app.core.UploadFileOperation
import app.core.Version

/**
 * Remote connection to a Nextcloud or ownCloud server over WebDAV.
 */
open class NextcloudConnection : RemoteFileClient {
    /**
     * Null until a client is built from credentials; hasClient and isConnected report on it, and
     * disconnect sets it back to null.
     */
    private var client: OwnCloudClient? = null

    /**
     * Set by the account constructor; the protected constructor leaves it unset, so getAccount
     * throws the lateinit error until something assigns it.
     */
    lateinit var remoteAccount: RemoteAccount
    /**
     * Open only from prepareSync (with caching enabled) until onSyncFinished. listFiles and
     * refreshPaths accept null here; findFile and refreshFolder assume it is open.
     */
    private var entryCache: RemoteEntryCache? = null
    /**
     * Server version stored by getServerInfo after the first successful query; a failed query
     * leaves it null, so the next call asks again.
     */
    private var serverInfo: Version? = null
    /**
     * Expected to be filled by AppDependencies.inject, which both constructors call before
     * anything reads it; the account constructor needs it at once to create the client.
     */
    lateinit var context: Context

    /**
     * For subclasses, which must set remoteAccount and a client themselves, for example through
     * setClient.
     */
    protected constructor() : super() {
        AppDependencies.inject(this)
    }

    /**
     * A client is built only when the account has credentials and a base URL; otherwise client
     * stays null and hasClient returns false until login. No server call is made here, and the
     * stored user ID is used as it is.
     */
    constructor(account: NextcloudAccount) : super() {
        AppDependencies.inject(this)
        this.remoteAccount = account
        val baseUrl = account.getBaseUrl()
        if (account.hasCredentials() && baseUrl != null) {
            val dav = Uri.parse(baseUrl)
            val c = OwnCloudClientFactory.create(dav, context, true)
            val cr = OwnCloudCredentialsFactory.newBasicCredentials(account.getUsername(), account.getAuthToken())
            c.setCredentials(cr)
            c.setUserId(account.getUserId())
            client = c
        }
    }

    /**
     * Deletes the whole stored cache for this account; the account ID must be non-null, or the !!
     * throws.
     */
    private fun clearCache() {
        val accountId = getAccount().getAccountId()!!
        val factory = RemoteEntryCache.Companion
        factory.deleteCache(accountId)
    }

    /**
     * Returns the existing entry when remotePath is already there; otherwise it makes sure the
     * parent exists, creating it by recursion, and then creates the folder. Example: for /a/b/c
     * with only /a present, the lookup of /a/b/c gives null, /a/b is not found and the recursive
     * call creates it, then /a/b/c is created and read back. Returns null when the create
     * operation fails without throwing.
     */
    override fun createFolder(remotePath: String): CachedRemoteEntry? {
        FileLogger.debug("NextcloudConnection.createFolder: {}", remotePath)

        var wv = lookupFile(remotePath)
        if (wv != null)
            return wv

        val rparent = File(remotePath).parent
        // A path with no parent component, such as "/" or a bare name, ends the recursion with an
        // error here.
        if (rparent == null) {
            FileLogger.error("Could not find parent for remote folder: $remotePath")
            throw RemoteException(context.getString(StringResources.createFolderFailed))
        }

        var parent = findExistingFile(rparent)
        if (parent == null)
            parent = createFolder(rparent)

        if (parent == null)
            throw RemoteException(context.getString(StringResources.createFolderFailed))

        var op = CreateFolderOperation(remotePath, true)
        var result = op.execute(client)
        // The new folder is read back from the server, so the caller gets its server-side metadata
        // rather than a locally built entry.
        if (result.isSuccess) {
            wv = lookupFile(remotePath)
            return wv
        }

        return null
    }

    override fun openFile(remotePath: String): CachedRemoteEntry? = createFolder(remotePath)

    /**
     * Uses the entry cache when caching is enabled and a cache is open. No open cache, a null
     * cache answer or an exception from the cache all fall back to a live server listing, so cache
     * errors never reach the caller. The result can still be null when the server reports 404 or
     * 405 for the folder.
     */
    override fun listFiles(remotePath: String, foldersOnly: Boolean): List<CachedRemoteEntry?>? {
        FileLogger.debug("NextcloudConnection.listEntries: {}, foldersOnly: {}", remotePath, foldersOnly)

        var children: List<CachedRemoteEntry?>? = null
        val refreshRemoteCache = SyncState.getInstance().isRemoteEntryCacheEnabled()
        if (refreshRemoteCache) {
            FileLogger.debug("NextcloudConnection.listEntries: list entries from cache")
            try {
                val cache = entryCache
                if (cache != null) {
                    children = cache.listChildren(remotePath, foldersOnly)
                }
            }
            catch (e: Exception) {
                FileLogger.error("Failed to read remote entry cache", e)
            }
        }

        // A null from the cache counts as a miss and the server is asked; an empty list counts as
        // a hit and is returned as it is.
        if (children == null) {
            FileLogger.debug("NextcloudConnection.listEntries: fetch entries from server")
            children = fetchEntries(remotePath, foldersOnly)
        }

        return children
    }

    /**
     * Lists the entries of a folder on the server. Returns null if the folder is not found.
     */
    fun fetchEntries(remotePath: String, foldersOnly: Boolean): List<CachedRemoteEntry>? {
        // Each RemoteFile is wrapped with remotePath as its parent and then filtered. Skipped are
        // dot entries, names starting with a recycle-bin prefix (case-insensitive), the folder
        // itself, entries whose path ends with the suffix checked below and, when foldersOnly is
        // set, files.
        val op = ListFolderOperation(remotePath)
        val result1 = op.execute(client)
        if (result1.isSuccess) {
            val children: MutableList<CachedRemoteEntry> = ArrayList()
            for (entry in result1.data) {
                val remoteFile = entry as RemoteFile
                val path = remoteFile.remotePath
                val wv = CachedRemoteEntry(remotePath, remoteFile)

                // Filter out entries that should not be synced.
                val filename = wv.getName()
                if (filename == "." || filename == ".."
                    || filename.startsWith("#recycle", true)
                    || filename.startsWith("@recycle", true)
                ) {
                    FileLogger.verbose("==> {} IGNORE", filename)
                    continue
                }
                // path was captured before normalize, so the self check below compares the path
                // the library reported, not the normalized one.
                wv.normalize()

                // Ignore the folder itself.
                if (remotePath == path || remotePath + "/" == path) {
                    continue
                }

                // Entries with this suffix are treated as leftover part files, as the log says,
                // and deleted from the server during the listing; a failed or throwing delete is
                // only logged, and the entry is left out of the result either way.
                if (path!!.endsWith(lzVISyPOiULPdW.DHeyNc)) {
                    FileLogger.debug("Deleting old part file {}", path)
                    try {
                        val op2 = RemoveFileOperation(path)
                        val result2 = op2.execute(client)
                        if (!result2.isSuccess)
                            FileLogger.error("Failed to delete part file {}, result code={}", path, result2.code)
                    }
                    catch (e: Exception) {
                        FileLogger.error("Failed to delete part file {}", path, e)
                    }
                    continue
                }

                if (foldersOnly && !wv.isFolder()) {
                    continue
                }

                children.add(wv)
            }

            return children
        }

        // Both 404 and 405 map to null, which refreshFolder takes to mean the folder is gone from
        // the server.
        if (result1.httpCode == 404) {
            FileLogger.verbose("==> 404 Not found")
            return null
        }
        if (result1.httpCode == 405) {
            FileLogger.verbose("==> 405 Method Not Allowed")
            return null
        }
        // Unlike 404 and 405, a 403 is raised as NonFatalRemoteException instead of returning
        // null, so the caller sees the access failure.
        if (result1.httpCode == 403) {
            FileLogger.verbose("==> 403 Forbidden")
            throw NonFatalRemoteException("Cannot access $remotePath: ${result1.httpPhrase} (${result1.httpCode})")
        }

        // Other failures report the HTTP phrase and code, or the message of the exception when the
        // library caught one.
        val t = result1.exception
        if (t == null) {
            FileLogger.debug("Operation failed: result code = {}, ({} {})", result1.code, result1.httpCode, result1.httpPhrase)
            throw NonFatalRemoteException("Cannot list files in $remotePath: ${result1.httpPhrase} (${result1.httpCode})")
        }
        FileLogger.debug("Operation failed: result code = {}, exception: {}", result1.code, t, t)
        throw NonFatalRemoteException("Cannot list files in $remotePath: " + t.message)
    }

    protected fun getClient(): OwnCloudClient? {
        return client
    }

    override fun getAccount(): RemoteAccount {
        return remoteAccount
    }

    /**
     * Reads one entry's metadata from the server, never from the cache. The first data item is
     * taken as the entry and wrapped with its parent path, or an empty string when the path has no
     * parent. 404 and 405 give null and 403 gives NonFatalRemoteException. Any other failure goes
     * to throwForResult, which always throws, so the final return null is not reached on that
     * path.
     */
    override fun lookupFile(remotePath: String): CachedRemoteEntry? {
        FileLogger.debug("NextcloudConnection.getEntryMetadata: {}", remotePath)

        val op = ReadFileOperation(remotePath)
        val result = op.execute(client)
        if (result.isSuccess) {
            val rfile = result.data[0] as RemoteFile
            val parentPath = File(remotePath).parent ?: ""
            val wv = CachedRemoteEntry(parentPath, rfile)
            wv.normalize()
            return wv
        }
        if (result.httpCode == 404) {
            FileLogger.verbose("==> 404 Not found")
            return null
        }
        if (result.httpCode == 405) {
            FileLogger.verbose("==> 405 Method Not Allowed")
            return null
        }
        if (result.httpCode == 403) {
            FileLogger.verbose("==> 403 Forbidden")
            throw NonFatalRemoteException("Cannot access $remotePath: ${result.httpPhrase} (${result.httpCode})")
        }

        throwForResult(result)
        return null
    }

    /**
     * Returns cached metadata when the remote entry cache is in use, otherwise fetches it
     * from the server.
     */
    override fun findFile(remotePath: String): CachedRemoteEntry? {
        // While caching is enabled, the cache answer is final: null means not cached, and no
        // server lookup follows. entryCache must be open at that point, which prepareSync
        // provides.
        FileLogger.debug("NextcloudConnection.getEntryMetadataFromCache: path: {}", remotePath)

        if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
            return entryCache!!.getEntry(remotePath)
        }

        return lookupFile(remotePath)
    }

    /**
     * Open so subclasses can report a connection another way; isConnected delegates here.
     */
    open fun hasClient(): Boolean {
        return client != null
    }


    /**
     * Replaces the current client with a new one for serverUrl before the credentials are checked,
     * so the new client stays set even when the check throws. The username serves as user ID until
     * the user-info request returns the server's ID. An unauthorized result or a certificate error
     * raises AuthRemoteException; any other failure raises RemoteException with the result code.
     */
    @Throws(RemoteException::class)
    open fun login(serverUrl: String, username: String, authToken: String) {
        FileLogger.debug("NextcloudConnection.login: serverUrl={} username={}", serverUrl, username)

        val dav = Uri.parse(serverUrl)
        val c = OwnCloudClientFactory.create(dav, context, true)
        val cr = OwnCloudCredentialsFactory.newBasicCredentials(username, authToken)
        c.setCredentials(cr)
        c.setUserId(username)
        client = c

        val op = GetUserInfoOperation()
        val result = op.execute(c)
        if (result.isSuccess) {
            val user = result.data[0] as UserInfo
            FileLogger.debug("NextcloudConnection.login: user ID {}", user.id)
            c.setUserId(user.id)
        }
        else {
            if (result.code == RemoteOperationResult.ResultCode.UNAUTHORIZED) {
                throw AuthRemoteException(result.httpPhrase)
            }
            val code = result.code
            val t = result.exception
            if (t is CertificateCombinedException) {
                throw AuthRemoteException("Invalid SSL certificate", t)
            }

            throw RemoteException("Login failed, result code=$code", t)
        }
    }

    /**
     * Needs a client with basic credentials (the cast fails otherwise) and a NextcloudAccount. On
     * success it copies the client's URL, username and token into the account and sets the user
     * ID, account ID, email (empty becomes null) and quota. On failure throwForResult throws.
     */
    open fun refreshAccount() {
        val c = client!!
        val baseUrl = c.getBaseUri().toString()
        val credentials = c.getCredentials() as OwnCloudBasicCredentials
        val username = credentials.getUsername()
        val password = credentials.getAuthToken()

        FileLogger.debug("NextcloudConnection.refreshAccount: serverUrl={} username={}", baseUrl, username)

        val op = GetUserInfoOperation()
        val result = op.execute(c)
        if (result.isSuccess) {
            val user = result.data[0] as UserInfo
            FileLogger.debug("NextcloudConnection.refreshAccount: user ID {}", user.id)

            val account = getAccount() as NextcloudAccount
            account.setServerUrl(baseUrl)
            account.setUserName(username)
            account.setAuthToken(password)
            account.setUserId(user.id)
            // The account ID is built as "Nextcloud:" + user.id + "@" + baseUrl. It keys the entry
            // cache and the folder pairs.
            account.setAccountId("Nextcloud:" + user.id + "@" + baseUrl)

            account.setUserEmail(if (TextUtils.isEmpty(user.email)) null else user.email)
            account.setTotalQuota(user.quota.total)
            account.setUsedQuota(user.quota.used)
            // No total quota in the user info: query the quota of the root folder.
            if (user.quota.total <= 0) {
                val quotaOp = QuotaOperation("/")
                val quotaResult = quotaOp.execute(c)
                var used = 0L
                var total = 0L
                if (quotaResult.isSuccess) {
                    val quota = quotaResult.data[0] as QuotaInfo
                    val quotaUsed = quota.used
                    // Total is computed as used plus available. Example: used 2 GB and available 8
                    // GB store total 10 GB. A negative used stores 0 and 0, a negative available
                    // keeps used but stores total 0, and a failed request also stores 0 and 0.
                    if (quotaUsed >= 0) {
                        val quotaAvailable = quota.available
                        total = if (quotaAvailable >= 0) quotaUsed + quotaAvailable else 0L
                        used = quotaUsed
                    }
                }
                account.setUsedQuota(used)
                account.setTotalQuota(total)
            }
        }
        else {
            throwForResult(result)
        }
    }

    /**
     * Lets subclasses install or clear the client; hasClient follows whatever is set here.
     */
    protected fun setClient(c: OwnCloudClient?) {
        client = c
    }

    /**
     * Always throws, checking in order: certificate errors as RemoteException, unauthorized as
     * AuthRemoteException, then NonFatalRemoteException with the HTTP phrase and code when an HTTP
     * code above 0 was received, or with the library result code when none was.
     */
    private fun throwForResult(result: RemoteOperationResult<*>) {
        val t = result.exception
        if (t is CertificateCombinedException) {
            throw RemoteException("Invalid SSL certificate", t)
        }
        if (result.code == RemoteOperationResult.ResultCode.UNAUTHORIZED) {
            throw AuthRemoteException(result.httpPhrase)
        }

        FileLogger.debug("Operation failed: result code = {}, ({} {})", result.code, result.httpCode, result.httpPhrase)
        if (result.httpCode > 0) {
            throw NonFatalRemoteException("${getAccount().getDisplayName()}: ${result.httpPhrase} (${result.httpCode})")
        }

        throw NonFatalRemoteException(getAccount().getDisplayName() + ": " + result.code)
    }

    override fun isConnected(): Boolean {
        return hasClient()
    }

    /**
     * Drops the client first. For an account with credentials it then clears the stored token and
     * saves the account, so a later login must supply the token again.
     */
    override fun disconnect() {
        client = null
        val account = getAccount()
        if (account.hasCredentials()) {
            account.clearAuthToken()
            account.save()
        }
    }

    /**
     * Any unsuccessful result raises NonFatalRemoteException. The cache entry is removed only
     * after the server delete succeeds, which keeps the cache from losing entries the server still
     * has.
     */
    override fun removeFile(remotePath: String) {
        FileLogger.debug("NextcloudConnection.deleteEntry: {}", remotePath)

        val op = RemoveFileOperation(remotePath)
        val result = op.execute(client)
        if (!result.isSuccess) {
            throw NonFatalRemoteException("Can't delete " + remotePath, result.exception)
        }
        entryCache?.delete(remotePath)
    }

    /**
     * Progress callbacks feed a tracker sized to the remote entry. When the tracker throws
     * UserCancelException, the operation is cancelled and a flag is set. The flag is checked
     * before success, so a cancel raised by the tracker throws even if the operation still reports
     * success; a cancel reported by the library without the flag also becomes a user cancel.
     */
    override fun downloadFile(remoteEntry: RemoteFileInfo, localFile: File, listener: ProgressListener2): File? {
        FileLogger.debug("NextcloudConnection.downloadFile: {} => {}", remoteEntry.getPath(), localFile.path)
        val remotePath = remoteEntry.getPath()
        val op = DownloadFileOperation(remotePath, localFile.path)

        val tracker = TransferProgressTracker(true, 0L, remoteEntry.getSize2(), listener)

        val userCancel = AtomicReference(false)
        op.addProgressListener {progressRate, totalTransferredSoFar, totalToTransfer, filePath ->
            try {
                tracker.update(totalTransferredSoFar)
            }
            catch (e: UserCancelException) {
                op.cancel()
                userCancel.set(true)
            }
        }

        val result = op.execute(client)
        if (userCancel.get()) {
            throw RemoteException(UserCancelException())
        }
        if (result.isSuccess) {
            return localFile
        }
        if (result.isCancelled) {
            throw RemoteException(UserCancelException())
        }
        throw NonFatalRemoteException("Failed to download " + remotePath + ", result code=" + result.code, result.exception)
    }

    /**
     * Returns false without credentials, without a client, for an account that is not a
     * NextcloudAccount, or when a fresh login reports an auth failure. Other RemoteExceptions,
     * such as connection failures, are only logged and still return true. The login replaces the
     * current client as a side effect.
     */
    override fun supportsSync(): Boolean {
        FileLogger.debug("NextcloudConnection.isStillLoggedIn")
        if (!getAccount().hasCredentials() || !hasClient()) return false

        if (getAccount() !is NextcloudAccount) {
            return false
        }

        val account = getAccount() as NextcloudAccount
        try {
            val serverUrl = account.getBaseUrl()!!
            val username = account.getUsername()!!
            val pword = account.getAuthToken()!!
            login(serverUrl, username, pword)
        }
        catch (e: AuthRemoteException) {
            FileLogger.debug("NextcloudConnection.isStillLoggedIn: auth error", e)
            return false
        }
        catch (e: RemoteException) {
            FileLogger.debug("NextcloudConnection.isStillLoggedIn: error", e)
        }

        return true
    }

    /**
     * Uploads a file.
     */
    override fun uploadFile(folderToUploadTo: RemoteFileInfo, file: StorageFile, origEntry: RemoteFileInfo?, listener: ProgressListener2): RemoteFileInfo? {
        // Files larger than 10 * 1024 * 1024 = 10,485,760 bytes use the chunked operation only
        // when the server version is known and at least 10. Otherwise, including when the version
        // query fails, a single-request upload is used.
        FileLogger.debug("NextcloudConnection.uploadFile: {} => {}", file.getRawPath(), folderToUploadTo.getPath())

        if (file.length() > 10 * 1024 * 1024) { // 10M
            // Large files are uploaded in chunks when the server is version 10 or later.
            val v = getServerInfo()
            FileLogger.debug("OwnCloudVersion: {}", serverInfo)
            if (v != null && v.isAtLeast(Version("10"))) {
                return uploadFileWithRetries(folderToUploadTo, file, true, listener)!!
            }
        }
        return uploadFileWithRetries(folderToUploadTo, file, false, listener)
    }

    /**
     * A data item that is not a Version is not stored, so the call then returns the stored value,
     * which is still null at that point.
     */
    private fun getServerInfo(): Version? {
        val serverInfo = this.serverInfo
        if (serverInfo != null) {
            return serverInfo
        }

        val op = GetServerInfoOperation(context)
        val result = op.execute(client)
        if (!result.isSuccess) {
            FileLogger.error("Can't get Nextcloud/ownCloud server info. Result code: {}, http code: {}, http phrase: {}", result.code, result.httpCode, result.httpPhrase, result.exception)
            return null
        }

        val info = result.data[0]
        if (info is Version) {
            this.serverInfo = info
        }

        return this.serverInfo
    }

    /**
     * Uploads to a temporary sibling name, deletes any existing target, then renames the temporary
     * file to the real name, so a broken transfer never replaces the target. Example: notes.txt
     * into /docs is written as /docs/notes.txt~ttxpart~ and renamed to /docs/notes.txt. At most 3
     * attempts run, 3 s apart, and a retry happens only when the failure carries an exception that
     * AppUtils.isNetworkError accepts.
     */
    fun uploadFileWithRetries(folderToUploadTo: RemoteFileInfo, localFile: StorageFile, chunked: Boolean, listener: ProgressListener2): RemoteFileInfo? {
        FileLogger.debug("NextcloudConnection.uploadFileReal: {} => {}", localFile.getRawPath(), folderToUploadTo.getPath())

        val originalFileSize = localFile.length()
        val originalMtime = localFile.lastModified()
        val uploadPath = File(folderToUploadTo.getPath(), localFile.getName()).path
        val tempName = localFile.getName() + "~ttxpart~"
        val tempPath = File(folderToUploadTo.getPath(), tempName).path
        // The modification time is sent in whole seconds: 12,345,678 ms becomes "12345".
        val timestamp = (originalMtime / 1000).toString()
        var lastResultCode: RemoteOperationResult.ResultCode? = null
        var lastException: Exception? = null

        var op: UploadFileOperation
        if (chunked) {
            op = ChunkedUploadFileOperation(localFile, tempPath, HpXQ.vApK, null, timestamp, true)
        } else {
            op = UploadFileOperation(localFile, tempPath, "application/octet-stream", timestamp)
        }

        for (i in 0 until 3) {
            // Each attempt gets a new tracker, so reported progress starts again at zero on a
            // retry.
            val tracker = TransferProgressTracker(false, 0L, localFile.length(), listener)

            if (i > 0) {
                FileLogger.warn("RETRY({}) uploading {} => {}", i + 1, localFile.getRawPath(), folderToUploadTo.getPath())
                try {
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    // Ignore
                }
            }

            var fileChanged = false

            op.addProgressListener {progressRate, totalTransferredSoFar, totalToTransfer, filePath ->
                try {
                    tracker.update(totalTransferredSoFar)

                    // At every 512 KB boundary, check if the file has changed
                    if (totalTransferredSoFar % (512*1024) == 0L) {
                        if (localFile.length() != originalFileSize ||
                            localFile.lastModified() != originalMtime) {
                            // File has changed during upload - abort immediately
                            fileChanged = true
                            op.cancel()
                        }
                    }
                }
                catch (e: UserCancelException) {
                    op.cancel()
                }
            }

            var result = op.execute(client)
            if (result.isSuccess) {
                // The delete's result code is only logged, so a target that does not exist yet
                // does not stop the rename.
                FileLogger.debug("NextcloudConnection.uploadFile: delete old file {}, resultCode={}", uploadPath, RemoveFileOperation(uploadPath).execute(client).code)
                FileLogger.debug("NextcloudConnection.uploadFile: rename {} => {}", tempName, localFile.getRawPath())
                // The rename's result replaces the upload's, so a failed rename is handled like a
                // failed upload, including a retry when it carries a network exception.
                result = RenameFileOperation(tempName, tempPath, localFile.getName(), false).execute(client)
            }

            if (result.isSuccess) {
                // The final entry is read back from the server at its real name.
                return lookupFile(uploadPath)
            }
            if (result.isCancelled) {
                // Check if user cancelled or file changed
                if (fileChanged) {
                    throw FileChangedDuringUploadException("File changed during transfer, upload aborted:${localFile.getRawPath()}")
                }
                throw RemoteException(UserCancelException())
            }

            lastResultCode = result.code
            lastException = result.exception

            // A failure without an exception, or with one that is not a network error, stops the
            // loop after this attempt.
            if (lastException == null || !AppUtils.isNetworkError(lastException)) {
                break
            }

            FileLogger.error("Failed to upload " + localFile.getRawPath() + ", result code=" + lastResultCode, lastException)
        }

        if (lastResultCode != null || lastException != null) {
            throw NonFatalRemoteException("Failed to upload " + localFile.getRawPath() + ", result code=" + lastResultCode, lastException)
        }

        return null
    }

    /**
     * With caching enabled, opens the account's cache, keeps it for listFiles and findFile, and
     * rebuilds it at once. With caching disabled, it deletes the stored cache instead. syncMode is
     * not used. In both branches the account ID must be non-null.
     */
    override fun prepareSync(syncMode: SyncMode) {
        if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
            val accountId = getAccount().getAccountId()!!
            val a = RemoteEntryCache.Companion
            val cache = a.open(accountId)
            cache.setAccountId(accountId)
            this.entryCache = cache
            refreshRemoteEntryCache()
        }
        else {
            clearCache()
        }
    }

    /**
     * Returns -1 when caching is disabled, after clearing the cache; otherwise returns the count
     * from refreshPaths, which is 0 when no cache is open. Remote roots from all the account's
     * folder pairs are deduplicated exactly (case-sensitive) but sorted case-insensitively with a
     * stable sort, so [/Docs, /a, /docs] becomes [/a, /Docs, /docs].
     */
    fun refreshRemoteEntryCache(): Long {
        if (!SyncState.getInstance().isRemoteEntryCacheEnabled()) {
            clearCache()
            return -1
        }

        FileLogger.debug("NextcloudConnection.refreshRemoteEntryCache: {}", getAccount().getDisplayName())
        val startTime = System.currentTimeMillis()

        val status = SyncState.getInstance()
        val candidate = StringTemplate.from(context, StringResources.refreshingCloudCache).put("cloud_name", getAccount().getTypeName()).format().toString()
        status.setStatusText(candidate)
        status.setStatusDetail(null)
        status.notifyChanged()

        val folderPairs = FolderPair.getPairsForAccount(getAccount().getAccountId())

        val remoteRoots: MutableList<String> = ArrayList(folderPairs.size)
        for (folderPair in folderPairs) {
            val remoteRoot = folderPair.remoteFolder
            if (remoteRoots.contains(remoteRoot)) continue
            remoteRoots.add(remoteRoot)
        }
        remoteRoots.sortWith(Comparator { s1: String, s2: String -> s1.compareTo(s2, ignoreCase = true) })

        val changeCount = refreshPaths(remoteRoots)

        FileLogger.debug("NextcloudConnection.refreshRemoteEntryCache: {}, {} changes, {} ms", getAccount().getDisplayName(), changeCount, System.currentTimeMillis() - startTime)
        return changeCount
    }

    /**
     * Closes and forgets the cache; listFiles then reads from the server until the next
     * prepareSync.
     */
    override fun onSyncFinished(syncMode: SyncMode) {
        entryCache?.close()
        entryCache = null
    }

    /**
     * With no open cache, nothing is refreshed and 0 is returned. pruneRoots receives the current
     * root list before the walk. RemoteExceptions pass through unchanged and any other exception
     * is wrapped in RemoteException, so callers handle a single exception type.
     */
    private fun refreshPaths(remoteRoots: MutableList<String>): Long {
        var changeCount: Long = 0

        val cache = entryCache
        if (cache != null) {
            cache.pruneRoots(remoteRoots)

            try {
                for (remoteRoot in remoteRoots) {
                    changeCount += refreshFolder(remoteRoot, remoteRoot)
                }
            }
            catch (e: RemoteException) {
                throw e
            }
            catch (e: Exception) {
                throw RemoteException(e)
            }
        }

        return changeCount
    }

    /**
     * Walks one folder into the cache and returns the number of entries listed, not the number
     * that changed. A folder whose lookup or listing gives null is removed from the cache and
     * counts 0. Equal, non-null cached and server etags skip the folder and its whole subtree.
     * Example: a changed folder with 3 files and 2 unchanged subfolders returns 5.
     */
    private fun refreshFolder(remoteRoot: String, folderPath: String): Long {
        FileLogger.debug(ysPTJxYG.qpZUsLwSPdVvGOF, getAccount().getDisplayName(), remoteRoot, folderPath)
        val cache = entryCache!!
        val account = getAccount()
        val status = SyncState.getInstance()
        status.setStatusText(StringTemplate.from(context, StringResources.refreshingCloudCache).put("cloud_name", account.getTypeName()).format().toString())
        status.setStatusDetail(folderPath)
        status.notifyChanged()
        SyncState.getInstance().setCurrentFile(null)

        val subFolders: MutableList<String> = ArrayList()

        val parentEntry = lookupFile(folderPath)
        if (parentEntry == null) {
            // Folder can't be fetched: drop it and all of its children from the cache.
            FileLogger.debug("Can't fetch folder metadata, delete it and all its children: {}", folderPath)
            cache.delete(folderPath)
            return 0
        }

        // Compare the folder's etag with the cached entry.
        FileLogger.debug("Check folder entry in entry cache: {}", folderPath)
        val cachedEntry = cache.getEntry(folderPath)
        if (cachedEntry != null && parentEntry.getRev() != null && TextUtils.equals(cachedEntry.getRev(), parentEntry.getRev())) {
            // Same etag: the folder is not refreshed and its subfolders are not visited.
            FileLogger.debug("Same etag, don't need to refresh entry cache")
            return 0
        }
        FileLogger.debug("Etag changed or no etag, need to refresh entry cache")

        // See if we need to delete folder children that do not exist anymore in the cloud.
        val oldChildrenSet: MutableSet<String> = HashSet()
        val oldChildren = cache.listChildren(folderPath, false)
        if (oldChildren != null) {
            for (oldChild in oldChildren) {
                // Paths are compared lowercased with the default locale, so a child whose name
                // changed only in letter case counts as still present and is not deleted.
                oldChildrenSet.add(oldChild.getPath().lowercase(Locale.getDefault()))
            }
        }

        val newChildren = fetchEntries(folderPath, false)
        if (newChildren == null) {
            // Folder can't be listed: drop it and all of its children from the cache.
            FileLogger.debug("Can't fetch folder children, delete it and all its children: {}", folderPath)
            cache.delete(folderPath)
            return 0
        }

        for (newChild in newChildren) {
            oldChildrenSet.remove(newChild.getPath().lowercase(Locale.getDefault()))

            // Files are stored now; subfolders are only collected, because each one is stored as
            // the parentEntry of its own recursive call.
            if (newChild.isFolder()) {
                subFolders.add(newChild.getPath())
            } else {
                cache.upsert(remoteRoot, newChild)
            }
        }

        // Delete cached children that do not exist anymore.
        FileLogger.debug("Delete old children that do not exist anymore: {}, {} {}", folderPath, oldChildrenSet.size, if (oldChildrenSet.size == 1) "child" else "children")
        for (oldChildPath in oldChildrenSet) {
            cache.delete(oldChildPath)
        }

        // The folder's new etag is stored only after its children are updated. If the walk stops
        // before this line, the old etag stays and the next refresh lists this folder again.
        cache.upsert(remoteRoot, parentEntry)
        var changeCount: Long = newChildren.size.toLong()

        // Uses the default case-sensitive string order, unlike the case-insensitive sort of the
        // roots.
        subFolders.sort()
        for (i in subFolders.indices) {
            val rf = subFolders[i]
            changeCount += refreshFolder(remoteRoot, rf)
        }

        return changeCount
    }

    companion object {
        /**
         * Runs once when the class is initialized, before any instance exists, and installs a
         * library-wide adapter. Library info and warn messages land at FileLogger debug level, and
         * trace messages at verbose level.
         */
        init {
            // Route the library's log output to the app log.
            LibraryLog.setAdapter(object : LibraryLog.Adapter {
                override fun debug(tag: String, message: String) {
                    FileLogger.debug("({}) {}", tag, message)
                }

                override fun error(tag: String, message: String, t: Throwable?) {
                    FileLogger.debug("({}) {}", tag, message, t)
                }

                override fun info(tag: String, message: String) {
                    FileLogger.debug("({}) {}", tag, message)
                }

                override fun warn(tag: String, message: String) {
                    FileLogger.debug("({}) {}", tag, message)
                }

                override fun verbose(tag: String, message: String) {
                    FileLogger.verbose("({}) {}", tag, message)
                }

                override fun trace(tag: String, message: String) {
                    FileLogger.verbose("({}) {}", tag, message)
                }
            })
        }
    }
}
