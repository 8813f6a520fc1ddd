/*
 * Connects the sync engine to a pCloud account: paths are turned into pCloud ids by fetching
 * folder metadata, and file and folder operations then call the SDK client by id. The SDK client
 * is built lazily from the account's access token and API server, and it is dropped on disconnect.
 * Folder entries seen while listing or creating are kept in an EntryCache. That cache is replaced
 * with an empty one at each prepareSync and on disconnect, so lookups within one sync can skip
 * repeat requests. Failures from the SDK or HTTP layer go through handleRequestError, which maps
 * them to the sync engine's remote exception types.
 */
package com.cylenex.pcloud

import android.content.Context
import com.hierynomus.protocol.transport.TransportException
import com.pcloud.sdk.ApiError
import com.cylenex.autosync.progress.ProgressInputStream
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.FileChangedDuringUploadException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.pcloud.sdk.UserInfo as AccountInfo
import com.pcloud.sdk.ApiClient
import com.pcloud.sdk.Authenticators
import com.pcloud.sdk.PCloudSdk
import app.core.AppDependencies
import app.core.AppUtils
import okio.BufferedSink
import com.pcloud.sdk.FileLink as DownloadLink
import app.core.FileLogger
import com.pcloud.sdk.UploadOptions
import app.core.HttpClientFactory
import okhttp3.Request
import okhttp3.Response
import com.pcloud.sdk.DownloadOptions
import app.core.PCloudAccount
import app.core.ProgressListener2
import app.core.ProgressOutputStream
import app.core.PCloudUser
import com.pcloud.sdk.RemoteEntry
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import com.pcloud.sdk.RemoteFolder
import app.core.StorageFile
import com.pcloud.sdk.DataSource
import app.core.StringResources
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.UnknownHostException
import java.util.Date

/**
 * Remote file client for one PCloudAccount; the init block hands the new instance to
 * AppDependencies.inject before any method runs.
 */
class PCloudConnection(remoteAccount: PCloudAccount) : RemoteFileClient() {
    private val account: PCloudAccount = remoteAccount
    /**
     * Lazily built SDK client: null until apiClient is first read, and set back to null by
     * disconnect so the next request builds a new one from the account's current token.
     */
    private var client: ApiClient? = null
    /**
     * Read only by openFile when a folder cannot be created, to load the failure message, so it
     * must be assigned before that path runs.
     */
    lateinit var context: Context
    /**
     * Holds folder entries by path; it is a var because disconnect and prepareSync swap in a new
     * empty cache rather than clearing this one.
     */
    private var entryCache: EntryCache = EntryCache()

    init {
        AppDependencies.inject(this)
    }

    /**
     * Logs the failure, then converts it: an ApiError with code 2094 or 2095 becomes
     * AuthRemoteException, any IOException becomes NonFatalRemoteException, and anything else
     * becomes RemoteException. An ApiError with any other code is not rethrown, so the method
     * returns normally and the caller falls through to its own null return, as getFolderMetadata
     * does.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    private fun handleRequestError(e: Exception) {
        FileLogger.error("Server request failed", e)
        when (e) {
            is com.pcloud.sdk.ApiError -> {
                val code = e.errorCode()
                if (code == 2094 || code == 2095) {
                    throw AuthRemoteException(e)
                }
            }
            is IOException -> {
                throw NonFatalRemoteException(e)
            }
            else -> {
                throw RemoteException(e)
            }
        }
    }

    /**
     * Synchronized getter, so concurrent first uses build only one client; the token is asserted
     * non-null with !!, so reading this while the account has no access token throws.
     */
    @get:Synchronized
    private val apiClient: ApiClient
        get() {
            if (client == null) {
                client = PCloudSdk.newClientBuilder()
                    .authenticator(Authenticators.newOAuthAuthenticator(account.getAccessToken()!!))
                    .apiHost(account.getApiServer())
                    .create()
            }
            return client!!
        }

