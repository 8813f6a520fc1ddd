/*
 * Connects the sync engine to one Dropbox account for account info, metadata lookups, folder
 * listings, uploads, downloads, deletes and content hashes. SDK calls made here go through one
 * lazily built client from getClient. Team-space paths go through getClientForPath, which gives a
 * client rooted at the account's namespace. When the remote cache is enabled,
 * refreshCache(SyncMode) must run first to open and fill an EntryCache, which listEntries,
 * getEntryMetadataFromCache and deleteEntry then read, and closeCache releases it. Cache refreshes
 * walk each top-level sync folder page by page, saving the listing cursor after every page so
 * later refreshes resume from it. SDK failures are rethrown as RemoteException, or
 * NonFatalRemoteException where the sync can carry on.
 */
package com.cylenex.dropbox

import android.text.TextUtils

import com.dropbox.core.BadRequestException
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.RateLimitException
import com.dropbox.core.oauth.DbxOAuthException
import com.dropbox.core.v2.common.PathRoot
import com.dropbox.core.v2.files.DeleteErrorException
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.GetMetadataErrorException
import com.dropbox.core.v2.files.ListFolderContinueErrorException
import com.dropbox.core.v2.files.ListFolderErrorException
import com.dropbox.core.v2.files.ListFolderResult
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncPair
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.util.HttpClient
import com.cylenex.autosync.util.Utils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.Formatter
import java.util.Locale

import tt.AppContextHolder
import tt.AppLog
import tt.ContentHasher
import tt.DropboxClient
import tt.DropboxCredential
import tt.DropboxDownloader
import tt.DropboxEntry
import tt.DropboxHttpRequestor
import tt.DropboxRequestConfig
import tt.DropboxUploader
import tt.HttpMediaType
import tt.HttpRequest
import tt.HttpRequestBody
import tt.HttpResponse
import tt.LocalFile
import tt.RawAccountInfo
import tt.RemoteConnection
import tt.RemoteEntry
import tt.RemoteRoot
import tt.StringIds
import tt.TextTemplate
import tt.TransferListener

class DropboxConnection(private val account: DropboxAccount) : RemoteConnection() {

    /**
     * Built on first use by getClient and reset to null by clearAccount, so the next call rebuilds
     * it from whatever tokens the account then holds.
     */
    private var cachedClient: DropboxClient? = null
    /**
     * Opened and loaded by refreshCache(SyncMode) and set back to null by closeCache; outside that
     * window, the cache-reading paths fall back to live calls or fail on the !! checks.
     */
    private var cache: EntryCache? = null
    /**
     * Set by refreshCache(SyncMode): true when caching is off, otherwise true only when the
     * refresh returned a nonzero count (-1 also counts as nonzero).
     */
    private var cacheReady = true

    /**
     * Makes two SDK calls and one raw HTTP call per read, so it costs three round trips; any SDK
     * DbxException becomes a RemoteException, while a failed home-path lookup only leaves homePath
     * null.
     */
    @get:Throws(RemoteException::class)
    val currentAccount: RawAccountInfo
        get() {
            AppLog.debug("DropboxConnection.getRawAccount")
            try {
                val account = getClient().users().getCurrentAccount()
                AppLog.debug("FullAccount: {}", account)
                val accountId = account.a()
                val accountName = account.c().a()
                val accountEmail = account.b()
                val spaceUsage = getClient().users().getSpaceUsage()
                AppLog.debug("SpaceUsage: {}", spaceUsage)
                val spaceAllocation = spaceUsage.a()
                // The total comes from c() when f() holds, else from d() when g() holds, and is 0
                // when neither does.
                val spaceTotal = when {
                    spaceAllocation.f() -> spaceAllocation.c().a()
                    spaceAllocation.g() -> spaceAllocation.d().a()
                    else -> 0L
                }
                val spaceUsed = spaceUsage.b()
                val rootInfo = account.d()
                // Resolved separately through the raw endpoint, because this getter reads the
                // value from the JSON root_info map rather than from the SDK account object.
                val homePath = homePath
                return RawAccountInfo(
                    accountId, accountName, accountEmail, spaceTotal, spaceUsed,
                    rootInfo.b(), rootInfo.a(), homePath,
                )
            } catch (ex: com.dropbox.core.DbxException) {
                throw RemoteException(ex)
            }
        }

