/*
 * Carries out the transfer phases of one sync pass for a single folder pair: downloads, local
 * deletes, remote deletes and uploads, each gated by the pair's sync method. downloadRemoteFiles
 * and uploadLocalFiles sort and dedupe their lists in place, queue one worker per file on a fixed
 * thread pool, wait for it, and rethrow the first exception any worker recorded. Each worker runs
 * downloadFile or uploadFile, which check limits, transfer, verify size and hash, then update the
 * SyncItem records, the event log and the shared SyncState counters. Downloads prune the upload
 * list and conflict map, so that only affects uploads when downloadRemoteFiles runs first with the
 * same list.
 */
package com.cylenex.autosync.sync

import android.content.Context
import com.jallevo.sdk.internal.networking.serialization.HAo.OJcYNyujxJTZi
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.SkipGoogleDocsRemoteException
import com.cylenex.autosync.history.SyncEventDb
import com.cylenex.autosync.util.AppContext
import app.core.AppUtils
import app.core.FileLogger
import app.core.FileSystemChecker
import app.core.ProgressListener2
import app.core.ProgressTracker
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import app.core.StringResources
import app.core.StringTemplate
import app.core.StorageFile
import app.core.SyncItem
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Handles one pass for one folder pair. onWifi chooses which size limits apply to uploads and
 * downloads.
 */
