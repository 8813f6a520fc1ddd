/*
 * Extension functions that expose FolderPair, SyncItemDb and SyncItem members under getter-style
 * or alternate names. Each one only forwards to the member, with no checks or conversion.
 */
package com.cylenex.autosync.sync

import app.core.SyncItem

// The names SyncFolderPairTask reads these members under.

fun FolderPair.getSyncMethod(): SyncMethod = syncMethod

fun FolderPair.getWaitBeforeDelete(): Long = waitBeforeDelete

fun SyncItemDb.findByLocalPath(localParent: String, filename: String): SyncItem? = findByLocal(localParent, filename)

fun SyncItemDb.findByRemotePath(remoteParent: String, filename: String): SyncItem? = findByRemote(remoteParent, filename)

fun SyncItemDb.insertOrUpdate(item: SyncItem) = saveItem(item)

/**
 * Sets the property in memory only; the item is stored through insertOrUpdate.
 */
fun SyncItem.setSyncTime(time: Long) {
    syncTime = time
}

fun SyncItem.getLocalFolder(): String? = localParentFolder

fun SyncItem.getLocalName(): String? = localFilename

fun SyncItem.getRemoteFolder(): String? = remoteParentFolder

fun SyncItem.getRemoteName(): String? = remoteFilename