    override fun getAccount(): DropboxAccount {
        return account
    }

    override fun isLoggedIn(): Boolean {
        // Only a missing or rejected access token counts as logged out. Other failures, such as network
        // errors, assume the user is still logged in so a transient error does not sign them out.
        if (account.accessToken == null) return false
        return try {
            // The returned account is discarded; the call only probes whether the stored token is
            // still accepted.
            getClient().users().getCurrentAccount()
            true // user is still logged in
        } catch (ex: InvalidAccessTokenException) {
            AppLog.error("User was probably logged out", ex)
            false // logged out
        } catch (ex: Exception) {
            // we are not sure, assume it is still logged in
            AppLog.error("Cannot check if user is logged in, assume he still is", ex)
            true
        }
    }

    private fun clearCache() {
        // Clears the stored cache for this account's key through the factory, not just the
        // in-memory instance held in the cache field.
        val cacheKey = account.cacheKey()
        EntryCache.Factory.clear(cacheKey)
    }

    /**
     * Calls the get_current_account endpoint directly with a bearer token and reads
     * root_info.home_path from the JSON reply. A non-success status, a missing root_info, or any
     * exception yields null, and the response is always closed in the finally block.
     */
    private val homePath: String?
        get() {
            val client = HttpClient.sharedClient()
            val request = HttpRequest.Builder().url("https://api.dropboxapi.com/2/users/get_current_account")
                .header("Authorization", "Bearer " + account.accessToken)
                .post(HttpRequestBody.create("null", HttpMediaType.get("application/json"))).build()
            var response: HttpResponse? = null
            try {
                response = client.newCall(request).execute()
                if (!response.isSuccessful) {
                    AppLog.error(
                        "Cannot find user's home path: {} {}\n{}", response.code, response.message,
                        response.body!!.string()
                    )
                    return null
                }
                val gsonBuilder = com.google.gson.GsonBuilder().create()
                val json = gsonBuilder.fromJson(response.body!!.charStream(), Map::class.java)!!
                val root_info = json["root_info"] as Map<*, *>? ?: return null
                return root_info["home_path"] as String?
            } catch (ex: Exception) {
                AppLog.error("Cannot find user's home path", ex)
                return null
            } finally {
                Utils.closeQuietly(response)
            }
        }

    @Synchronized
    private fun getClient(): DropboxClient {
        // The client is built only when an access token exists. With no token and no cached
        // client, the !! below throws, so callers need a logged-in account.
        if (cachedClient == null && account.accessToken != null) {
            val credential = DropboxCredential(
                account.accessToken,
                account.accessTokenExpiresAt, account.refreshToken,
                AppContextHolder.appContext().getString(StringIds.dropbox_app_key)
            )
            // The credential carries the refresh token and app key, which is what lets
            // refreshAccessToken later obtain new tokens through this same client.
            cachedClient = DropboxClient(createClient(), credential)
        }
        return cachedClient!!
    }

    @Synchronized
    fun getClientForPath(path: String): DropboxClient {
        var client = getClient()
        // Team paths get a derived client whose path root is built by PathRoot.c from the
        // account's rootNamespaceId; personal paths use the shared client unchanged.
        if (RemoteRoot.isTeamPath(path)) {
            client = client.withPathRoot(PathRoot.c(account.rootNamespaceId))
        }
        return client
    }