class SyncFolderPairTask(
    private val syncEngine: SyncEngine,
    private val folderPair: FolderPair,
    private val syncItemDb: SyncItemDb,
    private val syncEventDb: SyncEventDb,
    private val onWifi: Boolean
) {
    /**
     * Used only to load localized strings for events and status text.
     */
    private val context: Context = AppContext.get()
    /**
     * Shared singleton that worker threads update. Each change is followed by notifyChanged so
     * observers see it.
     */
    private val syncStats: SyncState = SyncState.getInstance()
    /**
     * Fetched once at construction. It also serves as the lock under which remote folders are
     * looked up or created.
     */
    private val remoteApi: RemoteFileClient = syncEngine.getRemoteConnection()

    /**
     * Uploads one file. Per-file remote errors and verification failures become events, and the
     * method returns. Any other RemoteException propagates to uploadTask, which stops the whole
     * pool. On success it records the pair and, for UPLOAD_THEN_DELETE, may remove the local file.
     */
    private fun uploadFile(
        progress: ProgressTracker,
        localFile: StorageFile,
        map: MutableMap<String, RemoteFileInfo>
    ) {
        // From here on, paths, sizes, events and the sync record all use the file returned by
        // fixLocalFileName, not the argument.
        val uploadSource = syncEngine.fixLocalFileName(localFile)
        FileLogger.debug("Uploading {} {} bytes ...", uploadSource.rawPath, uploadSource.length())

        val startTime = System.currentTimeMillis()
        val relativePath = folderPair.toRelativeLocalPath(uploadSource.rawPath)
        // For example, remote folder "/Backup/" plus relative "DCIM/a.jpg" gives
        // "/Backup/DCIM/a.jpg", whose parent is "/Backup/DCIM".
        val remotePath = folderPair.getRemoteFolderWithSlash() + relativePath
        val resolver = syncEngine.getHelper()
        val parent = File(remotePath).parent!!
        // The resolved folder path is both the key in the shared folder map and the path looked up
        // or created remotely.
        val remoteFolder = resolver.resolveRemoteFolder(parent)
        val fileSize = uploadSource.length()
        val remoteInfo: RemoteFileInfo? = try {
            // A remote file with matching size and hash, if any, is passed to the client as the
            // third argument of uploadFile.
            val existing = findMatchingRemoteEntry(uploadSource)
            // Remote folders are looked up or created once and shared between upload threads
            val folderInfo = map[remoteFolder] ?: synchronized(remoteApi) {
                (remoteApi.findExistingFile(remoteFolder) ?: remoteApi.createFolder(remoteFolder))?.also {
                    map[remoteFolder] = it
                } ?: throw RemoteException("Failed to find/create folder $remoteFolder")
            }
            // The client reports bytes through the callback and returns the uploaded file's
            // metadata, or null.
            remoteApi.uploadFile(folderInfo, uploadSource, existing) { l ->
                reportUploadProgress(progress, l)
            }
        } catch (e: NonFatalRemoteException) {
            FileLogger.error("Failed to upload file {} => {}", uploadSource.rawPath, remoteFolder, e)
            syncEventDb.addEvent(folderPair, 403, uploadSource.getPath(), null, uploadSource.length(), e.localizedMessage)
            return
        } catch (e: RemoteException) {
            // A RemoteException caused by FileNotFoundException means the local file disappeared
            // during the upload. It is logged as event 101 and skipped. Every other
            // RemoteException is rethrown.
            if (e.cause is FileNotFoundException) {
                FileLogger.warn("User deleted file under our feet {}", uploadSource.rawPath, e)
                syncEventDb.addEvent(
                    folderPair,
                    101,
                    uploadSource.getPath(),
                    null,
                    uploadSource.length(),
                    context.getString(StringResources.message_file_deleted_before_upload)
                )
                return
            }
            throw e
        }

        // Missing metadata after an upload counts as a failed verification, so no record or
        // counter is written.
        if (remoteInfo == null) {
            FileLogger.error(
                "Huh? Cannot fetch metadata for the file we just uploaded {} => {}",
                uploadSource.rawPath,
                remotePath
            )
            syncEventDb.addEvent(
                folderPair,
                403,
                uploadSource.getPath(),
                null,
                uploadSource.length(),
                context.getString(StringResources.message_upload_verification_failed)
            )
            return
        }

        // Positive when the server reports more bytes than were sent.
        val sizeDiff = remoteInfo.getSize() - fileSize
        // A server size larger than the local size is only warned about when isVisible() is
        // false. For example, local 1000 against remote 1024 passes, while remote 900, or any
        // difference when visible, fails verification with code 403.
        if (!remoteInfo.isVisible() && sizeDiff > 0) {
            FileLogger.warn(
                "File was uploaded successfully but server reports incorrect file size {} ({}) => {} ({})",
                uploadSource.rawPath,
                uploadSource.length(),
                remotePath,
                remoteInfo.getSize()
            )
        } else if (remoteInfo.getSize() != fileSize) {
            FileLogger.error(
                "File was uploaded successfully but server reports bad file size {} ({}) => {} ({})",
                uploadSource.rawPath,
                uploadSource.length(),
                remotePath,
                remoteInfo.getSize()
            )
            syncEventDb.addEvent(
                folderPair,
                403,
                uploadSource.getPath(),
                null,
                uploadSource.length(),
                context.getString(StringResources.message_upload_verification_failed)
            )
            return
        }

        // Counted only after verification passes. Every early return above leaves the counter
        // unchanged.
        syncStats.setUploadedCount(syncStats.getUploadedCount() + 1)
        syncStats.notifyChanged()

        // An existing record is found by local parent path and name, or a new one is created.
        // Storing both sides and the sync time marks the pair as in sync.
        val syncItem = syncItemDb.findByLocalPath(uploadSource.getParentPath(), uploadSource.getName())
            ?: SyncItem()
        syncItem.setLocalFile(uploadSource)
        syncItem.setRemoteFile(remoteInfo)
        syncItem.setSyncTime(System.currentTimeMillis())
        syncItemDb.insertOrUpdate(syncItem)

        syncEventDb.addEvent(
            folderPair,
            401,
            uploadSource.rawPath,
            remoteInfo.getPath(),
            remoteInfo.getSize(),
            null
        )

        // The divisor is at least 1. For example, 3,000,000 bytes in 1500 ms gives 2,000,000 bytes
        // per second, and 0 ms is treated as 1 ms.
        val elapsed = System.currentTimeMillis() - startTime
        FileLogger.debug(
            "Uploaded {} {} bytes {}ms {}",
            uploadSource.rawPath,
            uploadSource.length(),
            elapsed,
            AppUtils.formatSpeed(uploadSource.length() * 1000 / maxOf(elapsed, 1L))
        )

        // The local copy is deleted right away only when no wait is configured. A positive wait
        // leaves the file in place here.
        if (folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && folderPair.getWaitBeforeDelete() <= 0) {
            FileLogger.debug("Deleting local {}", uploadSource.rawPath)
            uploadSource.delete()

            // The record is dropped so the deleted local file no longer appears as a synced pair.
            val existingItem = syncItemDb.findByLocalPath(uploadSource.getParentPath(), uploadSource.getName())
            if (existingItem != null) {
                syncItemDb.delete(existingItem)
            }

            syncStats.setLocalDeletedCount(syncStats.getLocalDeletedCount() + 1)
            syncEventDb.addEvent(
                folderPair,
                602,
                uploadSource.rawPath,
                null,
                uploadSource.length(),
                null
            )
        }
    }

    /**
     * Runs on the submitting thread before a file is queued. A false result always comes with an
     * event, and the file is skipped.
     */
    private fun shouldUpload(localFile: StorageFile): Boolean {
        // Unreadable files are logged as event 403 with a localized message.
        if (!localFile.canRead()) {
            FileLogger.warn(
                "{} unreadable, either user just deleted it or something weird with file permissions",
                localFile.rawPath
            )
            syncEventDb.addEvent(
                folderPair,
                403,
                localFile.getPath(),
                null,
                localFile.length(),
                context.getString(StringResources.message_file_unreadable)
            )
            return false
        }

        // On Wi-Fi the plain limit applies. Otherwise the effective limit applies.
        val uploadSizeLimit = if (onWifi) {
            folderPair.getUploadSizeLimit()
        } else {
            folderPair.getEffectiveUploadLimit()
        }

        // A limit of 0 or less means no limit. For example, with a limit of 10,000,000 a
        // 12,000,000-byte file is logged as event 712 and not queued.
        if (uploadSizeLimit > 0 && localFile.length() > uploadSizeLimit) {
            FileLogger.warn(
                "{} too large {}, skip",
                localFile.rawPath,
                AppUtils.formatSize(localFile.length())
            )
            syncEventDb.addEvent(
                folderPair,
                712,
                localFile.getPath(),
                null,
                localFile.length(),
                null
            )
            return false
        }

        return true
    }

    /**
     * Returns the number of files and folders actually deleted. For example, a folder holding two
     * files and one empty subfolder yields 2 + 1 + 1 = 4. Each deleted entry is removed from the
     * MediaStore, loses its sync record and gets event 602 with size -1.
     */
    private fun deleteLocalRecursive(localFile: StorageFile): Int {
        // A path that is already gone counts as 0 and logs nothing.
        if (!localFile.exists()) return 0

        var deletedCount = 0

        if (localFile.isDirectory) {
            // A null listing skips straight to deleting the entry itself. Subfolders recurse, and
            // their counts are added.
            localFile.listFiles()?.forEach { child ->
                if (child.isDirectory) {
                    deletedCount += deleteLocalRecursive(child)
                } else if (child.delete()) {
                    AppUtils.removeFromMediaStore(File(child.rawPath))
                    FileLogger.debug("Deleted local file {}", child.rawPath)
                    deletedCount += 1
                    val syncItem = syncItemDb.findByLocalPath(child.getParentPath(), child.getName())
                    if (syncItem != null) {
                        syncItemDb.delete(syncItem)
                    }
                    syncEventDb.addEvent(
                        folderPair,
                        602,
                        child.rawPath,
                        null,
                        -1,
                        null
                    )
                }
            }
        }

        // The entry itself is deleted last, after its children, so a directory is attempted only
        // once its contents are handled.
        if (localFile.delete()) {
            FileLogger.debug("Deleted local file/dir {}", localFile.rawPath)
            AppUtils.removeFromMediaStore(File(localFile.rawPath))
            val syncItem = syncItemDb.findByLocalPath(localFile.getParentPath(), localFile.getName())
            if (syncItem != null) {
                syncItemDb.delete(syncItem)
            }
            syncEventDb.addEvent(folderPair, 602, localFile.rawPath, null, -1, null)
            deletedCount += 1
        }

        return deletedCount
    }

    // Drops the local conflict copy when it has the same content as the downloaded file
    private fun removeFalseConflict(
        remoteInfo: RemoteFileInfo,
        list: MutableList<StorageFile>,
        map: MutableMap<String, String>
    ) {
        // The conflict map is keyed by the path relative to the remote folder. Its value is the
        // conflict copy's path relative to the local folder. With no entry there is nothing to do.
        val relative = folderPair.toRelativeRemotePath(remoteInfo.getPath())
        // Download workers call this concurrently, so reads and writes of both the map and the
        // list hold the list's lock.
        val existingPath = synchronized(list) { map[relative] } ?: return

        val file = File(folderPair.getLocalFolderWithSlash() + relative)
        val file1 = File(folderPair.getLocalFolderWithSlash() + existingPath)

        // Only byte-identical files count as a false conflict. Otherwise both files stay, and the
        // map entry stays.
        if (AppUtils.filesEqual(file, file1)) {
            FileLogger.warn("False conflict detected: {}", file1.path)
            StorageFile(file1).delete()
            // The loop breaks right after the removal, so the iterator is never advanced over the
            // changed list.
            synchronized(list) {
                map.remove(relative)

                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val candidate = iterator.next()
                    if (candidate.rawPath == file1.path) {
                        list.remove(candidate)
                        break
                    }
                }
            }
        }
    }

    /**
     * Downloads every remote entry in parallel when the account allows it. Entries with unusable
     * names are logged and skipped. toUploads and conflicts are handed to the workers for
     * false-conflict pruning. Returns only after the pool stops, then rethrows the first worker
     * failure.
     */
    @Throws(InterruptedException::class)
    fun downloadRemoteFiles(
        toDownload: ArrayList<RemoteFileInfo>,
        toUploads: ArrayList<StorageFile>,
        conflicts: MutableMap<String, String>
    ) {
        // Methods that cannot download leave the list and the statistics untouched.
        if (!folderPair.getSyncMethod().canDownload()) return

        // Download timing and byte totals are reset, and the upload start is cleared before any
        // worker starts.
        syncStats.setDownloadStartTime(System.currentTimeMillis())
        syncStats.setUploadStartTime(0)
        syncStats.setDownloadedBytes(0)
        syncStats.setDownloadTotalBytes(0)
        // Sorts and dedupes the caller's list in place.
        dedupeRemoteEntries(toDownload)

        // Uses the configured parallelism only when the account supports parallel downloads.
        // Otherwise one thread runs the tasks in order.
        val threadCount = if (remoteApi.getAccount().supportsParallelDownloads()) {
            SyncSettings.getInstance().getParallelDownloads()
        } else {
            1
        }

        val service: ExecutorService = Executors.newFixedThreadPool(threadCount)
        // Holds the first exception a worker caught. Workers write it under the lock on this task.
        val ref = Ref.ObjectRef<Throwable?>()

        val iterator = toDownload.iterator()
        while (iterator.hasNext()) {
            val t = iterator.next()
            val file = File(folderPair.computeLocalPath(t.getPath(), syncItemDb))

            // A name containing "/" or one the local file system rejects is logged as event 502,
            // with a message naming the cloud and the file. It is never queued.
            if (t.getName().contains("/") || !isValidFilename(file)) {
                FileLogger.warn("Remote filename {} contains invalid chars, skip", t.getName())
                val accountName = syncEngine.getRemoteConnection().getAccount().getTypeName()
                syncEventDb.addEvent(
                    folderPair,
                    502,
                    null,
                    t.getPath(),
                    t.getSize(),
                    StringTemplate.from(context, StringResources.message_invalid_remote_filename)
                        .put("cloud_name", accountName)
                        .put("file_name", t.getName())
                        .format()
                        .toString()
                )
            } else {
                // Every queued task shares toUploads and conflicts, which removeFalseConflict
                // guards with the list's lock.
                service.execute { downloadTask(this, t, file, toUploads, conflicts, service, ref) }
            }
        }

        // shutdown lets queued tasks finish, with a wait of up to 24 hours. shutdownNow then
        // interrupts anything still running.
        service.shutdown()
        service.awaitTermination(24L, TimeUnit.HOURS)
        service.shutdownNow()
        syncStats.notifyChanged()

        // Only failures that escaped the per-file handling reach here. The first one is rethrown
        // once every worker has stopped.
        ref.element?.let { throw it }
    }

    @Throws(InterruptedException::class)
    fun deleteLocalFiles(localToDelete: List<StorageFile>) {
        if (folderPair.getSyncMethod() == SyncMethod.TWO_WAY ||
            folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE ||
            folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_MIRROR
        ) {
            for (localFile in localToDelete) {
                // Checked before each entry, so a cancel takes effect between deletions.
                syncEngine.checkCancelled()
                FileLogger.debug("Deleting local {}", localFile.rawPath)

                syncStats.setStatusText(context.getString(StringResources.label_deleting_local))
                syncStats.setStatusDetail(localFile.rawPath)
                syncStats.notifyChanged()

                // Adds every file and folder removed. For example, a folder with three files adds
                // 4.
                val deleted = deleteLocalRecursive(localFile)
                syncStats.setLocalDeletedCount(syncStats.getLocalDeletedCount() + deleted)
                syncStats.notifyChanged()
            }
        }
    }

    @Throws(RemoteException::class, InterruptedException::class)
    fun deleteRemoteFiles(remoteToDelete: List<RemoteFileInfo>) {
        if (folderPair.getSyncMethod() == SyncMethod.TWO_WAY ||
            folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE ||
            folderPair.getSyncMethod() == SyncMethod.UPLOAD_MIRROR
        ) {
            for (t in remoteToDelete) {
                syncEngine.checkCancelled()
                FileLogger.debug("Deleting remote {}", t.getPath())

                val startTime = System.currentTimeMillis()
                val accountName = syncEngine.getRemoteConnection().getAccount().getTypeName()
                syncStats.setStatusText(
                    StringTemplate.from(context, StringResources.label_deleting_remote)
                        .put("cloud_name", accountName)
                        .format()
                        .toString()
                )
                syncStats.setStatusDetail(t.getPath())
                syncStats.notifyChanged()

                try {
                    // Folders are looked up with findExistingFile and files with requireFile. A
                    // null result means the entry is already gone, so no remote call is made, but
                    // the record, event and counter below still update.
                    val found = if (t.isDirectory()) {
                        remoteApi.findExistingFile(t.getPath())
                    } else {
                        remoteApi.requireFile(t.getPath())
                    }

                    if (found != null) {
                        // Permanent deletion needs both the account and the folder pair to allow
                        // it. Otherwise removeFile is used.
                        if (remoteApi.getAccount().isRemoteDeletable() && folderPair.isRemotePermanentDelete()) {
                            remoteApi.deleteFile(t.getPath())
                        } else {
                            remoteApi.removeFile(t.getPath())
                        }
                    }
                } catch (e: NonFatalRemoteException) {
                    FileLogger.error("Failed to delete remote {}", t.getPath(), e)
                    syncEventDb.addEvent(
                        folderPair,
                        102,
                        null,
                        t.getPath(),
                        t.getSize(),
                        "Failed to delete (${e.localizedMessage})"
                    )
                    continue
                }

                val syncItem = syncItemDb.findByRemotePath(t.getParentFolder(), t.getName())
                if (syncItem != null) {
                    syncItemDb.delete(syncItem)
                }
                syncEventDb.addEvent(
                    folderPair,
                    601,
                    null,
                    t.getPath(),
                    t.getSize(),
                    null
                )

                FileLogger.debug(
                    "Deleted remote {} {}ms",
                    t.getPath(),
                    System.currentTimeMillis() - startTime
                )

                syncStats.setRemoteDeletedCount(syncStats.getRemoteDeletedCount() + 1)
                syncStats.notifyChanged()
            }
        }
    }

    @Throws(InterruptedException::class)
    fun uploadLocalFiles(toUpload: ArrayList<StorageFile>) {
        if (!folderPair.getSyncMethod().canUpload()) return

        // Upload timing and byte totals are reset, and the download start is cleared.
        syncStats.setUploadStartTime(System.currentTimeMillis())
        syncStats.setDownloadStartTime(0)
        syncStats.setUploadedBytes(0)
        syncStats.setUploadTotalBytes(0)
        deduplicateLocalFiles(toUpload)

        // This folder cache exists only for this call and is shared by all upload workers.
        val map = HashMap<String, RemoteFileInfo>()
        val threadCount = if (remoteApi.getAccount().supportsParallelUploads()) {
            SyncSettings.getInstance().getParallelUploads()
        } else {
            1
        }

        val service: ExecutorService = Executors.newFixedThreadPool(threadCount)
        val ref = Ref.ObjectRef<Throwable?>()

        for (localFile in toUpload) {
            // Filtering runs sequentially here, so skipped files log their events before any
            // upload starts.
            if (!shouldUpload(localFile)) continue
            service.execute { uploadTask(this, localFile, map, service, ref) }
        }

        service.shutdown()
        service.awaitTermination(24L, TimeUnit.HOURS)
        service.shutdownNow()
        syncStats.notifyChanged()

        ref.element?.let { throw it }
    }

    // Looks for a remote file with the same size and content hash that can stand in for an upload
    fun findMatchingRemoteEntry(localFile: StorageFile): RemoteFileInfo? {
        // The size lookup is cheap and runs before the value from toRemotePath, which is computed
        // from the local file.
        if (syncItemDb.findBySize(localFile.length()) == null) return null

        // The value returned by toRemotePath is used as the content-hash key and later compared
        // with getHash. A null result means no match.
        val hash = remoteApi.toRemotePath(localFile) ?: return null
        val syncItem = syncItemDb.findByContentHash(hash) ?: return null

        val remoteFolder = syncItem.getRemoteFolder()
        val remoteName = syncItem.getRemoteName()
        val path = File(remoteFolder, remoteName!!).path

        return try {
            val t = remoteApi.requireFile(path) ?: return null

            if (t.getSize() != localFile.length()) {
                return null
            }

            if (hash.equals(t.getHash(), ignoreCase = true)) {
                t
            } else {
                null
            }
        } catch (e: RemoteException) {
            FileLogger.error("Can't fetch RemoteEntry for {}", path, e)
            null
        }
    }

    /**
     * Downloads one remote entry into a temp file, or copies it from a local file with the same
     * hash. It verifies the result, replaces the local file unless the contents are identical, and
     * records the pair. Per-file problems throw NonFatalRemoteException or log event 502 and
     * return. A nearly full device throws a plain Exception.
     */
    private fun downloadFile(
        progress: ProgressTracker,
        t: RemoteFileInfo,
        deleteRemote: Boolean
    ) {
        // On Wi-Fi the default limit applies. Otherwise the effective limit applies. A limit of 0
        // or less means no limit.
        val downloadSizeLimit = if (onWifi) {
            folderPair.getDownloadSizeLimitDefault()
        } else {
            folderPair.getEffectiveDownloadLimit()
        }

        if (downloadSizeLimit > 0 && t.getSize() > downloadSizeLimit) {
            FileLogger.warn(
                "{} too large {}, skip",
                t.getPath(),
                AppUtils.formatSize(t.getSize())
            )
            syncEventDb.addEvent(
                folderPair,
                732,
                null,
                t.getPath(),
                t.getSize(),
                null
            )
            return
        }

        // At least 256 MB are always kept free on the device
        val free = AppUtils.getFreeSpace(folderPair.getLocalFolderWithSlash())
        // A negative free-space value falls outside both ranges and skips these checks. For
        // example, 100,000,000 bytes free throws a plain Exception, which
        // downloadWithErrorHandling does not catch, so downloadTask records it and stops the pool.
        if (free in 0..<268435456) {
            FileLogger.error("Device storage is almost full, only {} bytes left", free)
            syncEventDb.addErrorMessage(context.getString(StringResources.message_storage_almost_full))
            throw Exception("Device storage is almost full")
        }

        // For example, with 1,000,000,000 bytes free, a 900,000,000-byte file needs 1,168,435,456
        // bytes. The download fails for this file only.
        if (free in 0..<(t.getSize() + 268435456)) {
            FileLogger.error(
                "Not enough free space to store new file ({} bytes), only {} bytes left",
                t.getSize(),
                free
            )
            val message = String.format(
                context.getString(StringResources.message_not_enough_space),
                AppUtils.formatSize(t.getSize())
            )
            syncEventDb.addErrorMessage(message)
            throw NonFatalRemoteException("Not enough free space to save new file")
        }

        FileLogger.debug(
            "Downloading {} {} bytes ...",
            t.getPath(),
            t.getSize()
        )

        val startTime = System.currentTimeMillis()
        val localPath = folderPair.computeLocalPath(t.getPath(), syncItemDb)
        var localFile = StorageFile(localPath)

        // The helper may map the parent folder elsewhere. The file name is kept, and the folder is
        // swapped.
        val resolvedFolder = syncEngine.getHelper().resolveLocalFolder(localFile.getParentPath())
        if (resolvedFolder != localFile.getParentPath()) {
            val name = localFile.getName()
            localFile = StorageFile(File(resolvedFolder, name))
        }

        val localFolder = localFile.getParentFile()
        if (!localFolder.exists()) {
            // A failed mkdirs is accepted when the folder exists afterwards, for example when
            // another worker created it at the same moment.
            if (!localFolder.mkdirs() && !localFolder.exists()) {
                throw NonFatalRemoteException("Can't create local folder: ${localFolder.rawPath}")
            }
        } else if (!localFolder.isDirectory) {
            throw NonFatalRemoteException("Expected this to be a folder but it is not: ${localFolder.rawPath}")
        }

        // For SD card folders the temp file goes to a cache folder and is copied in afterwards
        val useSdCard = FileSystemChecker.isOnSdCard(localFolder.rawPath)
        val tempName = ".#${localFile.getName()}.tmp"
        val tempFile: File = if (useSdCard) {
            var sdDir = AppUtils.findWritableSdCardCache()
            if (sdDir != null) {
                val free2 = AppUtils.getFreeSpace(sdDir.path)
                // The SD cache is used only when it has at least twice the file size plus 256 MB,
                // or reports no positive free space. For example, a 100,000,000-byte file needs
                // 468,435,456 bytes, otherwise the external cache dir is used.
                if (free2 > 0 && free2 < (t.getSize() * 2 + 268435456)) {
                    sdDir = null
                }
            }
            val baseDir = sdDir ?: AppUtils.getExternalCacheDir()
            File(baseDir, tempName)
        } else {
            File(localFolder.rawPath, tempName)
        }

        // Reuse a local file with the same content hash instead of downloading it
        var reused = false
        // A local file qualifies only if its record has the same hash, it still exists with the
        // same size, and its recomputed hash matches case-insensitively. It is then copied into
        // the temp file, and no network transfer happens.
        if (t.getHash() != null) {
            val syncItem = syncItemDb.findByContentHash(t.getHash()!!)
            if (syncItem != null) {
                val existingFile = File(syncItem.getLocalFolder(), syncItem.getLocalName()!!)
                val existing = StorageFile(existingFile)
                if (existing.exists() && existing.length() == t.getSize()) {
                    val existingHash = remoteApi.toRemotePath(existing)
                    if (t.getHash()!!.equals(existingHash, ignoreCase = true)) {
                        AppUtils.copyDocumentToFile(existing, tempFile)
                        FileLogger.debug(
                            "Reused local file with the same content hash: {}",
                            existing.rawPath
                        )
                        reused = true
                    }
                }
            }
        }

        // Forwards received byte counts to this file's progress tracker.
        val gv = ProgressListener2 { l3 ->
            reportDownloadProgress(progress, l3)
        }

        if (!reused) {
            // A null result is logged as event 502 and the method returns without throwing, so the
            // batch continues.
            if (remoteApi.downloadFile(t, tempFile, gv) == null) {
                FileLogger.error("Failed to download {}", t.getName())
                syncEventDb.addEvent(
                    folderPair,
                    502,
                    localFile.rawPath,
                    t.getPath(),
                    t.getSize(),
                    null
                )
                return
            }
        }

        // If the temp file is missing after a reported success, the error is logged and the file
        // is skipped.
        if (!tempFile.exists()) {
            val message = String.format(
                Locale.US,
                "Newly downloaded file should be stored in %s but we don't see it",
                tempFile.path
            )
            FileLogger.error("{}", message)
            syncEventDb.addEvent(
                folderPair,
                502,
                null,
                t.getPath(),
                t.getSize(),
                null
            )
            throw NonFatalRemoteException(message)
        }

        val length = tempFile.length()
        val sizeDiff = t.getSize() - length

        // Same leniency as uploads: when the entry is not visible and reports more bytes than
        // arrived, only a warning is logged. The hash check below is skipped in that case too.
        if (!t.isVisible() && sizeDiff > 0) {
            FileLogger.warn(
                "File was downloaded successfully but server reports incorrect file size {} ({}) => {} ({})",
                t.getPath(),
                t.getSize(),
                tempFile.path,
                length
            )
        } else {
            if (t.getSize() != length) {
                val message = String.format(
                    Locale.US,
                    "The size of downloaded file %s is %d, but it should be %d",
                    tempFile.path,
                    length,
                    t.getSize()
                )
                FileLogger.error("{}", message)
                syncEventDb.addEvent(
                    folderPair,
                    502,
                    null,
                    t.getPath(),
                    t.getSize(),
                    null
                )
                throw NonFatalRemoteException(message)
            }

            // Runs only when the remote reports a hash and one can be computed locally. A mismatch
            // skips the file without writing an event here.
            if (t.getHash() != null) {
                val hash = remoteApi.toRemotePath(StorageFile(tempFile))
                if (hash != null && !hash.equals(t.getHash(), ignoreCase = true)) {
                    FileLogger.error(
                        "File content hash mismatch: {}. Expected: {}, actual: {}",
                        t.getName(),
                        t.getHash(),
                        hash
                    )
                    throw NonFatalRemoteException("File content hash mismatch")
                }
            }
        }

        // An IOException counts as different content, so the local file is replaced.
        val sameContent = try {
            AppUtils.documentEqualsFile(localFile, tempFile)
        } catch (e: IOException) {
            FileLogger.error(
                "Can't compare file contents: {} <=> {}",
                localFile.rawPath,
                tempFile.path
            )
            false
        }

        // On identical content the local file, its timestamp and the media index stay as they
        // were. The count and the record are still updated below.
        if (sameContent) {
            FileLogger.debug(
                "Downloaded file is same as local file {}",
                localFile.rawPath
            )
            tempFile.delete()
        } else {
            // The temp file lives in a cache folder, so its bytes are copied into place rather
            // than renamed.
            if (useSdCard) {
                if (localFile.exists()) {
                    if (localFile.delete()) {
                        FileLogger.debug("Deleted existing old {}", localFile.rawPath)
                        // The old file's record is dropped once the file is deleted. A new record
                        // is written after the copy.
                        val syncItem = syncItemDb.findByRemotePath(t.getParentFolder(), t.getName())
                        if (syncItem != null) {
                            syncItemDb.delete(syncItem)
                        }
                    } else {
                        FileLogger.warn("Can't delete existing old {}", localFile.rawPath)
                    }
                }

                try {
                    AppUtils.copyStream(FileInputStream(tempFile), localFile.openOutputStream())
                } catch (e: Exception) {
                    throw NonFatalRemoteException(e)
                } finally {
                    // The temp file is removed whether the copy succeeds or fails.
                    tempFile.delete()
                }

                // A short or long copy deletes the written file and skips this entry.
                if (localFile.length() != length) {
                    localFile.delete()
                    val message = "Can't save ${localFile.rawPath}, expected size: " +
                        "$length bytes, actual: ${localFile.length()} bytes"
                    FileLogger.error("{}", message)
                    throw NonFatalRemoteException(message)
                }
            } else {
                // The existing target is removed before the temp file is renamed onto its path.
                if (localFile.exists()) {
                    localFile.delete()
                }
                val targetPath = localFile.rawPath
                if (!tempFile.renameTo(File(targetPath))) {
                    val message = String.format(
                        Locale.US,
                        "Can't rename temp file to real filename after download: %s => %s",
                        tempFile.path,
                        localFile.rawPath
                    )
                    FileLogger.error("{}", message)
                    throw NonFatalRemoteException(message)
                }
            }

            // getSize2 is passed as the modification time when positive. A failure to set it is
            // only logged.
            if (t.getSize2() > 0 && !localFile.setLastModified(t.getSize2())) {
                FileLogger.warn(OJcYNyujxJTZi.Glj, localFile.rawPath)
            }

            AppUtils.scanMediaFile(File(localFile.rawPath))
        }

        // Reached both when the file was replaced and when it was already identical.
        syncStats.setDownloadedCount(syncStats.getDownloadedCount() + 1)
        val syncItem = syncItemDb.findByRemotePath(t.getParentFolder(), t.getName())
            ?: SyncItem()
        syncItem.setLocalFile(localFile)
        syncItem.setRemoteFile(t)
        syncItem.setSyncTime(System.currentTimeMillis())
        syncItemDb.insertOrUpdate(syncItem)

        syncEventDb.addEvent(
            folderPair,
            501,
            localFile.rawPath,
            t.getPath(),
            t.getSize(),
            null
        )

        // Only DOWNLOAD_THEN_DELETE passes deleteRemote as true. A positive wait postpones the
        // remote delete.
        if (deleteRemote && folderPair.getWaitBeforeDelete() <= 0) {
            try {
                // If requireFile finds nothing, no remote call is made, but the record is still
                // dropped and event 601 logged.
                if (remoteApi.requireFile(t.getPath()) != null) {
                    if (remoteApi.getAccount().isRemoteDeletable() && folderPair.isRemotePermanentDelete()) {
                        remoteApi.deleteFile(t.getPath())
                    } else {
                        remoteApi.removeFile(t.getPath())
                    }
                }
                val syncItemRemote = syncItemDb.findByRemotePath(t.getParentFolder(), t.getName())
                if (syncItemRemote != null) {
                    syncItemDb.delete(syncItemRemote)
                }

                syncStats.setRemoteDeletedCount(syncStats.getRemoteDeletedCount() + 1)
                syncEventDb.addEvent(
                    folderPair,
                    601,
                    null,
                    t.getPath(),
                    t.getSize(),
                    null
                )
            } catch (e: NonFatalRemoteException) {
                FileLogger.error("Failed to delete remote {}", t.getPath(), e)
                syncEventDb.addAccountEvent(
                    remoteApi.getAccount(),
                    102,
                    e.localizedMessage
                )
            }
        }

        val elapsed = System.currentTimeMillis() - startTime
        FileLogger.debug(
            "Downloaded {} {} bytes {}ms {}",
            t.getPath(),
            localFile.length(),
            elapsed,
            AppUtils.formatSpeed(localFile.length() * 1000 / maxOf(elapsed, 1L))
        )
    }

    /**
     * Maps one download's failures to events. Skip exceptions log 734, and non-fatal ones log 502
     * with their message. RemoteExceptions log 502 and are rethrown unless caused by
     * FileNotFoundException. A FileNotFoundException logs 502. IOExceptions are rethrown unless
     * they are HTTP 4xx other than 401. False conflicts are pruned only after a successful
     * download.
     */
    private fun downloadWithErrorHandling(
        progress: ProgressTracker,
        file: File,
        t: RemoteFileInfo,
        list: MutableList<StorageFile>,
        map: MutableMap<String, String>
    ) {
        // Used only in log messages.
        val parentFile = file.parentFile!!
        try {
            downloadFile(
                progress,
                t,
                folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE
            )
            removeFalseConflict(t, list, map)
        } catch (e: SkipGoogleDocsRemoteException) {
            FileLogger.error(
                "Failed to download file {} => {}",
                t.getPath(),
                parentFile.path,
                e
            )
            syncEventDb.addEvent(
                folderPair,
                734,
                null,
                t.getPath(),
                t.getSize(),
                e.localizedMessage
            )
        } catch (e: NonFatalRemoteException) {
            FileLogger.error(
                "Failed to download file {} => {}",
                t.getPath(),
                parentFile.path,
                e
            )
            syncEventDb.addEvent(
                folderPair,
                502,
                null,
                t.getPath(),
                t.getSize(),
                e.localizedMessage
            )
        } catch (e: RemoteException) {
            FileLogger.error(
                "Failed to download file {} => {}",
                t.getPath(),
                parentFile.path,
                e
            )
            syncEventDb.addEvent(
                folderPair,
                502,
                null,
                t.getPath(),
                t.getSize(),
                null
            )
            // Rethrown failures reach downloadTask, which stores the first one and stops the pool.
            if (e.cause !is FileNotFoundException) {
                throw e
            }
        } catch (e: FileNotFoundException) {
            FileLogger.error(
                "Failed to download file {} => {}",
                t.getPath(),
                parentFile.path,
                e
            )
            syncEventDb.addEvent(
                folderPair,
                502,
                null,
                t.getPath(),
                t.getSize(),
                null
            )
        } catch (e: IOException) {
            // HTTP 4xx errors other than 401 only skip this file
            val message = e.message
            // For example, "404" and "403" return quietly, while "401", "500" and "404 Not Found"
            // are rethrown.
            if (message == null || message == "401" ||
                !message.startsWith("4") || message.length != 3
            ) {
                throw e
            }
        }
    }

    // Checks that the local file system accepts the name of a file to be downloaded
    private fun isValidFilename(file: File): Boolean {
        // A file that already exists under this name proves the file system accepts it.
        if (file.exists()) {
            return true
        }

        val name = file.name
        // For example, " a.txt", "a.txt " and "report." are rejected, as is any name containing CR
        // or LF.
        if (name.startsWith(" ") || name.endsWith(" ") || name.endsWith(".") ||
            name.contains("\n") || name.contains("\r")
        ) {
            return false
        }

        // Names made only of ASCII letters, digits, space, '-', '_' and '.' need no probe.
        if (ALLOWED_NAME_PATTERN.matcher(name).matches()) {
            return true
        }

        // With no local folder to probe in, the name is accepted.
        val localDir = File(folderPair.getLocalFolderWithSlash())
        if (!localDir.exists() || !localDir.isDirectory) {
            return true
        }

        // The probe goes into the pair's local root. For example, "a:b.txt" probes ".#tsta:b.txt".
        // A leftover probe is deleted and counts as proof.
        val testFile = StorageFile(File(folderPair.getLocalFolderWithSlash(), ".#tst$name"))
        return if (testFile.exists()) {
            testFile.delete()
            true
        } else {
            if (FileSystemChecker.canCreate(testFile)) {
                true
            } else {
                FileLogger.error(
                    "Invalid filename {}, failed to create test file {}",
                    file.path,
                    testFile.rawPath
                )
                false
            }
        }
    }

    /**
     * Sorts with compareRemoteEntries, then keeps the first entry for each path. The JVM list sort
     * is stable, so entries that compare as equal keep their incoming order. The caller's list is
     * changed.
     */
    private fun dedupeRemoteEntries(list: MutableList<RemoteFileInfo>) {
        list.sortWith { a, b -> compareRemoteEntries(a, b) }

        val seen = HashSet<String>()
        val result = ArrayList<RemoteFileInfo>()

        for (item in list) {
            if (seen.add(item.getPath())) {
                result.add(item)
            }
        }

        list.clear()
        list.addAll(result)
    }

    /**
     * Same as dedupeRemoteEntries for local files, keyed by raw path and ordered by
     * compareLocalFilesBySize.
     */
    private fun deduplicateLocalFiles(list: MutableList<StorageFile>) {
        list.sortWith { a, b -> compareLocalFilesBySize(a, b) }

        val seen = HashSet<String>()
        val result = ArrayList<StorageFile>()

        for (item in list) {
            if (seen.add(item.rawPath)) {
                result.add(item)
            }
        }

        list.clear()
        list.addAll(result)
    }

    companion object {
        /**
         * Names fully matching this set skip the probe in isValidFilename.
         */
        private val ALLOWED_NAME_PATTERN = Pattern.compile("^[-_. a-zA-Z0-9]+$")

        // Files under 32 MB are ordered by path, larger ones by size, smallest first
        private fun compareLocalFilesBySize(a: StorageFile, b: StorageFile): Int {
            val s = a.length()
            val s1 = b.length()

            // For example, 10 MB "b" and 5 MB "a" sort by path with "a" first, while 40 MB and 10
            // MB sort by size with 10 MB first. Equal sizes always fall back to the path.
            if ((s < 33554432L && s1 < 33554432L) || s == s1) {
                return a.rawPath.compareTo(b.rawPath, ignoreCase = true)
            }

            return if (s < s1) -1 else 1
        }

        /**
         * Same ordering as compareLocalFilesBySize, applied to remote entries.
         */
        private fun compareRemoteEntries(t: RemoteFileInfo, b: RemoteFileInfo): Int {
            val h = t.getSize()
            val h1 = b.getSize()

            if ((h < 33554432L && h1 < 33554432L) || h == h1) {
                return t.getPath().compareTo(b.getPath(), ignoreCase = true)
            }

            return if (h < h1) -1 else 1
        }

        private fun reportUploadProgress(progress: ProgressTracker, l: Long) {
            progress.onProgress(l)
        }

        private fun reportDownloadProgress(progress: ProgressTracker, l: Long) {
            progress.onProgress(l)
        }

        /**
         * Pool worker for one download. Cancellation is checked first, so tasks still queued after
         * a cancel end in the catch block. Any exception is logged, stored if it is the first, and
         * stops the pool.
         */
        private fun downloadTask(
            task: SyncFolderPairTask,
            t: RemoteFileInfo,
            file: File,
            list: MutableList<StorageFile>,
            map: MutableMap<String, String>,
            service: ExecutorService,
            ref: Ref.ObjectRef<Throwable?>
        ) {
            try {
                task.syncEngine.checkCancelled()
                // The boolean is true here and false in uploadTask. The tracker reports to the
                // shared SyncState.
                val progress = ProgressTracker(
                    task.syncStats,
                    true,
                    t.getPath(),
                    t.getSize()
                )
                try {
                    task.downloadWithErrorHandling(progress, file, t, list, map)
                } finally {
                    // The tracker is finished even when the download throws.
                    progress.finish()
                }
            } catch (e: Exception) {
                FileLogger.error("Exception occurred while downloading {}", t.getPath(), e)
                // Only the first failure is kept and rethrown after all threads stop
                synchronized(task) {
                    if (ref.element == null) {
                        ref.element = e
                    }
                }
                // Interrupts the other running workers and drops queued ones, which ends the
                // caller's awaitTermination wait early.
                service.shutdownNow()
            }
        }

        /**
         * Pool worker for one upload, following the same pattern as downloadTask: a cancel check,
         * a tracker finished in finally, and the first failure stored under the task's lock before
         * the pool is shut down.
         */
        private fun uploadTask(
            task: SyncFolderPairTask,
            localFile: StorageFile,
            map: MutableMap<String, RemoteFileInfo>,
            service: ExecutorService,
            ref: Ref.ObjectRef<Throwable?>
        ) {
            try {
                task.syncEngine.checkCancelled()
                val progress = ProgressTracker(
                    task.syncStats,
                    false,
                    localFile.rawPath,
                    localFile.length()
                )
                try {
                    task.uploadFile(progress, localFile, map)
                } finally {
                    progress.finish()
                }
            } catch (e: Exception) {
                FileLogger.error("Exception occurred while uploading {}", localFile.rawPath, e)
                synchronized(task) {
                    if (ref.element == null) {
                        ref.element = e
                    }
                }
                service.shutdownNow()
            }
        }
    }
}