    /**
     * Resolves a path to an entry: a cache hit returns at once; otherwise the parent folder must
     * exist, and its listing is searched by name. For "/a/b.txt" the parent is "/a" and the name
     * is "b.txt", while a path with no parent uses "" as its parent. Only folders from the listing
     * enter the cache, so each later lookup of a file lists its parent again.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun lookupFile(remotePath: String): CacheEntry? {
        FileLogger.debug("PCloudConnection.getEntryMetadata: path: {}", remotePath)

        entryCache.getEntry(remotePath)?.let { return it }

        val file = File(remotePath)
        val parentPath = file.parent ?: ""
        val fileName = file.name

        // Returns null without listing when the parent is neither cached nor found on the server.
        entryCache.getEntry(parentPath) ?: getFolderMetadata(parentPath) ?: return null

        val entries = listFiles(parentPath, false) ?: return null
        for (entry in entries) {
            if (fileName == entry.getName()) {
                return entry
            }
        }

        return null
    }

    /**
     * Loads a file's metadata by path and uses the path's parent as the entry's parent path; an
     * ApiError here is caught and dropped, so it yields null without passing through
     * handleRequestError.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    fun getFileMetadata(remotePath: String): CacheEntry? {
        FileLogger.debug("PCloudConnection.getFileMetadata: path: {}", remotePath)
        try {
            val entry = apiClient.loadFile(remotePath).execute() as RemoteEntry
            val parentPath = File(remotePath).parent ?: ""
            return CacheEntry.fromRemoteEntry(parentPath, entry)
        } catch (e: com.pcloud.sdk.ApiError) {
            e.errorCode()
        } catch (e: Exception) {
            handleRequestError(e)
        }
        return null
    }

    /**
     * Turns a path into a folder entry carrying the remote id that listFiles, lookupFile and
     * openFile need; the result is not written to entryCache.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    fun getFolderMetadata(remotePath: String): CacheEntry? {
        FileLogger.debug("PCloudConnection.getFolderMetadata: path: {}", remotePath)
        try {
            val folder = apiClient.loadFolder(remotePath).execute() as RemoteFolder
            val parentPath = File(remotePath).parent ?: ""
            return CacheEntry.fromRemoteEntry(parentPath, folder)
        } catch (e: com.pcloud.sdk.ApiError) {
            handleRequestError(e)
        } catch (e: Exception) {
            handleRequestError(e)
        }
        return null
    }

    /**
     * Fetches the account's user info; supportsSync calls it only to find out whether the token
     * still works.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    fun getRawAccount(): PCloudUser? {
        FileLogger.debug("PCloudConnection.getRawAccount")
        try {
            val accountInfo = apiClient.getUserInfo().execute() as AccountInfo
            return PCloudUser(accountInfo)
        } catch (e: Exception) {
            handleRequestError(e)
        }
        return null
    }

    override fun getAccount(): PCloudAccount = account

    fun isLoggedIn(): Boolean = account.hasCredentials()

    override fun isConnected(): Boolean = isLoggedIn()

    /**
     * Clears and saves the token first so isLoggedIn turns false, then drops the client and every
     * cached entry from this session.
     */
    override fun disconnect() {
        account.clearAuthToken()
        account.save()
        client = null

        entryCache = EntryCache()
    }