    /**
     * Lists one folder straight from the server, bypassing the cache. It returns null when the
     * path is missing or is not a folder, and otherwise returns the children, optionally folders
     * only, with each child's parent set to the folder's own path.
     */
    private fun listEntriesReal(path: String, foldersOnly: Boolean): List<DropboxEntry>? {
        AppLog.debug("DropboxConnection.listEntriesReal: {} foldersOnly: {}", path, foldersOnly)
        val entry = getEntryMetadata(path)
        if (entry == null || !entry.isFolder) return null // not a folder or not found
        val client = getClientForPath(path)
        var encodedPath = RemoteRoot.toDropboxPath(path)
        // The root is sent as an empty string, since the listing API names the root that way
        // rather than as "/".
        if (encodedPath == "/") encodedPath = ""
        val remoteEntries = ArrayList<DropboxEntry>()
        try {
            // list the folder page by page
            var result: ListFolderResult? = client.files().listFolder(encodedPath)
            while (result != null) {
                for (metadata in result.b()) {
                    AppLog.trace("==> {}", metadata)
                    if (foldersOnly && metadata !is FolderMetadata) continue
                    val remoteEntry = DropboxEntry(entry.path, metadata)
                    // skip the team folder that is the user's own home folder
                    if (RemoteRoot.isTeamPath(remoteEntry.path) && TextUtils.equals(
                            RemoteRoot.toDropboxPath(remoteEntry.path),
                            account.homePath
                        )
                    ) continue
                    remoteEntries.add(remoteEntry)
                }

                // While c() on the page is true, a() is passed to listFolderContinue for the next
                // page; otherwise the loop ends after this page.
                result = if (result.c()) client.files().listFolderContinue(result.a()) else null
            }
        } catch (ex: ListFolderErrorException) {
            // Only this one error shape is turned into a null result, matching the result for a
            // missing folder above; any other listing error is rethrown.
            if (ex.errorValue.d() && ex.errorValue.c().c()) {
                // not found
            } else throw RemoteException(ex)
            return null
        } catch (ex: com.dropbox.core.DbxException) {
            throw RemoteException(ex)
        }
        return remoteEntries
    }

    @Throws(RemoteException::class)
    private fun refreshRemoteEntryCache(path: String): Long {
        AppLog.debug("DropboxConnection.refreshRemoteEntryCache: {}:{}", account.accountIdentifier(), path)

        // save initial status for progress indication
        val startTime = System.currentTimeMillis()
        val context = AppContextHolder.appContext()
        val state = SyncState.instance()
        state.setStatusTitle(
            TextTemplate.from(context, StringIds.status_checking_changes)
                .put("cloud_name", context.getString(StringIds.cloud_name)).format().toString()
        )
        state.setStatusDetail(path)
        state.notifyStatusChanged()

        // get the client
        val cache = cache
        // The root is turned into an empty string before building both the cursor key and the API
        // path.
        val folderPath = if (path == "/") "" else path
        val encodedPath = folderPath.lowercase(Locale.ROOT)
        var cursor = cache!!.getCursor(encodedPath)
        val client = getClientForPath(folderPath)
        val dropboxPath = RemoteRoot.toDropboxPath(folderPath)

        // Start retrieving metadata
        var changes: Long = 0
        try {
            var r: ListFolderResult? = null
            // A cursor the server rejects (ListFolderContinueErrorException or
            // BadRequestException) is dropped with the cached entries, and the whole tree is
            // listed again from scratch below.
            if (cursor != null) {
                try {
                    r = client.files().listFolderContinue(cursor)
                } catch (ignore: ListFolderContinueErrorException) {
                    // cursor reset by server, fetch all again
                    cache.setCursor(encodedPath, null)
                    cursor = null
                } catch (ignore: BadRequestException) {
                    cache.setCursor(encodedPath, null)
                    cursor = null
                }
            }
            if (cursor == null) {
                // list the whole folder tree from scratch
                r = client.files().listFolderBuilder(dropboxPath).apply { b(true) }.a()
            }
            while (r != null) {
                for (metadata in r.b()) {
                    AppLog.trace("==> {}", metadata)
                    // Every received entry, whether added, changed or deleted, is written to the
                    // cache under the top-level folder's key and counted once.
                    cache.putEntry(encodedPath, metadata)
                    changes++
                    if (changes > 0 && changes % 100 == 0L) {
                        val changeCount = changes
                        val msg = java.lang.String.format(
                            context.getString(StringIds.status_changes_count),
                            changeCount
                        )
                        state.setStatusDetail(folderPath + " " + msg)
                        state.notifyStatusChanged()
                    }
                }

                // update status
                val msg = if (changes == 0L) context.getString(StringIds.status_no_changes) else if (changes == 1L) context.getString(
                    StringIds.status_one_change
                ) else java.lang.String.format(context.getString(StringIds.status_changes_count), changes)
                state.setStatusDetail(folderPath + " " + msg)
                state.notifyStatusChanged()

                if (r.c()) {
                    // The cursor is saved after every page, not only at the end. A cancel or error
                    // mid-way therefore leaves the cache consistent with the last saved cursor,
                    // and the next refresh resumes from there.
                    cache.setCursor(encodedPath, r.a())
                    // The token is refreshed between pages so that a long listing does not outlive
                    // the access token.
                    refreshAccessToken()
                    r = client.files().listFolderContinue(r.a())
                } else {
                    cache.setCursor(encodedPath, r.a())
                    r = null
                }

                // check if cancelled
                if (state.isCancelled()) throw RemoteException(UserCancelException())
            }
        } catch (ex: ListFolderErrorException) {
            if (ex.errorValue.d() && ex.errorValue.c().c()) {
                // not found
                cache.setCursor(encodedPath, null)
                return 0
            } else throw RemoteException(ex)
        } catch (ex: RateLimitException) {
            throw RemoteException("Server too busy, try again later", ex)
        } catch (ex: com.dropbox.core.DbxException) {
            throw RemoteException(ex)
        }

        // return number of updates
        AppLog.debug(
            "DropboxConnection.refreshRemoteEntryCache: {}:{}, changes {}, {} ms",
            account.accountIdentifier(), folderPath, changes, System.currentTimeMillis() - startTime
        )
        return changes
    }

