/*
 * Adapts the Box content SDK to the RemoteFileClient contract by mapping slash-separated remote
 * paths to Box item ids. An EntryCache keyed by lowercased path holds BoxEntry objects. Path
 * lookups climb to a cached ancestor, then page through each parent folder's items and cache every
 * child, so later calls reuse the ids. authenticate builds the BoxSession from the account's
 * stored auth info, and the session's auth listener writes created or refreshed tokens back to the
 * account. SDK failures go through handleException, which rethrows them as RemoteException, and
 * the cache is reset to its root entries before and after each sync.
 */
package com.cylenex.box

import android.content.Context
import android.os.Looper
import app.core.AppDependencies
import app.core.BackgroundExecutor
import app.core.BoxAccount
import com.box.androidsdk.content.BoxConfig
import com.box.androidsdk.content.BoxApiFile as BoxRequestFactory
import app.core.BoxDownloader
import app.core.BoxUserInfo
import app.core.FileLogger
import com.box.androidsdk.content.BoxApiFolder as FolderRequestFactory
import app.core.Hashing
import app.core.ProgressListener2
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import app.core.StorageFile
import app.core.StringResources
import com.box.androidsdk.content.BoxApiUser as UserRequestFactory
import com.box.androidsdk.content.BoxException
import com.box.androidsdk.content.auth.BoxAuthentication
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo
import com.box.androidsdk.content.models.BoxFile
import com.box.androidsdk.content.models.BoxFolder
import com.box.androidsdk.content.models.BoxIteratorItems
import com.box.androidsdk.content.models.BoxSession
import com.box.androidsdk.content.models.BoxUser
import com.box.androidsdk.content.requests.BoxRequestsFolder
import com.box.androidsdk.content.requests.BoxResponse
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.remote.RemoteException
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.math.min

/**
 * One instance serves one BoxAccount; the context must be injected before init reads resources, so
 * the order of steps in init matters.
 */
class BoxConnection(private val remoteAccount: BoxAccount) : RemoteFileClient() {
    /**
     * Null until authenticate runs and again after disconnect; every request factory below is
     * built from this value.
     */
    private var session: BoxSession? = null