    /**
     * Resolves the path through lookupFile and deletes by remote id; a path that cannot be
     * resolved is skipped with no error. Folders go through deleteFolder with true as its second
     * argument, files through deleteFile, and the boolean result is only logged.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun removeFile(remotePath: String) {
        FileLogger.debug("PCloudConnection.deleteEntry: {}", remotePath)

        val entry = lookupFile(remotePath)
        if (entry != null) {
            try {
                val deleted = if (entry.isDirectory()) {
                    apiClient.deleteFolder(entry.getRemoteId(), true).execute() as Boolean
                } else {
                    apiClient.deleteFile(entry.getRemoteId()).execute() as Boolean
                }
                FileLogger.verbose("Remote entry {}: deleted={}", entry.getRev(), deleted)
            } catch (e: Exception) {
                handleRequestError(e)
            }
        }
    }

    /**
     * Downloads in two steps: the API creates a file link for the entry's remote id, then OkHttp
     * fetches the link's best URL and the body is copied into localFile. remoteEntry must be a
     * CacheEntry for the cast to succeed. The method returns localFile on success, or null when
     * handleRequestError does not throw.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun downloadFile(remoteEntry: RemoteFileInfo, localFile: File, listener: ProgressListener2): File? {
        FileLogger.debug("PCloudConnection.downloadFile: {}", remoteEntry.getRev())

        val entry = remoteEntry as CacheEntry
        var baseLink: DownloadLink
        try {
            baseLink = apiClient.createFileLink(entry.getRemoteId(), DownloadOptions.DEFAULT).execute() as DownloadLink
        } catch (e: java.io.IOException) {
            handleRequestError(e)
            return null
        } catch (e: com.pcloud.sdk.ApiError) {
            handleRequestError(e)
            return null
        }

        val bestUrl = baseLink.bestUrl()
        FileLogger.debug("PCloudConnection.downloadFile: bestUrl {} => {}", entry.getName(), bestUrl)
        val size = entry.getSize()

        val httpClient = HttpClientFactory.createClient()
        val httpRequest = Request.Builder()
            .url(bestUrl)
            .build()
        var response: Response? = null
        var inputStream: InputStream? = null
        var out: ProgressOutputStream? = null
        try {
            response = httpClient.newCall(httpRequest).execute()
            // A non-2xx status is logged with its headers and any readable body, then reported as
            // NonFatalRemoteException carrying the status code and message, for example "404 Not
            // Found".
            if (!response.isSuccessful) {
                var errorBody: String? = null
                try {
                    val ioBuffer = response.body!!
                    errorBody = ioBuffer.string()
                } catch (e: Exception) {
                    FileLogger.error("Can't read http error body", e)
                }
                FileLogger.error("HTTP error: {} {}\n{}\n\n{}", response.code, response.message, response.headers, errorBody)
                throw NonFatalRemoteException(response.code.toString() + " " + response.message)
            }
            out = ProgressOutputStream(FileOutputStream(localFile), true, 0, size, listener)
            val ioBuffer2 = response.body!!
            inputStream = ioBuffer2.byteStream()
            AppUtils.copyStream(inputStream, out)
            return localFile
        } catch (e: java.io.IOException) {
            handleRequestError(e)
            return null
        } finally {
            AppUtils.closeQuietly(response)
            AppUtils.closeQuietly(inputStream)
            AppUtils.closeQuietly(out)
        }
    }

    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    fun lookupFolder(remotePath: String): RemoteFileInfo? {
        return getFolderMetadata(remotePath)
    }

    /**
     * Ensures a folder exists at remotePath and returns its entry, creating missing ancestors by
     * recursion. For "/a/b/c" when only "/a" exists: c and then b are not found, so
     * openFile("/a/b") creates b under "/a", and c is then created under b's remote id. The new
     * entry is cached under its parent path.
     */
    @Throws(RemoteException::class)
    override fun openFile(remotePath: String): CacheEntry? {
        FileLogger.debug("PCloudConnection.createFolder: {}", remotePath)

        getFolderMetadata(remotePath)?.let { return it }

        val file = File(remotePath)
        val parentPath = file.parent
        // A path with no parent, such as a bare name, cannot be placed anywhere, so the failure is
        // reported with the folder_creation_failed message.
        if (parentPath == null) {
            FileLogger.error("Could not find parent for remote folder: $remotePath")
            throw RemoteException(context.getString(StringResources.folder_creation_failed))
        }

        // The recursion stops at the first ancestor that getFolderMetadata finds, or fails at a
        // path without a parent.
        val parentEntry = getFolderMetadata(parentPath) ?: openFile(parentPath)
        if (parentEntry == null) {
            throw RemoteException(context.getString(StringResources.folder_creation_failed))
        }

        try {
            val newFolderEntry = apiClient.createFolder(parentEntry.getRemoteId(), file.name).execute() as RemoteFolder
            val cacheEntry = CacheEntry.fromRemoteEntry(parentPath, newFolderEntry)
            entryCache.putEntry(cacheEntry)
            return cacheEntry
        } catch (e: Exception) {
            handleRequestError(e)
            return null
        }
    }

    @Throws(RemoteException::class)
    override fun createFolder(remotePath: String): CacheEntry? = openFile(remotePath)

    /**
     * Probes the server with getRawAccount: an auth failure disconnects, which clears the stored
     * token, while other RemoteException failures are only logged and leave the credentials in
     * place. The result is whether credentials remain after the probe.
     */
    override fun supportsSync(): Boolean {
        try {
            getRawAccount()
        } catch (e: AuthRemoteException) {
            // Access revoked: drop the credentials
            FileLogger.error("PCloudConnection.isStillLoggedIn: access revoked, can't fetch account info", e)
            disconnect()
        } catch (e: RemoteException) {
            // Report other remote errors
            FileLogger.error("PCloudConnection.isStillLoggedIn: can't fetch account info", e)
        }
        return isLoggedIn()
    }

