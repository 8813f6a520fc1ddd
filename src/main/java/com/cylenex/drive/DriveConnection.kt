/*
 * Implements a Google Drive backed RemoteFileClient: it resolves slash-separated remote paths to
 * Drive entries and lists, creates, trashes, deletes, uploads and downloads them through the Drive
 * client. It keeps two caches. The in-memory folderCache maps paths to entries found while
 * listing, and is rebuilt whenever the account's root folder id changes. The persistent entryCache
 * is opened in prepareSync and closed in onSyncFinished; it mirrors whole folder trees and is kept
 * current with Drive's change feed and start page tokens. Each Drive call made here goes through
 * executeRequest, which retries transient failures and logs timing.
 */
package com.cylenex.drive

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.common.internal.safeparcel.constants.HpXQ
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpResponseException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveRequest
import com.google.api.services.drive.model.About
import com.google.api.services.drive.model.ChangeList
import com.google.api.services.drive.model.DriveList
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.google.api.services.drive.model.StartPageToken
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.sessions.settings.defaults.SettingsStrings
import com.microsoft.identity.common.java.telemetry.adapter.constants.AdapterStrings
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import app.core.AppDependencies
import com.google.api.client.http.javanet.NetHttpTransport
import app.core.FolderPairRegistry as DriveRoot
import app.core.FileLogger
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import app.core.Hashing
import com.google.api.client.http.HttpRequestInitializer
import app.core.ProgressListener2 as ProgressListener
import com.cylenex.drive.QuotaInfo
import app.core.R
import app.core.RemoteAccount
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import app.core.StorageFile
import app.core.StringTemplate
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject

/**
 * One instance serves one RemoteAccount. Its accountId keys the persistent cache files, and its
 * accountName is the Google account email used to build the credential.
 */
class DriveConnection(private val remoteAccount: RemoteAccount) : RemoteFileClient() {
    @Inject lateinit var context: Context

    /**
     * Built lazily by driveService() and dropped by disconnect and selectAccount, so the next call
     * rebuilds it for the current account.
     */
    private var driveService: Drive? = null
    private var credential: GoogleAccountCredential? = null
    /**
     * Id of the account's My Drive root, fetched once by rootFolderId(); folderCache() compares it
     * with its cached "/" entry.
     */
    private var rootFolderId: String? = null
    /**
     * Persistent cache, set only between prepareSync and onSyncFinished while the entry cache
     * setting is on; several methods dereference it with !! and so rely on that call order.
     */
    private var entryCache: RemoteEntryCache? = null
    /**
     * In-memory path-to-entry cache filled by listing calls; read through folderCache(), which
     * validates it and recreates it when needed.
     */
    private var folderCache: FileEntryCache? = null
    private var cacheStale = true

    init {
        // Fills the @Inject context field; this must happen before context() is called.
        AppDependencies.inject(this)
    }

    private fun clearCache() {
        // Deletes the on-disk cache files kept for this account id; used when the entry cache
        // setting is off.
        val localAccount      = getAccount().accountId
        RemoteEntryCache.companion.deleteCacheFiles(localAccount)
    }

    /**
     * Runs a request up to three times and returns its parsed result. Auth errors needing user
     * action and 4xx responses are thrown at once. A 4xx whose first error reason is
     * rateLimitExceeded becomes a plain IOException carrying the server message. 5xx responses and
     * other IOExceptions are logged and retried after a 5 second pause, so three failures spend 10
     * seconds sleeping before the last error is thrown.
     */
    private fun executeWithRetry(request: DriveRequest<*>): Any? {
        var ex: IOException? = null

        for (j in 1..3) {
            // Wait 5 seconds before retry
            if (j > 1) {
                try {
                    Thread.sleep(5000)
                } catch (e: InterruptedException) {
                    // Interruption is ignored, the retry goes on
                }
            }

            try {
                return request.execute()
            } catch (e: UserRecoverableAuthIOException) {
                // UserRecoverableAuthIOException is itself an IOException, so this clause must
                // stay above the IOException one; otherwise it would be retried instead of
                // reaching the caller.
                FileLogger.error("Failed call, error: {}", j, e.message, e)
                throw e
            } catch (e: HttpResponseException) {
                ex = e
                FileLogger.error("Failed call, attempt #{}, error: {}", j, ex.message, e)
                // Example: a 404 or 403 leaves the loop at once, while a 500 or 503 falls through
                // to the next attempt.
                if (e.statusCode in 400..499) {
                    // Client error, check status code and reason
                    val errorDetail = ServerError.parser.parse(e.content)
                    val detailedReason = errorDetail
                        ?.errors
                        ?.takeIf { it.isNotEmpty() }
                        ?.get(0)
                        ?.reason
                    if (TextUtils.equals(detailedReason, "rateLimitExceeded")) {
                        // detailedReason can only be non-null when errorDetail is, so the !!
                        // holds. This IOException is thrown from inside a catch clause, so the
                        // IOException clause below does not catch it and rate limiting is not
                        // retried.
                        throw IOException("Server too busy, try again later (${errorDetail!!.message})", e)
                    } else {
                        // Some other error, throw exception
                        throw e
                    }
                }
            } catch (e: IOException) {
                // HttpResponseException also extends IOException, so this clause only sees the
                // remaining I/O failures, such as timeouts, and those are retried.
                ex = e
                FileLogger.error("Failed call, attempt #{}, error: {}", j, ex.message, e)
            }
        }

        // Reached only after three failed attempts, each of which set ex, so the !! holds.
        throw ex!!
    }