    @Throws(RemoteException::class)
    private fun refreshRemoteEntryCaches(folders: MutableList<String?>, folder: String?): Long {
        val path = folder?.lowercase(Locale.getDefault())
        var count: Long = 0
        for (uPath in folders) {
            val lcPath: String = uPath!!.lowercase(Locale.getDefault())
            if (path == null || path == lcPath || path.startsWith("$lcPath/")) {
                count += refreshRemoteEntryCache(uPath)
            }
        }
        // This runs even when folder limits the refresh to one tree, because the pruning depends
        // on the full list of folders, not on which ones were refreshed.
        cache!!.retainFolders(folders)
        return count
    }

    /**
     * Refreshes only when a refresh token exists and fewer than 1,800,000 ms remain before expiry.
     * For example, a token expiring in 20 minutes (1,200,000 ms) is refreshed, while one expiring
     * in 40 minutes is not.
     */
    fun refreshAccessToken() {
        // Refresh when the access token expires within 30 minutes
        if (account.refreshToken != null && account.accessTokenExpiresAt - System.currentTimeMillis() < 30 * 60 * 1000L) {
            try {
                val client = getClient()
                val credentials = client.refreshAccessToken()
                val accessToken = credentials.accessToken
                val expiresAt = credentials.expiresAt
                val date = expiresAt!!
                AppLog.trace(
                    "DropboxConnection.refreshAccessToken: access token for {} expires at {}",
                    account.emailAddress(), Date(date)
                )
                // The new token and expiry are stored on the account so later checks and rebuilt
                // clients see them.
                account.setAccessToken(accessToken, expiresAt)
            } catch (ex: DbxOAuthException) {
                AppLog.error("Cannot refresh access token", ex)
                // An OAuth failure drops the tokens and the client, which leaves the account
                // logged out. Other SDK errors are only logged, and the current token stays in
                // use.
                clearAccount()
            } catch (ex: com.dropbox.core.DbxException) {
                AppLog.error("Cannot refresh access token", ex)
            }
        }
    }