    /**
     * Lists a folder's direct children by resolving its path to a remote id and then calling
     * listFolder on that id. Each child gets remotePath as its parent path. Folders are cached
     * whether or not they are returned, and files are left out when foldersOnly is true.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun listFiles(remotePath: String, foldersOnly: Boolean): List<CacheEntry>? {
        FileLogger.debug("PCloudConnection.listEntries: path: {}, foldersOnly: {}", remotePath, foldersOnly)
        try {
            val folderEntry = getFolderMetadata(remotePath) ?: return null
            val rootFolder = apiClient.listFolder(folderEntry.getRemoteId()).execute() as RemoteFolder

            val entries: MutableList<CacheEntry> = ArrayList()
            for (item in rootFolder.children()) {
                FileLogger.verbose(
                    "==> {} folder: {} size: {} lastmod: {} hash: {}",
                    item.name(),
                    item.isFolder(),
                    if (item.isFile()) item.asFile().size() else "-",
                    if (item.isFile()) item.asFile().lastModified() else "-",
                    if (item.isFile()) item.asFile().hash() else "-"
                )
                val cacheEntry = CacheEntry.fromRemoteEntry(remotePath, item)
                if (cacheEntry.isDirectory()) {
                    // cache folder so as not to refetch it later when asking for its metadata
                    entryCache.putEntry(cacheEntry)
                }
                if (cacheEntry.isDirectory() || !foldersOnly) {
                    entries.add(cacheEntry)
                }
            }
            return entries
        } catch (e: Exception) {
            handleRequestError(e)
            return null
        }
    }

    /**
     * Runs the base preparation first, then replaces the cache so entries from an earlier sync are
     * never reused.
     */
    @Throws(TransportException::class, RemoteException::class, UnknownHostException::class)
    override fun prepareSync(mode: SyncMode) {
        super.prepareSync(mode)
        // start each sync with an empty entry cache
        entryCache = EntryCache()
    }

    /**
     * Uploads into folderEntry, which must be a CacheEntry for its remote id, passing
     * UploadOptions.OVERRIDE_FILE. Size and modification time are read before the stream opens,
     * and UploadBody compares the file against them while sending. The result is the server's
     * entry with the folder path as its parent, or null after a handled error.
     */
    @Throws(AuthRemoteException::class, NonFatalRemoteException::class)
    override fun uploadFile(folderEntry: RemoteFileInfo, localFile: StorageFile, fileEntry: RemoteFileInfo?, listener: ProgressListener2): RemoteFileInfo? {
        // The folder's path serves as the parent path for the returned entry.
        val folderPath = folderEntry.getPath()
        FileLogger.debug("PCloudConnection.uploadFile: {} => {}", localFile.getRawPath(), folderPath)
        var inputStream: ProgressInputStream? = null
        val originalSize = localFile.length()
        val originalModTime = localFile.lastModified()
        try {
            inputStream = ProgressInputStream(localFile.openInputStream(), false, 0, originalSize, listener)
            val entry = apiClient.createFile(
                (folderEntry as CacheEntry).getRemoteId(),
                localFile.getName(),
                UploadBody(localFile, inputStream, originalSize, originalModTime),
                Date(localFile.lastModified()),
                null,
                UploadOptions.OVERRIDE_FILE
            ).execute() as RemoteEntry
            return CacheEntry.fromRemoteEntry(folderPath, entry)
        } catch (e: java.io.IOException) {
            handleRequestError(e)
            return null
        } catch (e: com.pcloud.sdk.ApiError) {
            handleRequestError(e)
            return null
        } finally {
            // Closes the progress stream on every exit; UploadBody reads from it but never closes
            // it.
            AppUtils.closeQuietly(inputStream)
        }
    }

    /**
     * Request body that streams the local file to the SDK while watching it for changes; stream
     * must be non-null because writeTo asserts it.
     */
    internal class UploadBody(
        private val localFile: StorageFile,
        private val stream: ProgressInputStream?,
        private val originalSize: Long,
        private val originalLastModified: Long
    ) : DataSource() {

        /**
         * Reports the file's current length rather than originalSize, so a size change made after
         * uploadFile recorded originalSize shows up here as well as in writeTo's checks.
         */
        override fun contentLength(): Long = localFile.length()

        override fun writeTo(sink: BufferedSink) {
            // Aborts the upload if the local file changes while it is being sent
            var count: Int
            var totalCount: Long = 0
            val DEFAULT_BUFFER_SIZE = 8192
            val b = ByteArray(DEFAULT_BUFFER_SIZE)
            // How many bytes are transferred between protection checks.
            val transferSize = DEFAULT_BUFFER_SIZE * 64L
            // Reads 8192-byte chunks and checks the file whenever the running total is an exact
            // multiple of 524288 bytes (8192 × 64), and always at end of stream. With full reads
            // the check fires on every 64th read, for example at 524288 and 1048576 bytes.
            while (true) {
                count = stream!!.read(b)
                if (count > 0) {
                    totalCount += count.toLong()
                }

                // The check runs before the chunk is written, so a change found at a boundary
                // stops the upload without sending that chunk. An empty file is checked once, when
                // its first read returns -1.
                if ((totalCount % transferSize == 0L || count == -1) &&
                    (localFile.length() != originalSize || localFile.lastModified() != originalLastModified)
                ) {
                    throw FileChangedDuringUploadException("File changed during transfer, upload aborted:" + localFile.getRawPath())
                }

                if (count == -1) {
                    break
                }
                sink.write(b, 0, count)
            }
        }
    }
}