    /**
     * Lists every non-trashed item matching a Drive query across all drives, page by page; used
     * for the special roots. Each name is rewritten as rootLabel:name before conversion: with
     * label L, a file "a.txt" is converted with parent "/" and name "L:a.txt". Folders are also
     * put into folderCache, so later path lookups find them there. IOExceptions become
     * RemoteException.
     */
    private fun fetchEntriesMatching(subquery: String, rootLabel: String, foldersOnly: Boolean): List<DriveEntry> {
        FileLogger.debug("-------- fetchEntriesMatching: foldersOnly={}, subquery={}", foldersOnly, subquery)
        val startTime = System.currentTimeMillis()
        val allEntries = mutableListOf<DriveEntry>()

        val query = buildString {
            // The subquery is wrapped in parentheses so an "or" inside it cannot escape the
            // trashed = false condition.
            append("trashed = false and ($subquery)")
            if (foldersOnly) append(" and mimeType = 'application/vnd.google-apps.folder'")
        }

        // Folder-only listings request fewer fields, leaving out modifiedTime and webContentLink.
        val qFields = if (foldersOnly) {
            "nextPageToken,files(id,name,size,md5Checksum,mimeType,ownedByMe)"
        } else {
            "nextPageToken,files(id,name,size,md5Checksum,mimeType,modifiedTime,ownedByMe,webContentLink)"
        }

        var pageToken: String? = null
        do {
            try {
                // The two all-drives flags make shared drive items visible to the query; results
                // arrive sorted by name.
                val request = driveService()
                    .files()
                    .list()
                    .setPageSize(1000)
                    .setQ(query)
                    .setFields(qFields)
                    .setOrderBy("name")
                    .setIncludeItemsFromAllDrives(true)
                    .setSupportsAllDrives(true)
                    .setPageToken(pageToken)

                val page = executeRequest(request) as FileList

                for (file in page.files) {
                    val name = file.name
                    val size = file.size
                    val md5 = file.md5Checksum
                    val date = if (file.modifiedTime != null) Date(file.modifiedTime.value) else null
                    FileLogger.verbose("==> {} size: {} md5: {} lastmod: {} mimeType: {}", name, size, md5, date, file.mimeType)
                    file.name = "$rootLabel:${file.name}"

                    val entry = DriveEntry.fromDriveFile("/", file)
                    allEntries.add(entry)
                    if (entry.isFolder) {
                        folderCache().putEntry(entry)
                    }
                }

                // A null token marks the last page and ends the loop.
                pageToken = page.nextPageToken

            } catch (e: IOException) {
                throw RemoteException(e)
            }
        } while (pageToken != null)

        val duration = System.currentTimeMillis() - startTime
        FileLogger.debug("-------- ({} ms) Fetched {} entries using q {}", duration, allEntries.size, query)
        return allEntries
    }

    /**
     * Lists the direct children of folderId and converts them to entries under folderPath. An
     * optional filter narrows the query; findEntry uses this for a name match. Exact copies are
     * cleaned up: a later non-folder with the same md5 and name anywhere in the listing is skipped
     * and queued for trashing. Folders found are added to folderCache.
     */
    private fun fetchFolderContents(folderPath: String, folderId: String, foldersOnly: Boolean, filter: String?): ArrayList<DriveEntry> {
        FileLogger.debug("-------- fetchFolderContents folderPath={} folderId={} foldersOnly={}, filter={}", folderPath, folderId, foldersOnly, filter)
        val startTime = System.currentTimeMillis()
        val files = ArrayList<DriveEntry>()

        val query = buildString {
            // Example: folderId abc with filter name = 'x' and foldersOnly gives: trashed = false
            // and 'abc' in parents and (name = 'x') and mimeType =
            // 'application/vnd.google-apps.folder'.
            append("trashed = false and '$folderId' in parents")
            if (filter != null) append(" and ($filter)")
            if (foldersOnly) append(" and mimeType = 'application/vnd.google-apps.folder'")
        }

        val qFields = if (foldersOnly) {
            "nextPageToken,files(id,name,size,md5Checksum,mimeType,ownedByMe)"
        } else {
            "nextPageToken,files(id,name,size,md5Checksum,mimeType,modifiedTime,ownedByMe,webContentLink)"
        }

        // Dedup: key = md5:name, value = first file ID seen
        val dedupMap = HashMap<String, String>()
        // IDs of exact-copy duplicates to delete
        val duplicateIds = HashMap<String, String>()

        var pageToken: String? = null
        do {
            try {
                val request = driveService()
                    .files()
                    .list()
                    .setPageSize(1000)
                    .setQ(query)
                    .setFields(qFields)
                    .setOrderBy("name")
                    .setIncludeItemsFromAllDrives(true)
                    .setSupportsAllDrives(true)
                    .setPageToken(pageToken)

                val page = executeRequest(request) as FileList
                val dedupedFiles = ArrayList<File>(page.files.size)

                for (file in page.files) {
                    val name = file.name
                    val size = file.size
                    val md5 = file.md5Checksum
                    val date = if (file.modifiedTime != null) Date(file.modifiedTime.value) else null
                    FileLogger.verbose("==> {} size: {} md5: {} lastmod: {} mimeType: {}", name, size, md5, date, file.mimeType)

                    // Deduplicate files by md5:name
                    if (file.mimeType != "application/vnd.google-apps.folder" && file.name != null && file.md5Checksum != null) {
                        // Folders and items without md5Checksum bypass dedup and are always kept.
                        // Example: two files "a.txt" with md5 X and ids 1 then 2 share key
                        // X:a.txt; id 1 is kept and id 2 goes into duplicateIds. dedupMap lives
                        // across pages, so copies on different pages are caught too.
                        val key = file.md5Checksum + ":" + file.name
                        val existingId = dedupMap[key]
                        if (existingId != null) {
                            // A repeat of the same id is dropped from this page but never queued
                            // for trashing.
                            if (existingId != file.id) duplicateIds[file.id] = file.name
                        } else {
                            dedupMap[key] = file.id
                            dedupedFiles.add(file)
                        }
                    } else {
                        dedupedFiles.add(file)
                    }
                }

                // Convert to DriveEntries
                val entriesInPage = HashMap<String, DriveEntry>()
                // entriesInPage is rebuilt for each page, so names that differ only in case are
                // compared within one page. Entries at or under /Google Buzz are left out of the
                // result entirely.
                for (file in dedupedFiles) {
                    val entry = DriveEntry.fromDriveFile(folderPath, file)
                    if (entry.path.startsWith("/Google Buzz/") || entry.path == "/Google Buzz") {
                        continue
                    }

                    val lower = entry.name.lowercase(Locale.getDefault())
                    val existing = entriesInPage[lower]
                    if (existing != null) {
                        // Two entries with the same name (ignoring case)
                        FileLogger.warn("Duplicate file name: {}", entry.path)
                        FileLogger.warn("  Existing:  name: {}, id: {}, size: {}, md5: {}, lastMod: {}", existing.name, existing.id, existing.size, existing.md5, existing.modifiedTime)
                        FileLogger.warn("  Duplicate: name: {}, id: {}, size: {}, md5: {}, lastMod: {}", entry.name, entry.id, entry.size, entry.md5, entry.modifiedTime)
                        // The first entry stays in the result but is flagged restricted, which
                        // makes removeFile refuse to touch it; the later one is dropped.
                        existing.isRestricted = true
                    } else {
                        entriesInPage[lower] = entry
                        files.add(entry)
                        if (entry.isFolder) {
                            folderCache().putEntry(entry)
                        }
                    }
                }

                pageToken = page.nextPageToken

            } catch (e: IOException) {
                throw RemoteException(e)
            }
        } while (pageToken != null)

        val duration = System.currentTimeMillis() - startTime
        FileLogger.debug("-------- ({} ms) Fetched {} entries using q {}", duration, files.size, query)

        // Delete duplicate files
        if (duplicateIds.isNotEmpty()) {
            // Trashing runs only after all pages are read. Each failure is logged and the rest
            // continue, and the listing is returned either way.
            FileLogger.debug("-------- Deleting {} duplicates", duplicateIds.size)
            val deleteStartTime = System.currentTimeMillis()
            var deleteCount = 0
            for (id in duplicateIds.keys) {
                try {
                    FileLogger.debug("Deleting duplicate {}, id: {}", duplicateIds[id], id)
                    val metadata = File()
                    // The copy is trashed, not deleted, so it can still be recovered from Drive's
                    // trash.
                    metadata.trashed = true
                    val request = driveService().files().update(id, metadata).setSupportsAllDrives(true)
                    executeRequest(request)
                    deleteCount++
                } catch (e: Exception) {
                    FileLogger.error("Can't delete duplicate {}", duplicateIds[id], e)
                }
            }
            FileLogger.debug("-------- ({} ms) Deleted {} duplicates", System.currentTimeMillis() - deleteStartTime, deleteCount)
        }

        return files
    }

