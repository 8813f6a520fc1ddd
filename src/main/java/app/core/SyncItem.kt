/*
 * Snapshots a local file and its remote entry with setLocalFile and setRemoteFile. Fresh values
 * are later compared against that snapshot to tell which side changed.
 */
package app.core

/**
 * One row of SyncItemDb: the state of a local file and its remote counterpart as of the last
 * sync.
 */
class SyncItem {
    var id: Int = 0
    var localParentFolder: String? = null
    var localFilename: String? = null
    var localLastModified: Long = 0
    var localSize: Long = 0
    var isLocalIsDir: Boolean = false
    var remoteParentFolder: String? = null
    var remoteFilename: String? = null
    var remoteLastModified: Long = 0
    var remoteSize: Long = 0
    var isRemoteIsDir: Boolean = false
    var remoteHash: String? = null
    var remoteRev: String? = null
    var syncTime: Long = 0

    fun setLocalFile(file: StorageFile) {
        localParentFolder = file.getParentPath()
        localFilename = file.getName()
        localLastModified = file.lastModified()
        localSize = file.length()
        isLocalIsDir = file.isDirectory()
    }

    fun setRemoteFile(entry: RemoteFileInfo) {
        remoteParentFolder = entry.getParentFolder()
        remoteFilename = entry.getName()
        remoteLastModified = entry.getModifiedTime()
        remoteSize = entry.getSize()
        isRemoteIsDir = entry.isDirectory()
        remoteHash = entry.getHash()
        remoteRev = entry.getRev()
    }

    fun isLocalChanged(file: StorageFile): Boolean {
        // When either side is a directory, only a switch between file and folder counts; folders
        // are never compared by time or size.
        if (file.isDirectory() || isLocalIsDir) return file.isDirectory() != isLocalIsDir
        // For files, a different modified time or size counts as a change: stored 1000 and 50
        // against current 1000 and 60 is a change.
        return file.lastModified() != localLastModified || file.length() != localSize
    }

    fun isRemoteChanged(entry: RemoteFileInfo): Boolean {
        if (entry.isDirectory() || isRemoteIsDir) return entry.isDirectory() != isRemoteIsDir
        // Same rule as the local side; the stored hash and rev are not consulted.
        return entry.getModifiedTime() != remoteLastModified || entry.getSize() != remoteSize
    }
}
