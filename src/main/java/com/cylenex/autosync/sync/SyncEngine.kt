/*
 * processFolderPair syncs in a fixed order: analysis, local and remote deletes, downloads,
 * uploads, then optional removal of empty local folders. uploadFiles is the shorter instant-upload
 * path, which skips analysis and only uploads. Both paths build a fresh SyncFolderPairTask that
 * takes the Wi-Fi state at that moment. checkCancelled turns a SyncState cancel or a thread
 * interrupt into an InterruptedException, which ends the run.
 */
package com.cylenex.autosync.sync

import com.cylenex.autosync.history.SyncEventDb
import com.cylenex.autosync.sync.remote.RemoteException
import app.core.FileLogger
import app.core.NetworkMonitor
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import app.core.StorageFile
import app.core.TextNormalizer

/**
 * Runs one sync of a folder pair: SyncAnalyzer plans the transfers, SyncFolderPairTask carries
 * them out through the provider's RemoteFileClient.
 */
class SyncEngine(
    private val folderPair: FolderPair,
    private val syncItemDb: SyncItemDb,
    private val syncEventDb: SyncEventDb,
    private val remoteConnection: RemoteFileClient
) {
    private val helper = SyncAnalyzer(this, folderPair, syncItemDb, syncEventDb)

    fun getRemoteConnection(): RemoteFileClient = remoteConnection

    fun getHelper(): SyncAnalyzer = helper

    @Throws(InterruptedException::class)
    fun checkCancelled() {
        // Either source is enough to stop the run. The shared flag is set by SyncState.cancel.
        if (SyncState.getInstance().isCancelled() || Thread.currentThread().isInterrupted) {
            throw InterruptedException("Sync cancelled")
        }
    }

    // Entries of one local folder without the app's own files (folder marker, item db, temp files);
    // with applyFilters, files the pair's rules leave out are dropped too
    fun listLocalFiles(folder: StorageFile, remoteFolder: String, applyFilters: Boolean): List<StorageFile> {
        val files = folder.listFiles() ?: return emptyList()
        // isFileExcluded applies to every entry. The rule filters apply only to files, so
        // directories always pass and are still walked. A file is dropped if its local path is
        // excluded, if its remote-side path is excluded, or if it is not included. For example,
        // remoteFolder "/Docs/" and name "a.txt" give "/Docs/a.txt".
        return files.filter { f ->
            !folderPair.isFileExcluded(f) && (!applyFilters || f.isDirectory() || !(
                folderPair.isPathExcluded(f.getPath()) ||
                folderPair.isPathExcluded("${remoteFolder.trimEnd('/')}/${f.getName()}") ||
                folderPair.isFileNotIncluded(f)))
        }
    }

    // Entries of one remote folder; with applyFilters, files the pair's rules leave out are dropped
    @Throws(RemoteException::class)
    fun listRemoteFiles(remoteFolder: String, applyFilters: Boolean): List<RemoteFileInfo> {
        // A null listing is treated as an empty folder.
        @Suppress("UNCHECKED_CAST")
        val files = (remoteConnection.listFiles(remoteFolder, false) ?: return emptyList()) as List<RemoteFileInfo>
        // Directories always pass. The include rule is tested on the local path the remote file
        // maps to. When toRelativeRemotePath returns null, the bare name is appended to the local
        // folder instead.
        return files.filter { r ->
            !applyFilters || r.isDirectory() || !(folderPair.isPathExcluded(r.getPath()) ||
                folderPair.isFileNotIncluded(StorageFile(folderPair.getLocalFolderWithSlash() +
                    (folderPair.toRelativeRemotePath(r.getPath()) ?: r.getName()))))
        }
    }

    // A local name in decomposed form (NFD) is renamed to its composed form (NFC) before upload
    fun fixLocalFileName(localFile: StorageFile): StorageFile {
        val name = localFile.getName()
        val fixedName = TextNormalizer.INSTANCE.normalize(name)
        if (fixedName == name) return localFile
        // The renamed file stays in the same parent folder; only the normalized name differs.
        val fixedFile = StorageFile(localFile.getParentPath() + "/" + fixedName)
        // The rename is skipped if the target name already exists, so no file is overwritten. On
        // any failure the original file is returned and synced under its old name.
        if (fixedFile.exists() || !localFile.renameTo(fixedFile.getPath())) {
            FileLogger.warn("Cannot rename {} => {}", localFile.getPath(), fixedFile.getPath())
            return localFile
        }
        return fixedFile
    }

    @Throws(RemoteException::class, InterruptedException::class)
    fun processFolderPair(localFolder: String, remoteFolder: String) {
        // analyze must run first, because every getter below reads its results.
        helper.analyze(localFolder, remoteFolder)
        val task = newTask()
        // Deletes run before any transfer.
        @Suppress("UNCHECKED_CAST")
        task.deleteLocalFiles(helper.getLocalDeletes() as List<StorageFile>)
        @Suppress("UNCHECKED_CAST")
        task.deleteRemoteFiles(helper.getRemoteDeletes() as List<RemoteFileInfo>)
        @Suppress("UNCHECKED_CAST")
        val uploads = helper.getUploads() as ArrayList<StorageFile>
        // Downloads receive the same upload list that is uploaded next, along with the conflict
        // renames, so the download step may change that list before the uploads run.
        @Suppress("UNCHECKED_CAST")
        task.downloadRemoteFiles(helper.getDownloads() as ArrayList<RemoteFileInfo>, uploads,
            helper.getConflictRenames() as MutableMap<String, String>)
        task.uploadLocalFiles(uploads)

        // Pending folders are sorted deepest first, so nested empty folders go before their parents
        if (folderPair.isDeleteEmptySubdirs()) {
            for (subdir in helper.getPendingFolders()) {
                val dir = StorageFile(folderPair.getLocalFolderWithSlash() + subdir)
                // A folder is deleted only when no entries are left in it; a null listing also
                // counts as empty.
                if (dir.isDirectory() && dir.listFiles().isNullOrEmpty()) {
                    FileLogger.debug("Deleting empty local folder {}", dir.getPath())
                    dir.delete()
                }
            }
        }
    }

    // Instant upload of the changed files; a changed folder uploads the files inside it
    @Throws(InterruptedException::class)
    fun uploadFiles(changedFiles: List<String>) {
        val uploads = ArrayList<StorageFile>()
        val pending = ArrayDeque(changedFiles.map { StorageFile(it) })
        while (pending.isNotEmpty()) {
            checkCancelled()
            val file = pending.removeFirst()
            // Paths the pair does not sync are skipped, directories included. The include rule is
            // tested on files only.
            if (!folderPair.shouldSyncLocal(file) || (file.isFile() && folderPair.isFileNotIncluded(file))) continue
            if (file.isDirectory()) {
                // Breadth-first walk: a folder's children go to the back of the queue, and
                // checkCancelled runs once per entry.
                file.listFiles()?.let { pending.addAll(it) }
            } else if (file.isFile()) {
                uploads.add(file)
            }
        }
        // This runs even when nothing was collected, with an empty list.
        newTask().uploadLocalFiles(uploads)
    }

    private fun newTask() =
        SyncFolderPairTask(this, folderPair, syncItemDb, syncEventDb, NetworkMonitor.isWifiConnected())
}