    private fun fetchSharedWithMe(foldersOnly: Boolean): List<DriveEntry> {
        return fetchEntriesMatching("sharedWithMe = true", DriveRoot.sharedWithMe().label(), foldersOnly)
    }

    private fun fetchStarred(foldersOnly: Boolean): List<DriveEntry> {
        return fetchEntriesMatching("starred = true", DriveRoot.starred().label(), foldersOnly)
    }

    @Throws(RemoteException::class)
    private fun fetchStartPageToken(drive: DriveEntry?): String? {
        try {
            val request = driveService().changes().startPageToken
            if (drive != null) request.setSupportsAllDrives(true).setDriveId(drive.id)
            val result = executeRequest(request) as StartPageToken
            return result.startPageToken
        } catch (e: IOException) {
            throw RemoteException(e)
        }
    }

    @Throws(RemoteException::class)
    private fun fetchAbout(): About {
        try {
            val request = driveService().about().get().setFields("user,storageQuota")
            return executeRequest(request) as About
        } catch (ae: UserRecoverableAuthIOException) {
            throw AuthRemoteException(ae)
        } catch (e: IOException) {
            throw RemoteException(e)
        }
    }

    @get:Throws(GoogleAuthException::class, IOException::class)
    private val authToken: String?
        get() = if (credential == null) null else credential!!.token

    private fun buildCredential(): GoogleAccountCredential {
        // An empty accountName counts as no email. A credential that already has a selected
        // account is reused regardless of the email. Example: a credential without a selected
        // account, while accountName is "a@b", is discarded and rebuilt with that account. With no
        // email, an existing credential is reused as is.
        val email = getAccount().accountName.ifEmpty { null }
        if (credential == null || credential!!.selectedAccountName == null) {
            if (email != null) {
                credential = null
            }
        }
        if (credential == null) {
            // Requests the full Drive OAuth scope.
            credential = GoogleAccountCredential.usingOAuth2(context(), listOf("https://www.googleapis.com/auth/drive"))
            if (email != null) {
                credential!!.selectedAccount = Account(email, "com.google")
            }
        }
        return credential!!
    }

    /**
     * Resolves a path to an entry: first from folderCache, then by resolving the parent
     * recursively (folders only) and querying that parent. Children of "/" that are special roots
     * come from the shared-with-me, starred or shared drive listings instead. Whole paths are
     * compared ignoring case, so "/Docs/A.txt" finds an entry whose path is "/docs/a.txt". Returns
     * null when any ancestor, or the name itself, is not found.
     */
    private fun findEntry(path: String, foldersOnly: Boolean): DriveEntry? {
        val cachedEntry = folderCache().findEntry(path)
        if (cachedEntry != null) return cachedEntry

        val filePath = java.io.File(path)
        val parentPath = filePath.parent
        val name = filePath.name

        // Only a path with no parent, such as "/", reaches here, and only when folderCache does
        // not hold it; the problem is reported rather than thrown.
        if (parentPath == null) {
            FileLogger.error("Folder path has null parent: {}", path)
            if (SyncApp.isCrashReportingEnabled())
                Firebase.crashlytics.recordException(Throwable("Folder path has null parent: $path"))
            return null
        }

        val parentCachedEntry = folderCache().findEntry(parentPath)
        // Each recursive call climbs one level until a cached ancestor is found; foldersOnly is
        // true there because a parent must be a folder.
        val parent = parentCachedEntry ?: findEntry(parentPath, true) ?: return null
        val files = ArrayList<DriveEntry>()

        var bUsedNameFilter = false
        if (parentPath == "/" && DriveRoot.isSharedWithMe(path)) {
            files.addAll(fetchSharedWithMe(foldersOnly))
        } else if (parentPath == "/" && DriveRoot.isStarred(path)) {
            files.addAll(fetchStarred(foldersOnly))
        } else if (parentPath == "/" && DriveRoot.isSharedDrive(path)) {
            files.addAll(fetchSharedDrives())
        } else {
            // Escape for GoogleDrive API
            val safeName = name.replace("\\", "\\\\").replace("'", "\\'")
            val nameFilter = "name = '$safeName'"
            var parentFiles = fetchFolderContents(parentPath, parent.id, foldersOnly, nameFilter)
            // When the name filter returns nothing for a name with non-ASCII characters, the whole
            // folder is listed and matched locally. bUsedNameFilter then marks that this fallback
            // ran, and a match found that way is logged and reported.
            if (parentFiles.isEmpty() && !isAscii(name)) {
                parentFiles = fetchFolderContents(parentPath, parent.id, foldersOnly, null)
                bUsedNameFilter = true
            }
            files.addAll(parentFiles)
        }

        val compareTo = path.lowercase(Locale.getDefault())
        for (entry in files) {
            val thisName = entry.path.lowercase(Locale.getDefault())

            if (compareTo == thisName) {
                // A file matched while foldersOnly is set is logged but still returned.
                if (foldersOnly && !entry.isFolder) {
                    FileLogger.error("Strange, it should be a folder but is not: {}", entry.path)
                }
                if (bUsedNameFilter) {
                    FileLogger.debug("Drive API name filter does not work: looking for {}, found {}", path, entry.path)
                    if (SyncApp.isCrashReportingEnabled())
                        Firebase.crashlytics
                            .recordException(Throwable("Drive API name filter does not work: looking for $path found ${entry.path}"))
                }
                return entry
            }
        }

        return null
    }