    /**
     * Shared by lookups, listing, upload, folder creation and removal, and cleared only by
     * prepareSync and onSyncFinished.
     */
    private val cache: EntryCache = EntryCache()
    /**
     * Filled by AppDependencies.inject in init; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    init {
        // Dependencies
        AppDependencies.inject(this)
        // Box API client settings from resources
        BoxConfig.CLIENT_ID = context.getString(StringResources.boxClientId)
        BoxConfig.CLIENT_SECRET = context.getString(StringResources.boxClientSecret)
        BoxConfig.REDIRECT_URL = context.getString(StringResources.boxRedirectUrl)
        // Builds a session from saved auth info when the account has some; the boolean result is
        // ignored here.
        isConnected()
    }

    /**
     * Pages through a folder's items, wraps each file or folder in a BoxEntry under folderPath and
     * caches it, then returns them in server order. It returns only on success, because
     * handleException always throws.
     */
    private fun fetchFolderContents(folderPath: String, folderId: String): ArrayList<BoxEntry> {
        FileLogger.debug("BoxConnection.fetchFolderContents folderPath={} folderId={}", folderPath, folderId)
        val startTime: Long = System.currentTimeMillis()
        val entries = ArrayList<BoxEntry>()
        val requestFactory = FolderRequestFactory(session)
        try {
            val request: BoxRequestsFolder.GetFolderItems? = requestFactory.getItemsRequest(folderId)
            // Limits the response to the fields the logs and BoxEntry read here.
            request!!.setFields("id", "type", "name", "size", "modified_at", "content_modified_at", "sha1")
            // Page size of 1000 items per request.
            request.setLimit(1000)
            request.setOffset(0)
            var result: BoxIteratorItems = request.setTimeOut(30000).send() as BoxIteratorItems
            // Total item count reported by the server; it bounds the paging loop below.
            val fullSize = result.fullSize()
            var numItems: Long = 0
            while (true) {
                for (item in result) {
                    numItems++
                    if (item.type == "file") {
                        FileLogger.verbose("==> name={} id={}, type={}, size={}, modified_at={} content_modified_at={}, sha1={}",
                            item.name, item.id, item.type, (item as BoxFile).size, item.modifiedAt,
                            (item as BoxFile).contentModifiedAt, (item as BoxFile).sha1)
                    } else {
                        FileLogger.verbose("==> name={} id={}, type={}, modified_at={}",
                            item.name, item.id, item.type, item.modifiedAt)
                    }
                    // Any item type other than file or folder is logged and left out of both the
                    // result and the cache.
                    if (item.type != "folder" && item.type != "file") {
                        FileLogger.error("Unknown object type: name={}, type={}", item.name, item.type)
                    } else {
                        val entry = BoxEntry(folderPath, item)
                        entries.add(entry)
                        // Caching every child lets findFolderId and lookupFile resolve sibling
                        // paths later without another request.
                        cache.put(entry.getPath(), entry)
                    }
                }
                // Next page start is the current offset plus limit. With 2500 items the offsets
                // are 0, 1000 and 2000, and after the third page 3000 >= 2500 ends the loop.
                val offset = (result.offset().toInt() + result.limit().toInt())
                if (offset >= fullSize) {
                    val elapsedTime: Long = System.currentTimeMillis() - startTime
                    FileLogger.debug(
                        "({} ms) BoxConnection.fetchFolderContents folderPath={} folderId={} items={}",
                        elapsedTime,
                        folderPath,
                        folderId,
                        numItems
                    )
                    break
                } else {
                    // The same request object is resent with only the offset changed, so fields
                    // and limit carry over.
                    request.setOffset(offset)
                    result = request.setTimeOut(30000).send() as BoxIteratorItems
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
        return entries
    }

    /**
     * Find id of the a remote folder by it's full path
     *
     * @param path of the remote folder
     * @return the id value of the folder or null if it was not found.
     */
    private fun findFolderId(path: String): String? {
        // check cache, maybe it's there
        val entry: BoxEntry? = cache[path]
        if (entry != null) {
            return entry.getId()
        }

        // keep looking for the folder id, cache all entries in the way
        val parentPath = path.substring(0, path.lastIndexOf("/"))
        // Recursion climbs one path segment at a time until it reaches a cached entry. For "/a/b"
        // it tries "/a" and then "", which the cache always holds as the root, and then it fetches
        // each level on the way back down.
        val parentId = findFolderId(parentPath)
        if (parentId != null) {
            // Fetching the parent's contents caches all of its children, including the folder
            // asked for if it exists.
            fetchFolderContents(parentPath, parentId)

            // is the requested folder in the cache
            val entry: BoxEntry? = cache[path]
            if (entry != null) {
                return entry.getId()
            }
        }
        // Reached when an ancestor cannot be resolved or the folder is not among its parent's
        // children.
        return null
    }

    /**
     * Always throws: RemoteException passes through unchanged, any other non-Box exception is
     * wrapped, and a BoxException gets a message with its HTTP code and the start of the response
     * body.
     */
    private fun handleException(e: Exception) {
        if (e is RemoteException) {
            throw e
        } else if (e !is BoxException) {
            throw RemoteException(e)
        }
        var httpResp: String? = null
        val response = e.response
        if (response != null) {
            // Keeps at most the first 128 characters of the response body in the message.
            httpResp = response.substring(0, min(128, response.length))
        }
        val descr = String
            .format("%s (http code: %s, http resp: %s", e.message, e.responseCode, httpResp)
        throw RemoteException(descr, e)
    }

    /**
     * Blocks on the future returned by session.refresh(). It returns true only when the response
     * reports success; every other outcome is logged through the catch or falls through to false.
     */
    private fun refreshToken(): Boolean {
        try {
            val response: BoxResponse = session!!.refresh().get() as BoxResponse
            if (response.isSuccess) {
                return true
            } else if (response.exception != null) {
                if (response.exception != null) {
                    throw RemoteException(response.exception)
                }
                return true
            }
        } catch (e: Exception) {
            FileLogger.error("Failed to refresh access token", e)
        }
        return false
    }

    fun getSession(): BoxSession? {
        return session
    }

    val userInfo: BoxUserInfo
        /**
         * Each read sends a fresh current-user request with all user fields; only BoxException is
         * converted here.
         */
        @Throws(RemoteException::class)
        get() {
            try {
                val request = UserRequestFactory(session).getCurrentUserInfoRequest()
                val boxUser = request.setFields(*BoxUser.ALL_FIELDS)
                    .setTimeOut(30000).send() as BoxUser
                return BoxUserInfo(boxUser)
            } catch (e: BoxException) {
                throw RemoteException("Can't fetch user info", e)
            }
        }

    override fun getAccount(): BoxAccount {
        return remoteAccount
    }

    companion object {
        /**
         * Produces JSON for logging in which each token is cut to its first six characters
         * followed by "[...]"; the original info is left unchanged because the edits go to a
         * clone.
         */
        private fun toRedactedJson(info: BoxAuthenticationInfo?): String? {
            if (info == null) {
                return null
            }
            val redactedInfo = BoxAuthenticationInfo()
            BoxAuthenticationInfo.cloneInfo(redactedInfo, info)
            val accessToken: String? = info.accessToken()
            if (accessToken != null) {
                val startToken: String = accessToken.substring(0, 6)
                redactedInfo.setAccessToken("$startToken[...]")
            }
            val refreshToken: String? = info.refreshToken()
            if (refreshToken != null) {
                val startToken: String = refreshToken.substring(0, 6)
                redactedInfo.setRefreshToken("$startToken[...]")
            }
            return redactedInfo.toJson()
        }
    }

    /**
     * Authenticate with the Box API.
     *
     * @param authInfo Box auth info
     */
    fun authenticate(authInfo: BoxAuthenticationInfo) {
        FileLogger.debug("Authenticating with OAuth: {}", toRedactedJson(authInfo))
        // Each call creates a new session that replaces any earlier one in the field at the end.
        val session: BoxSession = BoxSession(context, authInfo, null)
        // Suppresses the SDK's auth error UI after login, so auth failures reach only the listener
        // below.
        session.suppressAuthErrorUIAfterLogin(true)
        session.setSessionAuthListener(object : BoxAuthentication.AuthListener {
            override fun onAuthCreated(info: BoxAuthenticationInfo) {
                FileLogger.debug("Auth token created: {}", toRedactedJson(info))
                // Persists the new token on the account so a later parseAuthInfo call in
                // isConnected finds it.
                getAccount().setAuthInfo(info)
            }

            override fun onAuthFailure(authInfo: BoxAuthenticationInfo, ex: Exception) {
                FileLogger.error("Auth failed: {}", toRedactedJson(authInfo), ex)
                if (ex is BoxException) {
                    FileLogger.error(
                        "  BoxException: errorType: {}, reponseCode: {}, response: {}",
                        ex.errorType,
                        ex.responseCode,
                        ex.response
                    )
                }
            }

            override fun onRefreshed(authInfo: BoxAuthenticationInfo) {
                FileLogger.debug("Auth token refreshed: {}", toRedactedJson(authInfo))
                getAccount().setAuthInfo(authInfo)
            }

            override fun onLoggedOut(authInfo: BoxAuthenticationInfo, ex: Exception) {
                FileLogger.debug("Logged out: {}", toRedactedJson(authInfo))
                // Clearing the stored token means the next isConnected call finds no auth info and
                // returns false.
                getAccount().clearAuthToken()
            }
        })
        this.session = session
    }

    /**
     * Check if we have a valid connection/access token.
     *
     * @return true if we have a valid connection/access token; false otherwise
     */
    override fun isConnected(): Boolean {
        // Rebuilds the session from stored auth info on every call. On the main thread the token
        // refresh runs in the background and true is returned before its outcome is known; on a
        // worker thread the refresh result is returned directly.
        val authInfo: BoxAuthenticationInfo? = getAccount().parseAuthInfo()
        if (authInfo != null) {
            authenticate(authInfo)
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // We are on UI thread, run refresh on worker thread
                BackgroundExecutor.execute { refreshToken() }
                return true
            } else {
                // We are on a worker thread, it's safe to run ad hoc request on the current thread
                return refreshToken()
            }
        }
        return false
    }

    override fun toRemotePath(localFile: StorageFile): String? {
        try {
            // The use block closes the input stream whether hashing succeeds or throws.
            localFile.openInputStream().use { f ->
                val t0: Long = System.currentTimeMillis()
                val sha1: String = Hashing.sha1(f)
                val tt: Long = System.currentTimeMillis() - t0
                FileLogger.verbose(
                    "SHA-1 for {} ({} bytes): {} ({} ms)",
                    localFile.getRawPath(),
                    localFile.length(),
                    sha1,
                    tt
                )
                // Returns the SHA-1 text from Hashing.sha1 over the file content; null is returned
                // when reading or hashing fails.
                return sha1
            }
        } catch (e: Exception) {
            FileLogger.error("Can't compute SHA-1 for file {}", localFile.getRawPath(), e)
        }
        return null
    }

    override fun disconnect() {
        // Only drops the session reference; cached entries are kept.
        session = null
    }

    /**
     * Delete file or folder.
     *
     * @param remotePath path of the file or folder to delete
     */
    override fun removeFile(remotePath: String) {
        // A path that cannot be resolved makes this a no-op.
        val entry: BoxEntry? = lookupFile(remotePath)
        if (entry != null) {
            try {
                // Folders and files are deleted through different request factories, chosen by the
                // cached entry's kind.
                if (entry.isDirectory()) {
                    FolderRequestFactory(session).getDeleteRequest(entry.getId())
                        .setTimeOut(30000).send()
                } else {
                    BoxRequestFactory(session).getDeleteRequest(entry.getId())
                        .setTimeOut(30000).send()
                }

                // Remove all entries for the given path
                cache.remove(remotePath)
            } catch (e: BoxException) {
                handleException(e)
            }
        }
    }

    /**
     * Download file from the remote folder
     *
     * @param remoteEntry remote entry of the source (file)
     * @param localFile   File object of target file
     */
    override fun downloadFile(remoteEntry: RemoteFileInfo, localFile: File, listener: ProgressListener2): File? {
        // The cast requires an entry produced by this client; any failure is rethrown by
        // handleException.
        try {
            BoxDownloader(this).download(
                remoteEntry as BoxEntry,
                localFile,
                listener
            )
            return localFile
        } catch (e: Exception) {
            handleException(e)
        }
        return null
    }

    override fun supportsSync(): Boolean {
        // Sync availability depends only on whether the account holds credentials, not on a live
        // session.
        return getAccount().hasCredentials()
    }

    /**
     * Return list of files and folders in the remote folder.
     *
     * @param remotePath  entry to list
     * @param foldersOnly list folders only
     * @return list of all entries in the give remote folder
     */
    override fun listFiles(remotePath: String, foldersOnly: Boolean): List<RemoteFileInfo>? {
        FileLogger.debug("BoxConnection.listEntries: path: {}, foldersOnly: {}", remotePath, foldersOnly)
        // Listing always fetches the folder from the server, even when its id was already cached;
        // null means the folder could not be resolved.
        val folderId = findFolderId(remotePath)
        if (folderId != null) {
            val allEntries = fetchFolderContents(remotePath, folderId)
            if (foldersOnly) {
                val dirs = ArrayList<BoxEntry>()
                for (entry in allEntries) {
                    if (entry.isDirectory()) {
                        dirs.add(entry)
                    }
                }
                return dirs
            }
            return allEntries
        }
        return null
    }

    override fun prepareSync(mode: SyncMode) {
        // Starting each sync with only the root entries forces fresh ids and metadata from the
        // server.
        cache.clear()
    }

    override fun onSyncFinished(mode: SyncMode) {
        cache.clear()
    }

    override fun uploadFile(
        folder: RemoteFileInfo,
        local: StorageFile,
        prev: RemoteFileInfo?,
        listener: ProgressListener2
    ): RemoteFileInfo? {
        try {
            val entry: BoxEntry = FileUploader(this).upload(
                folder as BoxEntry,
                local, prev, listener
            )
            // Caching the uploaded entry lets later lookups of its path skip a folder fetch.
            cache.put(entry.getPath(), entry)
            return entry
        } catch (e: Exception) {
            handleException(e)
        }
        return null
    }

    /**
     * Creates the folder at remotePath. The parent is taken only from the cache; when it is
     * missing, the prefix is created first by recursion. For "/a/b" with nothing cached, "/a" is
     * created under the root cached at "", and then "b" is created under it.
     */
    override fun openFile(remotePath: String): BoxEntry? {
        FileLogger.debug("createFolder {}", remotePath)
        val requestFactory = FolderRequestFactory(session)

        // Get parent entry
        val pos = remotePath.lastIndexOf("/")
        val prefix = remotePath.substring(0, pos)
        val folderName = remotePath.substring(pos + 1)
        var parentEntry: BoxEntry? = cache[prefix]
        if (parentEntry == null) {
            parentEntry = openFile(prefix)
        }
        val parentId: String = parentEntry!!.getId()

        // Create remote folder
        try {
            val remoteFolder: BoxFolder = requestFactory
                .getCreateRequest(parentId, folderName)
                .setTimeOut(30000).send() as BoxFolder
            // The entry is built with the parent prefix, matching how fetchFolderContents
            // constructs children.
            val newEntry = BoxEntry(prefix, remoteFolder)
            cache.put(remotePath, newEntry)
            return newEntry
        } catch (e: BoxException) {
            handleException(e)
        }
        return null
    }

    override fun createFolder(remotePath: String): BoxEntry? = openFile(remotePath)

    /**
     * Serves the path from the cache when possible; otherwise it resolves the parent folder,
     * fetches its contents and checks the cache again.
     */
    override fun lookupFile(remotePath: String): BoxEntry? {
        FileLogger.debug("BoxConnection.getEntryMetadata: path: {}", remotePath)
        var entry: BoxEntry? = cache[remotePath]
        if (entry == null) {
            val pos = remotePath.lastIndexOf("/")
            val dir = remotePath.substring(0, pos)
            // An unresolvable parent means the entry cannot exist, so null is returned without a
            // request.
            val id = findFolderId(dir) ?: return null
            fetchFolderContents(dir, id)
            entry = cache[remotePath]
        }
        return entry
    }

    /**
     * Maps lowercased paths to entries, so lookups ignore letter case. clear always leaves the
     * root entries in place.
     */
    class EntryCache {
        private val entries: MutableMap<String, BoxEntry?> = HashMap()

        init {
            clear()
        }

        fun clear() {
            entries.clear()

            // prime cache with first root values
            entries[""] = BoxEntry.createRoot()
            entries["/"] = BoxEntry.createRoot()
        }

        /**
         * Removes the path itself and every key below it. Removing "/a" drops "/a" and "/a/b" but
         * keeps "/ab", because the prefix compared is "/a/".
         */
        fun remove(path: String) {
            val pathLC = path.lowercase(Locale.getDefault())
            entries.remove(pathLC)

            // add postfix slash for exact comparison to avoid false positives
            val pathSlash = if (pathLC.endsWith("/")) pathLC else "$pathLC/"

            // remove all cached entries that start with the given path
            entries.keys.removeAll { key -> key.startsWith(pathSlash) }
        }

        /**
         * Keys are lowercased with the default locale on both put and get, so lookups match stored
         * keys under the same locale.
         */
        operator fun get(path: String): BoxEntry? {
            val pathLC: String = path.lowercase(Locale.getDefault())
            return entries[pathLC]
        }

        fun put(path: String, entry: BoxEntry?) {
            val pathLC: String = path.lowercase(Locale.getDefault())
            entries[pathLC] = entry
        }
    }
}