    fun isBusiness(): Boolean {
        return account.isBusiness()
    }

    override fun refreshTeamSpace(): Boolean {
        // The token is refreshed before the business flag is read.
        refreshAccessToken()
        return isBusiness()
    }

    @Throws(RemoteException::class)
    override fun getEntryMetadata(path: String): DropboxEntry? {
        AppLog.debug("DropboxConnection.getEntryMetadata: {}", path)
        if (path.isEmpty() || path == "/") {
            val home = FolderMetadata(
                "", "root", "/", "/", null, null,
                null, null, null
            )
            AppLog.trace("==> {}", home)
            return DropboxEntry("", home)
        } else if (TextUtils.equals(path, "/" + RemoteRoot.teamRoot().name + ":")) {
            val team = RemoteRoot.teamRoot().name + ":"
            val fold = FolderMetadata(
                team, "teamroot", path, path, null, null,
                null, null, null
            )
            AppLog.trace("==> {}", fold)
            return DropboxEntry("", fold)
        }
        val parentPath = File(path).parent!!
        val client = getClientForPath(path)
        val dropboxPath = RemoteRoot.toDropboxPath(path)
        try {
            val metadata = client.files().getMetadata(dropboxPath)
            AppLog.trace("==> {}", metadata)
            return DropboxEntry(parentPath, metadata)
        } catch (ex: GetMetadataErrorException) {
            if (ex.errorValue.c() && (ex.errorValue.b().c() || ex.errorValue
                    .b().b())
            ) {
                // not found
            } else throw RemoteException(ex)
        } catch (ex: com.dropbox.core.DbxException) {
            throw RemoteException(ex)
        } catch (ex: IllegalArgumentException) {
            // path is not valid
            throw RemoteException("Cannot fetch metadata for $path", ex)
        }
        return null
    }

    @Throws(RemoteException::class)
    override fun getEntryMetadataFromCache(path: String): RemoteEntry? {
        AppLog.debug("DropboxConnection.getEntryMetadataFromCache: {}", path)
        if (path.isEmpty() || path == "/") {
            val home = FolderMetadata(
                "", "root", "/", "/", null, null,
                null, null, null
            )
            AppLog.trace("==> {}", home)
            return DropboxEntry("", home)
        }
        var entry: RemoteEntry? = null
        if (SyncState.instance().isRemoteCacheEnabled()) {
            entry = cache!!.getEntry(path)
        } else {
            entry = getEntryMetadata(path)
        }
        return entry
    }

    @Synchronized
    override fun getSyncFolders(): List<RemoteRoot> {
        // The personal root is always listed first, and the team root follows only when the
        // account has team space.
        val syncFolders = ArrayList<RemoteRoot>(2)
        syncFolders.add(RemoteRoot.personalRoot())
        if (account.hasTeamSpace()) syncFolders.add(RemoteRoot.teamRoot())
        return syncFolders
    }

    override fun hasTeamSpace(): Boolean {
        return account.hasTeamSpace()
    }

    @Throws(NonFatalRemoteException::class)
    override fun createFolder(path: String): DropboxEntry {
        AppLog.debug("DropboxConnection.createFolder {}", path)
        val client = getClientForPath(path)
        val encodedPath = RemoteRoot.toDropboxPath(path)
        try {
            val created = client.files().createFolder(encodedPath)
            val parentPath = File(path).parent!!
            val folder = created.a()
            return DropboxEntry(parentPath, folder)
        } catch (ex: com.dropbox.core.DbxException) {
            AppLog.error("Cannot create folder {}", path, ex)
            throw NonFatalRemoteException("Cannot create folder '$path', folder name disallowed by Dropbox")
        }
    }