    /**
     * Returns the in-memory cache, recreating it when its "/" entry is missing or that entry's id
     * differs, ignoring case, from the current root folder id; entries built for a different root
     * are therefore not reused. This may make one files.get call to learn the root id.
     */
    private fun folderCache(): FileEntryCache {
        if (folderCache != null) {
            val root = folderCache!!.findEntry("/")
            if (root == null || !root.id.equals(rootFolderId(), ignoreCase = true)) folderCache = null
        }
        if (folderCache == null) folderCache = FileEntryCache(rootFolderId())
        return folderCache!!
    }

    private fun findEntryFolder(path: String): DriveEntry? {
        return findEntry(path, true)
    }

    /**
     * The chooser intent needs a credential; buildCredential creates one when none exists.
     */
    fun getAccountChooserIntent(): Intent {
        val cred = buildCredential()
        return cred.newChooseAccountIntent()
    }

    fun context(): Context {
        return context
    }

    @Throws(RemoteException::class)
    fun driveService(): Drive {
        // Built only once an account is selected, using NetHttpTransport, Gson parsing, the
        // credential wrapped with a longer read timeout, and rootUrl(). Until then every caller
        // gets RemoteException("No connection.").
        if (driveService == null && isAccountSelected()) {
            driveService = Drive.Builder(NetHttpTransport(), GsonFactory(), createHttpRequestInitializer(buildCredential())).setRootUrl(rootUrl()).build()
        }
        if (driveService == null) throw RemoteException("No connection.")
        return driveService!!
    }

