/*
 * Forwards storage path queries to SdCardPaths, and tests whether a folder is writable by creating
 * and then deleting a probe file in it.
 */
package app.core

import com.cylenex.autosync.util.SdCardPaths
import java.io.File

/**
 * Storage checks for local folders. Probe files go through StorageFile, so folders on an SD card
 * that is reached through the storage access framework count as writable too.
 */
object FileSystemChecker {
    @JvmStatic
    fun sdCardPath(): String? = SdCardPaths.getSdCardPath()

    @JvmStatic
    fun getSdCards(): List<String> = SdCardPaths.getStoragePaths()

    @JvmStatic
    fun isOnSdCard(path: String): Boolean = SdCardPaths.isPathInSyncedStorage(path)

    /**
     * Creates the file and deletes it again.
     */
    @JvmStatic
    fun canCreate(file: StorageFile): Boolean = file.createNewFile() && file.delete()

    /**
     * Because && short-circuits, delete runs only after a successful create; the probe always has
     * the same name inside the folder.
     */
    @JvmStatic
    fun canWrite(folder: String): Boolean = canCreate(StorageFile(File(folder, ".#ttxwrite.tst")))
}