    @Throws(RemoteException::class)
    override fun deleteEntry(path: String) {
        AppLog.debug("DropboxConnection.deleteEntry {}", path)
        val client = getClientForPath(path)
        val encodedPath = RemoteRoot.toDropboxPath(path)
        try {
            client.files().delete(encodedPath)
            // The cache entry is removed only after the server delete succeeds, so a failed delete
            // leaves the cache unchanged.
            if (SyncState.instance().isRemoteCacheEnabled()) {
                cache!!.deleteEntry(path)
            }
        } catch (ex: DeleteErrorException) {
            // Delete-specific errors are non-fatal and carry the error value in the message; other
            // SDK errors abort as RemoteException.
            throw NonFatalRemoteException(java.lang.String.format("Can't delete %s (%s)", path, ex.errorValue), ex)
        } catch (ex: com.dropbox.core.DbxException) {
            AppLog.error("Can't delete {}", path, ex)
            throw RemoteException(ex)
        }
    }

    /**
     * Uploads through DropboxUploader, then fetches fresh metadata for the uploaded file and
     * returns it. That lookup returns null if the file cannot be found right after the upload.
     */
    override fun uploadFile(
        folderEntry: RemoteEntry, localFile: LocalFile, existingEntry: RemoteEntry?,
        listener: TransferListener,
    ): RemoteEntry? {
        val folderPath = folderEntry.path
        AppLog.debug(
            "DropboxConnection.uploadFile {} => {} ({})", localFile.path,
            folderPath, existingEntry
        )
        // Upload the file
        try {
            DropboxUploader(this).upload(folderEntry, localFile, existingEntry, listener)
            var path = folderPath
            // Joins the folder and file name with exactly one slash, so "/Docs" with "a.txt" gives
            // "/Docs/a.txt" and "/" gives "/a.txt".
            if (!path!!.endsWith("/")) path = "$path/"
            path += localFile.name
            return getEntryMetadata(path)
        } catch (ex: RemoteException) {
            throw ex
        } catch (ex: RateLimitException) {
            throw RemoteException("Server too busy, try again later", ex)
        } catch (ex: Exception) {
            throw RemoteException(ex)
        }
    }

    /**
     * When caching is on and the cache is open, results come from the cache. A cache read error,
     * or a closed cache, falls through to a live listing instead of failing.
     */
    override fun listEntries(path: String, foldersOnly: Boolean): List<DropboxEntry>? {
        AppLog.debug("DropboxConnection.listEntries: {} foldersOnly: {}", path, foldersOnly)
        // check if we are using the cache
        if (SyncState.instance().isRemoteCacheEnabled()) {
            AppLog.debug("DropboxConnection.listEntries: use cache")
            try {
                if (cache != null) {
                    return cache!!.listEntries(path, foldersOnly)
                }
            } catch (ex: Exception) {
                AppLog.error("Failed to read remote entry cache", ex)
            }
        }
        return listEntriesReal(path, foldersOnly)
    }

    /**
     * Downloads through DropboxDownloader into localFile and returns that same file.
     * Non-RemoteException failures are wrapped in RemoteException, and RemoteException passes
     * through unchanged.
     */
    override fun downloadFile(remoteEntry: RemoteEntry, localFile: File, listener: TransferListener): File {
        AppLog.debug(
            "DropboxConnection.downloadFile {} (rev:{}) => {}",
            remoteEntry.path, remoteEntry.revision, localFile.path
        )
        try {
            DropboxDownloader(this).download(remoteEntry, localFile, listener)
            return localFile
        } catch (ex: RemoteException) {
            throw ex
        } catch (ex: Exception) {
            throw RemoteException(ex)
        }
    }