    /**
     * Drive's server address; the "drive.root.url" system property points the client at another server.
     */
    fun rootUrl(): String = System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)

    /**
     * Drive accepts the alias "root" for My Drive. Its real id is fetched once and kept until
     * disconnect or selectAccount clears it.
     */
    private fun rootFolderId(): String? {
        if (rootFolderId == null) {
            try {
                val request = driveService().files().get("root")
                val file = executeRequest(request) as File
                rootFolderId = file.id
            } catch (e: IOException) {
                throw RemoteException(e)
            }
        }
        return rootFolderId
    }

    /**
     * Resolves both files and folders; returns null when the path does not exist.
     */
    override fun lookupFile(remotePath: String): DriveEntry? {
        return findEntry(remotePath, false)
    }

    @Throws(RemoteException::class)
    fun getAbout(): QuotaInfo {
        // Each call makes a fresh about.get request.
        return QuotaInfo(fetchAbout())
    }

    override fun getAccount(): RemoteAccount {
        return remoteAccount
    }

    fun isAccountSelected(): Boolean {
        // Building the credential may also apply the stored accountName, so this can return true
        // without selectAccount having been called.
        return buildCredential().selectedAccountName != null
    }

    override fun isConnected(): Boolean {
        return isAccountSelected()
    }

    /**
     * Returns the MD5 that Hashing.md5 computes over the local file's whole content; use closes
     * the stream. Returns null when the file cannot be read or hashed, and the error is logged
     * rather than thrown.
     */
    override fun toRemotePath(localFile: StorageFile): String? {
        try {
            localFile.openInputStream().use { input ->
                val startHash = System.currentTimeMillis()
                val localMD5 = Hashing.md5(input)
                FileLogger.verbose("MD5 for {} ({} bytes): {} ({} ms)",
                    localFile.path, localFile.length(), localMD5, System.currentTimeMillis() - startHash)
                return localMD5
            }
        } catch (e: Exception) {
            FileLogger.error("Can't compute MD5 for file {}", localFile.path, e)
            return null
        }
    }

    override fun disconnect() {
        // Clears the selected account and the state derived from it: the cached service, the root
        // id and the folder cache.
        buildCredential().selectedAccount = null
        driveService = null
        rootFolderId = null
        cacheStale = true
        folderCache = null
    }

    @Throws(RemoteException::class)
    override fun removeFile(remotePath: String) {
        // A missing path is a no-op. Owned items are moved to the trash; items the account does
        // not own are only detached from the parent folder named by the path.
        val remoteEntry = lookupFile(remotePath)
        if (remoteEntry == null) return
        // Restricted entries are the case-only name clashes flagged in fetchFolderContents.
        if (remoteEntry.isRestricted) throw NonFatalRemoteException(context().getString(R.string.remote_duplicate_file_cannot_modify) + remoteEntry.path)
        try {
            // An empty metadata body is enough for the detach branch; only setRemoveParents
            // changes anything there.
            val metadata = File()
            if (remoteEntry.ownedByMe) {
                metadata.trashed = true
                val request = driveService().files().update(remoteEntry.id, metadata).setSupportsAllDrives(true)
                executeRequest(request)
                folderCache().invalidate(remoteEntry.path)
                FileLogger.debug("Deleted (trashed) file id: {} remote path: {}", remoteEntry.id, remotePath)
            } else {
                // Remove the item from the parent (shared) folder
                val parentPath = java.io.File(remotePath).parent
                // Example: "/Shared/x.txt" gives parent "/Shared", which is looked up to get the
                // parent id to remove.
                val parent = if (parentPath == null) null else lookupFile(parentPath)
                if (parent == null) {
                    val msg = "Can't delete file " + remotePath + ": parent id not found"
                    throw NonFatalRemoteException(msg)
                }
                val parentId = parent.id
                val request = driveService().files().update(remoteEntry.id, metadata).setRemoveParents(parentId).setSupportsAllDrives(true)
                executeRequest(request)
                folderCache().invalidate(remoteEntry.path)
                FileLogger.debug(HpXQ.HZoyndHKpGi, remoteEntry.id, remotePath)
            }

            // Only remove from cache if it is not one of the linked spaces (Starred, SharedWithMe)
            if (SyncState.getInstance().isRemoteEntryCacheEnabled()
                && !DriveRoot.isSharedWithMe(remotePath)
                && !DriveRoot.isStarred(remotePath)) entryCache!!.deleteEntry(remotePath)
        } catch (e: GoogleJsonResponseException) {
            // GoogleJsonResponseException is an IOException, so its clause must come first.
            // Drive's error message is appended when present and reported as non-fatal; other I/O
            // errors stay RemoteExceptions.
            FileLogger.error("Can't delete file id: {} remote path: {}", remoteEntry.id, remotePath, e)
            var msg = "Can't delete file $remotePath"
            if (e.details != null && e.details.message != null) msg += ": " + e.details.message
            throw NonFatalRemoteException(msg)
        } catch (e: IOException) {
            throw RemoteException(e)
        }
    }

    override fun downloadFile(remoteEntry: RemoteFileInfo, localFile: java.io.File, listener: ProgressListener): java.io.File {
        try {
            // RemoteException passes through unchanged and any other failure is wrapped, so
            // callers see one exception type.
            FileDownloader(this).downloadFile(remoteEntry, localFile, listener)
            return localFile
        } catch (e: RemoteException) {
            throw e
        } catch (e: Exception) {
            throw RemoteException(e)
        }
    }

    /**
     * Checks in order: special root paths are listed live, then the persistent cache is tried,
     * then Drive. A special root matches only the exact form "/" + label + ":". A cache read that
     * throws, or a null result because entryCache is not open, falls back to a remote listing. A
     * null return means the folder was not found.
     */
    override fun listFiles(remotePath: String, foldersOnly: Boolean): List<DriveEntry>? {
        FileLogger.debug("------ listEntries: {} foldersOnly: {}", remotePath, foldersOnly)

        // Special folders
        if (remotePath == "/" + DriveRoot.sharedWithMe().label() + ":") {
            return fetchSharedWithMe(foldersOnly)
        }
        if (remotePath == "/" + DriveRoot.starred().label() + ":") {
            return fetchStarred(foldersOnly)
        }
        if (remotePath == "/" + DriveRoot.sharedDrive().label() + ":") {
            return fetchSharedDrives()
        }

        val fromCache = if (SyncState.getInstance().isRemoteEntryCacheEnabled()
            && !DriveRoot.isSharedWithMe(remotePath)
            && !DriveRoot.isStarred(remotePath)) {
            // Fetch files from cache (if available) ...
            FileLogger.debug("------ listEntries from cache")
            try {
                entryCache?.listEntries(remotePath, foldersOnly)
            } catch (e: Exception) {
                FileLogger.error("Failed to read remote entry cache", e)
                null
            }
        } else {
            null
        }

        val result = if (fromCache != null) {
            fromCache
        } else {
            // ... or list files from remote
            fetchFolderByPath(remotePath, foldersOnly)
        }

        return result
    }

    /**
     * Stores the chosen email on both the credential and the RemoteAccount, then drops the
     * service, root id and folder cache so they are rebuilt for the new account.
     */
    fun selectAccount(accountName: String) {
        FileLogger.debug("Selected account: $accountName")
        buildCredential().selectedAccount = Account(accountName, "com.google")
        getAccount().accountName = accountName
        driveService = null
        rootFolderId = null
        cacheStale = true
        folderCache = null
    }

    /**
     * Looks in folderCache, then in the persistent cache. Drive is asked only for shared-with-me
     * and starred paths, or when the persistent cache is off; a miss in the persistent cache
     * returns null without a remote call.
     */
    override fun findFile(remotePath: String): RemoteFileInfo? {
        FileLogger.debug("------ getEntryMetadataFromCache: {}", remotePath)

        // First check in the folderCache
        val cachedEntry = folderCache().findEntry(remotePath)
        if (cachedEntry != null) return cachedEntry

        // Then check the long term cache
        var retrievedEntry: RemoteFileInfo? =
            if (SyncState.getInstance().isRemoteEntryCacheEnabled()
                && !DriveRoot.isSharedWithMe(remotePath)
                && !DriveRoot.isStarred(remotePath)) {
                // entryCache is open only between prepareSync and onSyncFinished, so this branch
                // relies on that call order.
                entryCache!!.findEntry(remotePath)
            } else {
                lookupFile(remotePath)
            }
        return retrievedEntry
    }

    @Synchronized
    override fun getRootFolders(): List<DriveRoot> {
        val roots = ArrayList<DriveRoot>(4)
        roots.add(DriveRoot.myDrive())
        roots.add(DriveRoot.sharedWithMe())
        roots.add(DriveRoot.starred())
        if (fetchSharedDrives().isNotEmpty())
            roots.add(DriveRoot.sharedDrive())
        return roots
    }

    override fun hasCustomRootLabel(): Boolean = true

    /**
     * Makes one about.get call to test the login. Only an auth error needing user action returns
     * false; every other failure returns true.
     */
    override fun supportsSync(): Boolean {
        // Check whether the user is still logged in
        try {
            val request = driveService().about().get().setFields("user,storageQuota")
            executeRequest(request)
        } catch (ae: UserRecoverableAuthIOException) {
            FileLogger.error("User was probably logged out", ae)
            return false
        } catch (e: Exception) {
            // Something else failed, assume token is still fine
            FileLogger.error("Cannot check if user is logged in, assume he still is", e)
        }
        return true
    }

    /**
     * Starts a sync by dropping folderCache. With the entry cache on, the cache is opened for the
     * account before getUsedQuota, which refreshes it and needs it open; cacheStale ends up true
     * when that refresh fetched any entry. With the cache off, the cache files are deleted.
     */
    override fun prepareSync(mode: SyncMode) {
        folderCache = null
        val useCache = SyncState.getInstance().isRemoteEntryCacheEnabled()
        if (useCache) {
            val localAccount      = getAccount().accountId
            entryCache = RemoteEntryCache.companion.open(localAccount)
            entryCache!!.saveAccountId(localAccount)
            cacheStale = getUsedQuota() != 0L
        } else {
            cacheStale = true
            clearCache()
        }
    }

    override fun onSyncFinished(mode: SyncMode) {
        // Drops folderCache, then closes and releases the persistent cache opened by prepareSync.
        folderCache = null
        if (entryCache != null) {
            entryCache!!.close()
            entryCache = null
        }
    }

    @Throws(RemoteException::class)
    override fun deleteFile(remotePath: String) {
        // Owned items are deleted permanently, bypassing the trash. Items the account does not own
        // go to removeFile, which only detaches them from their parent.
        val remoteEntry = lookupFile(remotePath) ?: return

        if (!remoteEntry.ownedByMe) {
            // Remove the reference from the parent folder
            removeFile(remotePath)
            return
        }

        // Delete forever
        try {
            val request = driveService().files().delete(remoteEntry.id).setSupportsAllDrives(true)
            executeRequest(request)
            folderCache().invalidate(remoteEntry.path)
            FileLogger.debug("Deleted permanently file id: {} remote path: {}", remoteEntry.id, remotePath)
        } catch (e: GoogleJsonResponseException) {
            FileLogger.error("Can't permanently delete file id: {} remote path: {}", remoteEntry.id, remotePath, e)
            var msg = "Can't permanently delete file $remotePath"
            if (e.details != null && e.details.message != null) msg += ": " + e.details.message
            throw NonFatalRemoteException(msg)
        } catch (e: IOException) {
            throw RemoteException(e)
        }
    }

    /**
     * Refreshes the persistent cache for the remote folders of this account's folder pairs and
     * returns how many entries were fetched from Drive. When the cache is off, the cache files are
     * deleted and -1 is returned. Also posts a gathering status so progress shows while the
     * refresh runs.
     */
    override fun getUsedQuota(): Long {
        val settings = SyncState.getInstance()
        if (!settings.isRemoteEntryCacheEnabled()) {
            clearCache()
            return -1L
        }

        FileLogger.debug("--- refreshRemoteEntryCache: email={}", getAccount().accountName)
        val startTime = System.currentTimeMillis()

        val localSettings = SyncState.getInstance()
        localSettings.setStatusText(
            StringTemplate.from(context(), R.string.notification_sync_gathering)
                .put("cloud_name", context().getString(R.string.common_cloud_name))
                .format().toString()
        )
        localSettings.setStatusDetail(null)
        localSettings.notifyChanged()

        // Folders to sync are the remote folders of all active folder pairs
        val folders = FolderPair.getPairsForAccount(getAccount().accountId)
        val folderPaths = ArrayList<String>(folders.size)
        for (folder in folders) {
            val path = folder.remoteFolder
            // Shared-with-me and starred folders are never cached, and several pairs on one folder
            // count once.
            if (DriveRoot.isSharedWithMe(path) || DriveRoot.isStarred(path)
                || folderPaths.contains(path)) continue
            folderPaths.add(path)
        }
        // A case-insensitive sort puts a parent before its children: "/Docs" sorts before
        // "/Docs/Work", so the loop below sees the parent first.
        folderPaths.sortWith { folder1, folder2 -> compareNames(folder1, folder2) }

        // Remove subfolders of folders already in the list
        val activeFolders = ArrayList<String>(folderPaths.size)
        folderLoop@ for (path in folderPaths) {
            for (i in activeFolders.indices) {
                // Only compare shared drive paths with shared drive paths
                if (DriveRoot.isSharedDrive(path) != DriveRoot.isSharedDrive(activeFolders[i])) {
                    continue
                }

                var parent = activeFolders[i]
                // The trailing slash keeps "/Docs2" from counting as inside "/Docs".
                if (!parent.endsWith("/")) parent += "/"
                // Example: with "/Docs" kept, "/docs/Work" is skipped because the prefix test
                // ignores case.
                if (path.lowercase(Locale.getDefault()).startsWith(parent.lowercase(Locale.getDefault()))) {
                    // It's a subfolder -> do not add
                    continue@folderLoop
                }
            }
            // Folders that cannot be found on Drive are left out, so they are not refreshed.
            if (!activeFolders.contains(path) && findEntryFolder(path) != null) activeFolders.add(path)
        }

        val quota = refreshEntries(activeFolders)

        val duration = System.currentTimeMillis() - startTime
        FileLogger.debug("--- refreshRemoteEntryCache: email={}, {} changes, {} ms", getAccount().accountName, quota, duration)
        return quota
    }

    override fun uploadFile(folderEntry: RemoteFileInfo, localFile: StorageFile, newEntryId: RemoteFileInfo?, listener: ProgressListener): RemoteFileInfo? {
        try {
            // FileUploader receives the current OAuth token, which is null if no credential has
            // been built yet.
            val uploader = FileUploader(authToken, this)
            uploader.uploadFile(folderEntry, localFile, newEntryId, listener)
            var folderPath = (folderEntry as DriveEntry).path
            if (!folderPath.endsWith("/")) folderPath += "/"
            // The new file is looked up by path to return fresh metadata; for example, folder "/A"
            // and file "x.txt" give "/A/x.txt".
            return lookupFile(folderPath + localFile.getName())
        } catch (e: RemoteException) {
            throw e
        } catch (e: Exception) {
            throw RemoteException(e)
        }
    }

    private fun fetchFolderByPath(folderPath: String, foldersOnly: Boolean): List<DriveEntry>? {
        val folder = findEntryFolder(folderPath)
        // Returns null rather than an empty list when the folder does not exist.
        if (folder == null) {
            return null
        }
        return fetchFolderContents(folderPath, folder.id, foldersOnly, null)
    }

    /**
     * Groups folder paths by drive. The key "" holds My Drive paths, and a shared drive path is
     * keyed by its first segment: "/Team/Docs" splits into "", "Team", "Docs" and gets key "Team".
     * Shared-with-me and starred paths are dropped, as are shared drive paths with fewer than two
     * parts.
     */
    private fun groupByDrive(paths: List<String>): MutableMap<String, MutableList<String>> {
        val groups = HashMap<String, MutableList<String>>()
        for (path in paths) {
            // Do not include SharedWithMe and Starred
            if (DriveRoot.isSharedWithMe(path)
                || DriveRoot.isStarred(path)) {
                continue
            }

            var drive = ""
            if (DriveRoot.isSharedDrive(path)) {
                val drivePath = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (drivePath.size < 2) continue
                drive = drivePath[1]
            }

            var entries = groups[drive]
            if (entries == null) {
                entries = ArrayList()
                groups[drive] = entries
            }
            entries.add(path)
        }
        return groups
    }

    private fun fetchSharedDrives(): List<DriveEntry> {
        try {
            val drives = ArrayList<DriveEntry>()

            var pageToken: String? = null
            do {
                // Lists all shared drives, 100 per page. Each drive's root entry is put into
                // folderCache so findEntry can resolve that root from the cache.
                val request = driveService().drives().list().setPageSize(100).setPageToken(pageToken)
                val drivesList = executeRequest(request) as DriveList

                for (drive in drivesList.drives) {
                    val id = drive.id
                    val name = drive.name

                    val rootEntry = DriveEntry.fromAppData(id, name)
                    folderCache().putEntry(rootEntry)
                    drives.add(rootEntry)
                }
                pageToken = drivesList.nextPageToken
            } while (pageToken != null)

            return drives
        } catch (e: IOException) {
            throw RemoteException(e)
        }
    }

    @Throws(RemoteException::class)
    private fun processRecentChanges(drive: DriveEntry?, startPageToken: String?) {
        var startPageToken = startPageToken
        FileLogger.debug("------ processRecentChanges: email={}, drive={}, startPageToken={}",
            getAccount().accountName, drive?.name, startPageToken)

        while (startPageToken != null) {
            try {
                val request = driveService().changes().list(startPageToken)
                    .setIncludeRemoved(true)
                    .setPageSize(1000)
                    .setFields("nextPageToken,changes(removed,fileId,file(id,name,mimeType,parents,trashed))")
                    .setRestrictToMyDrive(true)
                if (drive != null) request.setSupportsAllDrives(true).setIncludeItemsFromAllDrives(true).setDriveId(drive.id)
                val page = executeRequest(request) as ChangeList

                for (change in page.changes) {
                    val changedFileId = change.fileId
                    val changeFile = change.file
                    FileLogger.debug("Change found\n  fileId: {}\n  file: {}\n  removed: {}",
                        change.fileId, change.file, change.removed)

                    if (changedFileId != null) entryCache!!.removeEntryById(changedFileId)
                    if (changeFile != null && changeFile.parents != null) for (parentFileId in changeFile.parents) entryCache!!.invalidateChildren(parentFileId)
                }
                startPageToken = page.nextPageToken

            } catch (e: IOException) {
                throw RemoteException(e)
            }
        }
    }

    /**
     * Brings the cached trees of one drive up to date. The cache is dirty when no token is stored
     * or the stored token differs from the server's; a dirty cache with a stored token replays the
     * changes first. Each folder is then refreshed unless nothing changed and its stored root id
     * still matches. The server token is saved only after every folder succeeds, so a failure
     * keeps the old token and the next run repeats the work.
     */
    private fun syncFolderChanges(drive: DriveEntry?, paths: List<String>): Long {
        val remoteStartPageToken = fetchStartPageToken(drive)
        val localStartPageToken = entryCache!!.getStartPageToken(drive)
        var dirty = (localStartPageToken == null)
        if (remoteStartPageToken == null || remoteStartPageToken != localStartPageToken) dirty = true

        if (localStartPageToken != null && dirty) {
            // Process recent changes in My Drive/shared drive (without a stored token, all folders are refetched)
            processRecentChanges(drive, localStartPageToken)
        }

        var totalQuota = 0L
        for (folder in paths) {
            try {
                if (!dirty) {
                    // There are no remote changes, but we must still check if the given folder is still in the cache
                    val folderEntry = findEntryFolder(folder) ?:
                        throw RemoteException(
                            String.format(context().getString(R.string.remote_folder_not_found), folder)
                        )
                    val rootPath = entryCache!!.findRootId(folder)
                    // Example: the stored root id for "/Docs" equals the live id, so nothing is
                    // fetched; a different or missing root id leads to a full refresh.
                    if (folderEntry.id == rootPath) {
                        FileLogger.debug("No remote change and {} is already in cache", folder)
                        continue
                    }
                    FileLogger.debug("No remote change but {} in NOT in cache", folder)
                }

                totalQuota += refreshRemoteEntryCache(folder, folder)
                val folderEntry = findEntryFolder(folder)
                // The root id is saved after the refresh so the next clean run can skip this
                // folder.
                if (folderEntry != null) entryCache!!.saveRoot(folder, folderEntry.id)
                else throw RemoteException(String.format(context().getString(R.string.remote_folder_not_found), folder))
            } catch (e: RemoteException) {
                throw e
            } catch (e: Exception) {
                throw RemoteException(e)
            }
        }

        entryCache!!.saveStartPageToken(drive, remoteStartPageToken)
        return totalQuota
    }

    /**
     * Drops cached roots not in folderPaths, then refreshes My Drive and each shared drive whose
     * name matches a group key; a group with no matching drive is logged and skipped. Cached
     * shared drives whose key is absent are deleted last. Returns the total number of entries
     * fetched.
     */
    private fun refreshEntries(folderPaths: List<String>): Long {
        entryCache!!.deleteUnneededRoots(folderPaths)
        val drives = fetchSharedDrives()
        val groups = groupByDrive(folderPaths)
        var quota: Long = 0
        for ((key, paths) in groups) {
            if (key.isEmpty()) {
                // Folders in My Drive
                quota += syncFolderChanges(null, paths)
                continue
            }

            var found = false
            for (drive in drives) {
                if (key == drive.name) {
                    quota += syncFolderChanges(drive, paths)
                    found = true
                }
            }
            if (!found) FileLogger.error("Can't find shared drive {} for {}", key, paths)
        }
        entryCache!!.deleteUnneededSharedDrives(groups.keys)
        return quota
    }

    /**
     * Case-insensitive ordering used when sorting folder paths.
     */
    private fun compareNames(str1: String, str2: String): Int = str1.compareTo(str2, ignoreCase = true)

    @Throws(RemoteException::class)
    private fun refreshRemoteEntryCache(rootPath: String, folderPath: String): Long {
        FileLogger.debug("------ refreshRemoteEntryCache: email={} rootPath={} folderPath={}", getAccount().accountName, rootPath, folderPath)

        val localSettings = SyncState.getInstance()
        localSettings.setStatusText(
            StringTemplate.from(context(), R.string.notification_sync_gathering)
                .put("cloud_name", context().getString(R.string.common_cloud_name))
                .format().toString()
        )
        localSettings.setStatusDetail(folderPath)
        localSettings.notifyChanged()
        SyncState.getInstance().setCurrentFile(null)

        val subfolders = ArrayList<String>()
        var changesFound: Long = 0

        if (entryCache!!.hasValidChildren(folderPath)) {
            // Folder still valid, collect subfolders to recurse into them
            FileLogger.debug("Children still valid, collect subfolders to recurse into them: {}", folderPath)
            val children = entryCache!!.listEntries(folderPath, true)
            for (child in children) {
                if (!child.isFolder) continue
                subfolders.add(child.path)
            }
        } else {
            // Folder is invalid, refetch
            FileLogger.debug("Children invalid, refetch: {}", folderPath)

            FileLogger.debug("Remember old children: {}", folderPath)
            val oldEntries = HashSet<String>()
            // Paths are lowercased so the comparison with fetched entries ignores case. Example:
            // with cached "/A/x" and "/A/y" and only "/A/X" fetched, "/a/y" is left to delete.
            for (oldEntry in entryCache!!.listEntries(folderPath, false)) oldEntries.add(oldEntry.path.lowercase(Locale.getDefault()))

            val folder = findEntryFolder(folderPath)

            if (folder == null) {
                FileLogger.debug("Can't fetch folder metadata, delete it and all its children: {}", folderPath)
                // The folder cannot be resolved on Drive, so its cached entry is deleted and
                // nothing is counted.
                entryCache!!.deleteEntry(folderPath)
                return 0
            }

            val entries = fetchFolderContents(folderPath, folder.id, false, null)
            changesFound = entries.size.toLong()

            // Ancestors are stored before the children so the cached tree stays connected up to
            // the root.
            cacheAncestors(rootPath, folder)
            for (entry in entries) {
                entryCache!!.upsertEntry(rootPath, entry)
                oldEntries.remove(entry.path.lowercase(Locale.getDefault()))
                if (!entry.isFolder) continue
                subfolders.add(entry.path)
            }

            FileLogger.debug("Delete old children that do not exist anymore: {}", folderPath)
            for (name in oldEntries) entryCache!!.deleteEntry(name)

            // The folder is marked valid only after the writes, so an interrupted refresh leaves
            // it invalid for the next run.
            entryCache!!.setValidChildren(folderPath)
        }

        // Sorting gives a fixed recursion order.
        subfolders.sort()
        for (subfolder in subfolders) {
            changesFound += refreshRemoteEntryCache(rootPath, subfolder)
        }
        return changesFound
    }

    @Throws(RemoteException::class)
    private fun cacheAncestors(rootPath: String, folder: DriveEntry) {
        entryCache!!.upsertEntry(rootPath, folder)
        if (folder.path == "/") {
            return
        }

        if (DriveRoot.isSharedDrive(folder.path)) {
            for (drive in fetchSharedDrives()) if (drive.path == folder.path) return
        }

        val parentPath = folder.parentFolder
        val parent = findEntryFolder(parentPath)
            ?: throw RemoteException(AdapterStrings.parentDriveEntryNotFoundMessage + parentPath)
        cacheAncestors(rootPath, parent)
    }

    @Throws(RemoteException::class)
    override fun openFile(remotePath: String): DriveEntry {
        FileLogger.debug(SettingsStrings.createFolderMessage, remotePath)
        // First check if the folder already exists
        val existingFolder = lookupFile(remotePath)
        if (existingFolder != null) {
            return existingFolder
        }

        // Create new folder
        val path = java.io.File(remotePath)
        if (path.parent == null) {
            // Can't create root folder
            FileLogger.error("Could not find parent for remote folder: " + remotePath)
            throw RemoteException(context().getString(R.string.remote_cannot_create_root))
        }

        var parentFolder = lookupFile(path.parent!!)
        if (parentFolder == null) {
            // Recursion ends at an existing ancestor; climbing up to a parentless path throws the
            // root error instead.
            parentFolder = openFile(path.parent!!)
        }

        // Create folder
        val metadata = File()
        metadata.mimeType = "application/vnd.google-apps.folder"
        metadata.name = path.name
        metadata.parents = listOf(parentFolder.id)
        try {
            val request = driveService().files().create(metadata).setSupportsAllDrives(true)
            val folder = executeRequest(request) as File
            val folderEntry = DriveEntry.fromDriveFile(parentFolder.path, folder)
            folderCache().putEntry(folderEntry)
            return folderEntry
        } catch (e: GoogleJsonResponseException) {
            FileLogger.error("Can't create folder: {}", remotePath, e)
            var msg = "Can't create folder in Google Drive $remotePath"
            if (e.details != null && e.details.message != null) msg += ": " + e.details.message
            throw RemoteException(msg, e)
        } catch (e: IOException) {
            throw RemoteException(e)
        }
    }

    /**
     * Same as openFile, so an existing path is returned unchanged.
     */
    @Throws(RemoteException::class)
    override fun createFolder(remotePath: String): DriveEntry = openFile(remotePath)

    /**
     * Runs the request through executeWithRetry, then logs its duration and a short name. Example:
     * class com.google.api.services.drive.Drive$Files$List becomes "Drive.Files.List" and gets the
     * q string and file count appended; Get and Update requests show the file id. The casts assume
     * list requests return FileList and ChangeList.
     */
    fun executeRequest(req: DriveRequest<*>): Any? {
        val start = System.currentTimeMillis()
        var result: Any? = null
        result = executeWithRetry(req)

        val duration = System.currentTimeMillis() - start
        val requestName = req.javaClass.getName()
        val lastDotIndex = requestName.lastIndexOf('.')
        var requestNameShort = requestName.substring(lastDotIndex + 1).replace('$', '.')
        val resultNote: String
        if (req is Drive.Files.List) {
            requestNameShort += " (q=" + req.q + ")"
            resultNote = " => files: " + (result as FileList).files.size
        } else if (req is Drive.Changes.List) {
            resultNote = " => changes: " + (result as ChangeList).changes.size
        } else {
            if (req is Drive.Files.Get) {
                requestNameShort += " (id=" + req.fileId + ")"
            } else if (req is Drive.Files.Update) {
                requestNameShort += " (id=" + req.fileId + ")"
            }
            resultNote = ""
        }

        FileLogger.verbose("({} ms) Drive API Call: {} {}", duration, requestNameShort, resultNote)
        return result
    }

    companion object {
        /**
         * Any char with a code above 127 makes the text non-ASCII, which enables the unfiltered
         * fallback in findEntry.
         */
        private fun isAscii(text: String): Boolean {
            for (char in text.toCharArray()) {
                if (char.code > 127) {
                    return false
                }
            }
            return true
        }

        /**
         * Wraps the credential's initializer so the auth setup runs first, and every request also
         * gets the longer read timeout.
         */
        private fun createHttpRequestInitializer(hg: HttpRequestInitializer): HttpRequestInitializer {
            return HttpRequestInitializer { httpRequest: HttpRequest ->
                hg.initialize(httpRequest)
                // Longer timeout (2 minutes) for Drive API requests
                httpRequest.setReadTimeout(120000)
            }
        }
    }
}