    /**
     * Feeds the file through ContentHasher in 4096-byte chunks and returns the digest as lowercase
     * hex, two characters per byte, so byte 10 gives "0a" and byte -1 gives "ff". Any IOException
     * yields null, and the stream is closed in every case.
     */
    override fun computeFileHash(localFile: LocalFile): String? {
        var stream: InputStream? = null
        var hash: String? = null
        try {
            val hashFunction = ContentHasher()
            val buf = ByteArray(4096)
            var len: Int = 0
            stream = localFile.openInputStream()
            len = stream.read(buf)
            // read returns -1 at end of stream, which ends the loop; a 0-byte read just adds
            // nothing to the hash.
            while (len >= 0) {
                hashFunction.update(buf, 0, len)
                len = stream.read(buf)
            }
            val digest = hashFunction.digest()

            // convert to hex string
            val script = Formatter()
            for (b in digest) {
                script.format("%02x", b)
            }
            hash = script.toString()
        } catch (ex: IOException) {
            hash = null
        } finally {
            Utils.closeQuietly(stream)
        }
        return hash
    }

    @Throws(RemoteException::class)
    override fun refreshCache(syncMode: SyncMode) {
        val useCache = SyncState.instance().isRemoteCacheEnabled()
        if (useCache) {
            val cacheKey = account.cacheKey()
            cache = EntryCache.Factory.open(cacheKey)
            cache!!.load(cacheKey)
            cacheReady = refreshCache() != 0L
        } else {
            cacheReady = true
            clearCache()
        }
    }

    override fun closeCache(syncMode: SyncMode) {
        // Closing sets the field back to null, after which listEntries falls back to live
        // listings.
        if (cache != null) {
            cache!!.close()
            cache = null
        }
    }

    @Throws(RemoteException::class)
    override fun refreshCache(): Long {
        // A null folder means every top-level sync folder is refreshed.
        return refreshCache(null)
    }

    @Throws(RemoteException::class)
    override fun refreshCache(folder: String?): Long {
        if (!SyncState.instance().isRemoteCacheEnabled()) {
            // make sure there is no cache
            clearCache()
            return -1
        }
        AppLog.debug("DropboxConnection.refreshRemoteEntryCacheForFolder: {}:{}", account.accountIdentifier(), folder)
        val startTime = System.currentTimeMillis()
        // get list of sync folders:
        val syncFolders = SyncPair.forAccount(account.cacheKey()) as MutableList<SyncPair?>
        val pathsToUpdate: MutableList<String?> = ArrayList<String?>(syncFolders.size)
        for (syncFolder in syncFolders) {
            pathsToUpdate.add(syncFolder!!.remotePath)
        }
        pathsToUpdate.sortWith(Comparator { o1: String?, o2: String? -> o1!!.compareTo(o2!!, ignoreCase = true) })
        // keep only top-level folders, subfolders are covered by their parents
        val folders: MutableList<String?> = ArrayList<String?>()
        // For example, "/Docs", "/Photos" and "/photos/2020" give "/Docs" and "/Photos", since
        // "/photos/2020" lies under "/photos/". If "/" is present it sorts first and becomes "",
        // and every other absolute path starts with "/" and is dropped.
        for (path in pathsToUpdate) {
            var isSubFolder = false
            for (folder in folders) {
                if (path!!.lowercase(Locale.ROOT).startsWith(folder!!.lowercase(Locale.ROOT) + "/")) {
                    isSubFolder = true
                    break
                }
            }
            if (!isSubFolder) {
                folders.add(if (path == "/") "" else path)
            }
        }
        val count = refreshRemoteEntryCaches(folders, folder)
        AppLog.debug(
            "DropboxConnection.refreshRemoteEntryCacheForFolder: {}:{}, changes {}, {} ms",
            account.accountIdentifier(), folder, count, System.currentTimeMillis() - startTime
        )
        return count
    }

    override fun clearAccount() {
        // The client is dropped along with the tokens so it is not reused with the cleared
        // credentials.
        account.clearTokens()
        cachedClient = null
    }

    companion object {
        /**
         * Builds the SDK request config with the client identifier "FileSync" and the shared HTTP
         * requestor instance; getClient calls it each time it builds a new client.
         */
        fun createClient(): DropboxRequestConfig {
            return DropboxRequestConfig.newBuilder("FileSync")
                .withHttpRequestor(DropboxHttpRequestor.INSTANCE)
                .build()
        }
    }
}
