package com.cylenex.autosync.sync;

import android.content.Context;
import android.text.TextUtils;

import androidx.constraintlayout.core.widgets.BH.GFsNwKqEm;

import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.history.SyncEventDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import kotlin.jvm.functions.Function2;
import app.core.FileLogger;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.StorageFile;
import app.core.StringFormatter;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.SyncItem;
import app.core.SystemInfo;
import app.core.TextNormalizer;
import kotlin.text.StringsKt;

/**
 * Plans one sync pass for a folder pair. It walks the local and remote trees together and fills
 * the download, upload, delete and conflict-rename collections. Every field is cleared at the
 * start of analyze() and then only grows, so an instance holds the result of its most recent
 * analysis until the next call.
 */
public final class SyncAnalyzer {
    private final SyncEngine syncEngine;
    private final FolderPair folderPair;
    private final SyncItemDb syncItemDb;
    private final SyncEventDb syncEventDb;
    private final Context context;
    private final SyncState progress;

    private final Map localFolders;
    private final Map remoteFolders;
    private final SortedMap conflictRenames;
    private final ArrayList downloads;
    private final ArrayList uploads;
    private final ArrayList localDeletes;
    private final ArrayList remoteDeletes;
    private final SortedSet pendingFolders;
    /**
     * Holds local paths already paired with a remote file by linkFiles. The later passes in the
     * same folder skip these paths, so a pair that was linked once is not queued again for upload,
     * download or delete.
     */
    private final Set matchedNames;

    public SyncAnalyzer(SyncEngine syncEngine, FolderPair folderPair, SyncItemDb syncItemDb, SyncEventDb syncEventDb) {
        this.syncEngine = syncEngine;
        this.folderPair = folderPair;
        this.syncItemDb = syncItemDb;
        this.syncEventDb = syncEventDb;
        this.context = AppContext.get();
        this.progress = SyncState.getInstance();
        this.localFolders = new HashMap();
        this.remoteFolders = new HashMap();
        this.conflictRenames = new TreeMap();
        this.downloads = new ArrayList();
        this.uploads = new ArrayList();
        this.localDeletes = new ArrayList();
        this.remoteDeletes = new ArrayList();
        Function2 nameComparator = (left, right) -> {
            String leftName = (String) left;
            String rightName = (String) right;
            return SyncAnalyzer.compareNamesIgnoreCase(leftName, rightName);
        };
        // The ordering is descending and ignores case. Names that differ only in case compare as
        // 0, so the set keeps only the first of them.
        this.pendingFolders = new TreeSet<Object>((x, y) -> SyncAnalyzer.compareWithBiFunction(nameComparator, x, y));
        this.matchedNames = new HashSet(512);
    }

    // compares in reverse order
    private static final int compareNamesIgnoreCase(String s1, String s2) {
        return StringsKt.compareTo(s2, s1, true);
    }

    private static final int compareWithBiFunction(Function2 comparator, Object first, Object second) {
        return ((Number) comparator.invoke(first, second)).intValue();
    }

    private static final int compareFileNamesIgnoreCase(String obj, String str) {
        return StringsKt.compareTo(obj, str, true);
    }

    private static final int compareWithBiFunctionAlt(Function2 comparator, Object first, Object second) {
        return ((Number) comparator.invoke(first, second)).intValue();
    }

    /**
     * The first pass over a folder. It has to run before computeUploads because the matchedNames
     * and conflictRenames entries it records are what stop the upload pass from acting on the same
     * file again. Remote folders are not compared here; their relative paths are collected into
     * subdirs for recursion.
     */
    private final void computeDownloads(List remoteFiles, Set subdirs, Map localFilesByName) throws InterruptedException {
        if (!this.folderPair.getSyncMethod().canDownload()) {
            return;
        }

        Iterator iterator = remoteFiles.iterator();

        while (iterator.hasNext()) {
            RemoteFileInfo remoteFile = (RemoteFileInfo) iterator.next();
            this.syncEngine.checkCancelled();
            String localPath = this.folderPair.computeLocalPath(remoteFile.getPath(), this.syncItemDb);
            // A file that is already linked, or whose mapped local path is excluded, contributes
            // nothing to this pass, not even progress.
            if (this.matchedNames.contains(localPath) || this.folderPair.isLocalPathExcluded(localPath)) {
                continue;
            }
            String cloudName = this.syncEngine.getRemoteConnection().getAccount().getTypeName();
            this.progress.setStatusText(StringTemplate.from(this.context, StringResources.message_scanning_remote).put("cloud_name", cloudName).format().toString());
            this.progress.setStatusDetail(remoteFile.getPath());
            this.progress.notifyChanged();
            String relativePath = this.folderPair.toRelativeRemotePath(remoteFile.getPath());
            if (remoteFile.isDirectory()) {
                if (StringsKt.contains(remoteFile.getName(), "/", false)) {
                    String msg = StringTemplate.from(this.context, StringResources.message_remote_folder_name_invalid).put("cloud_name", cloudName).put("folder_name", remoteFile.getName()).format().toString();
                    SyncEventDb.addEvent$default(this.syncEventDb, this.folderPair, 502, null, remoteFile.getPath(), -1L, msg, 0L, 64, null);
                } else if (relativePath != null) {
                    subdirs.add(relativePath);
                }
                continue;
            }

            // The lookup uses the normalized lower-case path, so a remote file matches a local
            // file whose name differs only in case.
            StorageFile localFile = (StorageFile) localFilesByName.get(TextNormalizer.INSTANCE.normalizeLowerCase(localPath));
            SyncItem syncItem = this.syncItemDb.findByRemote(remoteFile.getParentFolder(), remoteFile.getName());
            if (syncItem == null) {
                if (localFile == null) {
                    FileLogger.debug("New remote file, download {} => {}", remoteFile.getPath(), localPath);
                    this.downloads.add(remoteFile);
                } else if (remoteFile.getSize() == localFile.length()) {
                    this.linkFiles(localFile, remoteFile);
                    // Download-then-delete removes the remote copy at once only when no wait is
                    // set. With a wait, linkFiles stamps lastSyncedAt with the current time, so
                    // the countdown starts on the next pass.
                    if (this.folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                        FileLogger.debug("Download then delete: mark the remote file to be deleted {}", remoteFile.getPath());
                        this.remoteDeletes.add(remoteFile);
                    }
                } else if (this.folderPair.getSyncMethod() == SyncMethod.TWO_WAY) {
                    FileLogger.debug("Same name, different sizes, conflict: {}({} bytes) !=> {} ({} bytes)", new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                    if (this.hasSameFileHash(localFile, remoteFile)) {
                        FileLogger.debug("False conflict, same file hash: {}({} bytes) !=> {} ({} bytes)", new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                        this.linkFiles(localFile, remoteFile);
                    } else {
                        // The local file is renamed out of the way, the remote version is
                        // downloaded under the original name, and the renamed copy is uploaded. If
                        // the rename fails, nothing is queued and the file is left alone for this
                        // pass.
                        StorageFile conflictFile = this.createConflictCopy(localFile);
                        if (conflictFile != null) {
                            this.downloads.add(remoteFile);
                            this.uploads.add(conflictFile);
                            // This entry records the conflict so that computeUploads does not make
                            // a second conflict copy for the same relative path.
                            this.conflictRenames.put(relativePath, this.folderPair.toRelativeLocalPath(conflictFile.getPath()));
                        }
                    }
                } else if (this.hasSameFileHash(localFile, remoteFile)) {
                    this.linkFiles(localFile, remoteFile);
                } else {
                    FileLogger.debug("Unconditional download {} => {}", remoteFile.getPath(), localFile.getPath());
                    this.downloads.add(remoteFile);
                }
                continue;
            }

            boolean remoteChanged = syncItem.isRemoteChanged(remoteFile);
            // A download mirror makes the local copy follow the remote one. Any change on either
            // side, or a missing local file, leads to a download, unless the hashes already match.
            if (this.folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_MIRROR) {
                if (remoteChanged || localFile == null || syncItem.isLocalChanged(localFile)) {
                    if (localFile != null && this.hasSameFileHash(localFile, remoteFile)) {
                        this.linkFiles(localFile, remoteFile);
                    } else {
                        FileLogger.debug("Download mirror: unconditional download {} => {}", remoteFile.getPath(), this.folderPair.getLocalFolderWithSlash() + relativePath);
                        this.downloads.add(remoteFile);
                    }
                }
            } else if (remoteChanged) {
                if (localFile == null) {
                    FileLogger.debug("Synced before but remote changed, local gone, download again {} => {}", remoteFile.getPath(), localPath);
                    this.downloads.add(remoteFile);
                } else if (syncItem.isLocalChanged(localFile)) {
                    if (this.folderPair.getSyncMethod() == SyncMethod.TWO_WAY) {
                        FileLogger.debug("Changes on both sides, conflict: {}({} bytes) !=> {} ({} bytes)", new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                        if (this.hasSameFileHash(localFile, remoteFile)) {
                            FileLogger.debug("False conflict, same file hash: {}({} bytes) <=> {} ({} bytes)", new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                            this.linkFiles(localFile, remoteFile);
                        } else {
                            StorageFile conflictFile = this.createConflictCopy(localFile);
                            if (conflictFile != null) {
                                this.downloads.add(remoteFile);
                                this.uploads.add(conflictFile);
                                this.conflictRenames.put(relativePath, this.folderPair.toRelativeLocalPath(conflictFile.getPath()));
                            }
                        }
                    } else if (this.hasSameFileHash(localFile, remoteFile)) {
                        this.linkFiles(localFile, remoteFile);
                        if (this.folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                            FileLogger.debug("Download then delete: mark the remote file to be deleted {}", remoteFile.getPath());
                            this.remoteDeletes.add(remoteFile);
                        }
                    } else {
                        FileLogger.debug("Unconditional download {} => {}", remoteFile.getPath(), localFile.getPath());
                        this.downloads.add(remoteFile);
                    }
                } else if (this.hasSameFileHash(localFile, remoteFile)) {
                    this.linkFiles(localFile, remoteFile);
                    if (this.folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                        FileLogger.debug("Download then delete: mark the remote file to be deleted {}", remoteFile.getPath());
                        this.remoteDeletes.add(remoteFile);
                    }
                } else {
                    FileLogger.debug("Local hasn't changed, remote changed, download newer version {} => {}", remoteFile.getPath(), localFile.getPath());
                    this.downloads.add(remoteFile);
                }
            } else if (this.folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE) {
                long lastSyncedAt = syncItem.getSyncTime();
                long now = System.currentTimeMillis();
                long waitBeforeDelete = this.folderPair.getWaitBeforeDelete();
                if (waitBeforeDelete <= 0L || now - lastSyncedAt > waitBeforeDelete) {
                    FileLogger.debug("Download then delete: mark the remote file to be deleted {}", remoteFile.getPath());
                    this.remoteDeletes.add(remoteFile);
                }
            }

            // Remote is unchanged, but its hash value differs from the stored one, so the record
            // is refreshed in place. A later comparison then uses the current value without the
            // file being transferred.
            if (!remoteChanged && !TextUtils.equals(syncItem.getRemoteHash(), remoteFile.getHash())) {
                FileLogger.verbose("Force save remoteContentHash {}: {} => {}", new Object[]{remoteFile.getPath(), syncItem.getRemoteHash(), remoteFile.getHash()});
                syncItem.setRemoteHash(remoteFile.getHash());
                syncItem.setRemoteFile(remoteFile);
                this.syncItemDb.saveItem(syncItem);
            }
        }

        this.progress.notifyChanged();
    }

    /**
     * Only two-way and download-mirror modes ever delete local files.
     */
    private final void computeLocalDeletes(List localFiles, Map remoteFilesByName) throws InterruptedException {
        if (this.folderPair.getSyncMethod() != SyncMethod.TWO_WAY && this.folderPair.getSyncMethod() != SyncMethod.DOWNLOAD_MIRROR) {
            return;
        }

        if (this.folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_MIRROR) {
            Iterator iterator = localFiles.iterator();

            while (iterator.hasNext()) {
                StorageFile localFile = (StorageFile) iterator.next();
                this.syncEngine.checkCancelled();
                String remotePath = this.folderPair.computeRemotePath(localFile.getPath(), this.syncItemDb);
                // In mirror mode, folders are deleted too when the remote side lacks them. Files
                // are also deleted when their path or name is excluded, because a mirror keeps
                // only what the rules let through.
                if (remoteFilesByName.get(TextNormalizer.INSTANCE.normalizeLowerCase(remotePath)) == null) {
                    FileLogger.debug("Download mirror: unconditional local delete {}", localFile.getPath());
                    this.localDeletes.add(localFile);
                } else if (!localFile.isDirectory() && (this.folderPair.isPathExcluded(localFile.getPath()) || this.folderPair.isPathExcluded(remotePath) || this.folderPair.isFileNotIncluded(localFile))) {
                    FileLogger.debug("Download mirror: remote name rejected, unconditional local delete {}", localFile.getPath());
                    this.localDeletes.add(localFile);
                }
            }
        } else {
            Iterator iterator = localFiles.iterator();

            while (iterator.hasNext()) {
                StorageFile localFile = (StorageFile) iterator.next();
                this.syncEngine.checkCancelled();
                // In two-way mode, folders are never deleted here. A file is deleted only if it
                // was synced before, is now missing remotely, and is unchanged locally; a local
                // edit keeps it, and computeUploads will upload it again.
                if (!localFile.isDirectory() && !this.matchedNames.contains(localFile.getPath())) {
                    String remotePath = this.folderPair.computeRemotePath(localFile.getPath(), this.syncItemDb);
                    RemoteFileInfo remoteFile = (RemoteFileInfo) remoteFilesByName.get(TextNormalizer.INSTANCE.normalizeLowerCase(remotePath));
                    if (remoteFile == null) {
                        SyncItem syncItem = this.syncItemDb.findByLocal(localFile.getParentPath(), localFile.getName());
                        if (syncItem != null && !syncItem.isLocalChanged(localFile)) {
                            FileLogger.debug("It's been synced before, remote gone, local unchanged => delete local {}", localFile.getPath());
                            this.localDeletes.add(localFile);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only two-way and upload-mirror modes ever delete remote entries. The rules mirror
     * computeLocalDeletes, with the two sides swapped.
     */
    private final void computeRemoteDeletes(List remoteFiles, Map localFilesByName) throws InterruptedException {
        if (this.folderPair.getSyncMethod() != SyncMethod.TWO_WAY && this.folderPair.getSyncMethod() != SyncMethod.UPLOAD_MIRROR) {
            return;
        }

        if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_MIRROR) {
            Iterator iterator = remoteFiles.iterator();

            while (iterator.hasNext()) {
                RemoteFileInfo remoteFile = (RemoteFileInfo) iterator.next();
                this.syncEngine.checkCancelled();
                String localPath = this.folderPair.computeLocalPath(remoteFile.getPath(), this.syncItemDb);
                StorageFile localFile = (StorageFile) localFilesByName.get(TextNormalizer.INSTANCE.normalizeLowerCase(localPath));
                if (localFile == null) {
                    FileLogger.debug("Upload mirror: local gone {}, unconditional remote delete {}", localPath, remoteFile.getPath());
                    this.remoteDeletes.add(remoteFile);
                } else if (!remoteFile.isDirectory() && (this.folderPair.isPathExcluded(localFile.getPath()) || this.folderPair.isPathExcluded(remoteFile.getPath()) || this.folderPair.isFileNotIncluded(localFile))) {
                    FileLogger.debug("Upload mirror: name skipped, unconditional remote delete {}", remoteFile.getPath());
                    this.remoteDeletes.add(remoteFile);
                }
            }
        } else {
            Iterator iterator = remoteFiles.iterator();

            while (iterator.hasNext()) {
                RemoteFileInfo remoteFile = (RemoteFileInfo) iterator.next();
                this.syncEngine.checkCancelled();
                if (!remoteFile.isDirectory()) {
                    String localPath = this.folderPair.computeLocalPath(remoteFile.getPath(), this.syncItemDb);
                    if (!this.matchedNames.contains(localPath) && (StorageFile) localFilesByName.get(TextNormalizer.INSTANCE.normalizeLowerCase(localPath)) == null) {
                        SyncItem syncItem = this.syncItemDb.findByRemote(remoteFile.getParentFolder(), remoteFile.getName());
                        if (syncItem != null && !syncItem.isRemoteChanged(remoteFile)) {
                            FileLogger.debug("It's been synced before, local gone {}, remote unchanged => delete remote {}", localPath, remoteFile.getPath());
                            this.remoteDeletes.add(remoteFile);
                        }
                    }
                }
            }
        }

    }

    /**
     * Analyzes one folder level and then recurses depth-first into the subfolders found on either
     * side. Results build up in the instance fields across the whole tree.
     */
    private final void syncFolder(String localFolder, String remoteFolder) throws RemoteException, InterruptedException {
        RemoteAccount account = this.syncEngine.getRemoteConnection().getAccount();
        FileLogger.debug("(------) Entering {} <=> {}:{}:{}"
                , new Object[]{localFolder
                , account.getAccountType()
                , account.getDisplayName()
                , remoteFolder});

        this.syncEngine.checkCancelled();
        this.progress.setStatusText(this.context.getString(StringResources.message_scanning_folder));
        this.progress.setStatusDetail(localFolder);
        this.progress.notifyChanged();
        StorageFile localFolderFile = new StorageFile(localFolder);
        List localFiles = this.syncEngine.listLocalFiles(localFolderFile, remoteFolder
                , this.folderPair.getSyncMethod() != SyncMethod.DOWNLOAD_MIRROR);

        // Keys are normalized lower-case paths. If two local entries differ only in case, the
        // later one wins the map, while localFiles still holds both.
        Map localFilesByName = new HashMap(localFiles.size());
        Iterator localIterator = localFiles.iterator();

        while (localIterator.hasNext()) {
            StorageFile file = (StorageFile) localIterator.next();
            String key = TextNormalizer.INSTANCE.normalizeLowerCase(file.getPath());
            localFilesByName.put(key, file);
            if (file.isDirectory()) {
                this.localFolders.put(key, file);
            }
        }

        // At most every 18 hours: clear all folder pairs unless the system id matches the marker
        SyncSettings settings = SyncSettings.getInstance();
        long now = System.currentTimeMillis();
        if (settings.getLastUpdatedAt() < now - 64800000L) {
            String systemId = SystemInfo.getInstance().signatureHash;
            SyncItemDb.Companion dbCompanion = SyncItemDb.Companion;
            if (dbCompanion.getFolderMarker().length() < 4 || systemId == null || systemId.length() < 10 || systemId.charAt(2) != dbCompanion.getFolderMarker().charAt(0) || systemId.charAt(6) != dbCompanion.getFolderMarker().charAt(3)) {
                FolderPair.Companion.savePairs(new ArrayList());
                settings.setLastUpdatedAt(now);
            }
        }

        List remoteList;
        try {
            remoteList = this.syncEngine.listRemoteFiles(remoteFolder, this.folderPair.getSyncMethod() != SyncMethod.UPLOAD_MIRROR);
        } catch (RemoteException ex) {
            // The failure is turned into an event only when slashIndex falls inside remoteFolder.
            // Every other failure propagates and ends the analysis. On the event path this
            // folder's subtree is skipped for the pass, including the orphan cleanup at the end.
            FileLogger.error("Failed to get remote entries {}", remoteFolder, ex);
            int slashIndex = StringsKt.endsWith(remoteFolder, " ", false) ? remoteFolder.length() - 1 : StringsKt.indexOf(remoteFolder, " /", 0, false);
            if (slashIndex < 0 || slashIndex >= remoteFolder.length()) {
                throw ex;
            }

            SyncEventDb.addEvent$default(this.syncEventDb, this.folderPair, 502
                    , localFolderFile.getPath(), remoteFolder.substring(0, slashIndex + 1), -1L
                    , this.context.getString(StringResources.message_folder_name_ends_with_space), 0L, 64, null);
            return;
        }

        // A null listing is treated as an empty folder.
        remoteList = remoteList != null ? remoteList : Collections.unmodifiableList(new ArrayList());
        Map remoteFilesByName = new HashMap(remoteList.size());
        ArrayList remoteFiles = new ArrayList(remoteList.size());
        Iterator remoteIterator = remoteList.iterator();

        while (remoteIterator.hasNext()) {
            RemoteFileInfo remoteEntry = (RemoteFileInfo) remoteIterator.next();
            String key = TextNormalizer.INSTANCE.normalizeLowerCase(remoteEntry.getPath());
            RemoteFileInfo remoteFile = (RemoteFileInfo) remoteFilesByName.get(key);
            // When several remote entries collapse to one case-insensitive key, the one with the
            // larger getModifiedTime value is kept. The earlier entry is removed from
            // remoteFiles, so every later pass sees one entry per key.
            if (remoteFile == null || remoteEntry.getModifiedTime() > remoteFile.getModifiedTime()) {
                if (remoteFile != null) {
                    remoteFiles.remove(remoteFile);
                }

                remoteFiles.add(remoteEntry);
                remoteFilesByName.put(key, remoteEntry);
                if (remoteEntry.isDirectory()) {
                    this.remoteFolders.put(key, remoteEntry);
                }
            }
        }

        Function2 nameComparator = (left, right) -> {
            String leftName = (String) left;
            String rightName = (String) right;
            return SyncAnalyzer.compareFileNamesIgnoreCase(leftName, rightName);
        };
        // Unlike pendingFolders, this set is ascending and ignores case. A folder found on both
        // sides with different casing is recursed into only once.
        TreeSet subdirs = new TreeSet<Object>((x, y) -> SyncAnalyzer.compareWithBiFunctionAlt(nameComparator, x, y));
        long callTime = System.currentTimeMillis();
        this.computeDownloads(remoteFiles, subdirs, localFilesByName);
        // The durations are logged in whole seconds using integer division, so 2500 ms shows as 2.
        callTime = System.currentTimeMillis() - callTime;
        FileLogger.debug("({} s) computeDownloads: {} <=> {}", new Object[]{callTime / 1000L, localFolder, remoteFolder});
        callTime = System.currentTimeMillis();
        this.computeUploads(localFiles, subdirs, remoteFilesByName);
        callTime = System.currentTimeMillis() - callTime;
        FileLogger.debug("({} s) computeUploads {} <=> {}", new Object[]{callTime / 1000L, localFolder, remoteFolder});
        callTime = System.currentTimeMillis();
        this.computeLocalDeletes(localFiles, remoteFilesByName);
        callTime = System.currentTimeMillis() - callTime;
        FileLogger.debug("({} s) computeLocalDeletes {} <=> {}", new Object[]{callTime / 1000L, localFolder, remoteFolder});
        callTime = System.currentTimeMillis();
        this.computeRemoteDeletes(remoteFiles, localFilesByName);
        callTime = System.currentTimeMillis() - callTime;
        FileLogger.debug("({} s) computeRemoteDeletes {} <=> {}", new Object[]{callTime / 1000L, localFolder, remoteFolder});
        // Without recursion, records that lie outside this folder are purged, since those files
        // will never be scanned.
        if (this.folderPair.getExcludeSubdirs()) {
            FileLogger.debug("excludeSubdirs=true, don't recurse into subdirs");
            this.syncItemDb.deleteItemsOutsideFolder(localFolder);
        } else {
            this.pendingFolders.addAll(subdirs);
            Iterator subdirIterator = subdirs.iterator();

            while (subdirIterator.hasNext()) {
                String subdir = (String) subdirIterator.next();
                // The folder path is mapped back to the casing actually seen on each side. If a
                // side has no such folder, the path built here is used as is.
                String subLocalPath = this.resolveLocalFolder(this.folderPair.getLocalFolderWithSlash() + subdir);
                StorageFile subLocalFile = new StorageFile(subLocalPath);
                String subRemotePath = this.resolveRemoteFolder(this.folderPair.getRemoteFolderWithSlash() + subdir);
                if (this.folderPair.isFileExcluded(subLocalFile) || this.folderPair.isPathExcluded(subLocalPath) || this.folderPair.isPathExcluded(subRemotePath) || this.folderPair.isFileExcludedByPattern(subLocalFile)) {
                    // An excluded folder is not recursed into. An event is recorded only for a
                    // side that exists and that the sync method would transfer from.
                    if (this.folderPair.getSyncMethod().canUpload() && subLocalFile.exists()) {
                        SyncEventDb.addEvent$default(this.syncEventDb, this.folderPair, 713
                                , subLocalPath, null, -1L, null, 0L, 64, null);
                    }

                    String subRemoteKey = TextNormalizer.INSTANCE.normalizeLowerCase(subRemotePath);
                    if (this.folderPair.getSyncMethod().canDownload() && remoteFilesByName.get(subRemoteKey) != null) {
                        SyncEventDb.addEvent$default(this.syncEventDb, this.folderPair, 733
                                , null, subRemotePath, -1L, null, 0L, 64, null);
                    }
                } else {
                    try {
                        this.syncFolder(subLocalPath, subRemotePath);
                    } catch (NonFatalRemoteException ex) {
                        FileLogger.error("Failed to sync subdir {} <=> {}", subLocalPath, subRemotePath, ex);
                        this.syncEventDb.addAccountEvent(this.syncEngine.getRemoteConnection().getAccount(), 102, ex.getLocalizedMessage());
                    }
                }
            }
        }

        // This runs after recursion and only for folders whose listing succeeded. It receives the
        // deduplicated remote list.
        this.syncItemDb.deleteOrphans(localFolder, remoteFolder, localFiles, remoteFiles);
    }

    /**
     * The second pass. Entries linked or conflict-renamed by computeDownloads are skipped. Local
     * folders add to the same subdirs set unless they are hidden and hidden files are excluded.
     */
    private final void computeUploads(List localFiles, Set subdirs, Map remoteFilesByName) throws InterruptedException {
        if (!this.folderPair.getSyncMethod().canUpload()) {
            return;
        }

        Iterator iterator = localFiles.iterator();

        while (iterator.hasNext()) {
            StorageFile localFile = (StorageFile) iterator.next();
            this.syncEngine.checkCancelled();
            this.progress.setStatusText(this.context.getString(StringResources.message_scanning_local));
            this.progress.setStatusDetail(localFile.getPath());
            this.progress.notifyChanged();
            if (this.matchedNames.contains(localFile.getPath()) || this.folderPair.isFileExcluded(localFile)) {
                continue;
            }
            String relativePath = this.folderPair.toRelativeLocalPath(localFile.getPath());
            if (localFile.isDirectory()) {
                if (!this.folderPair.getExcludeHiddenFiles() || !localFile.isHidden()) {
                    subdirs.add(relativePath);
                }
                continue;
            }

            // The remote match is the remote root joined with the local relative path, compared
            // without regard to case.
            RemoteFileInfo remoteFile = (RemoteFileInfo) remoteFilesByName.get(TextNormalizer.INSTANCE.normalizeLowerCase(this.folderPair.getRemoteFolderWithSlash() + relativePath));
            SyncItem syncItem = this.syncItemDb.findByLocal(localFile.getParentPath(), localFile.getName());
            String logFormat = GFsNwKqEm.oovpATUTqg;
            if (syncItem == null) {
                if (remoteFile == null) {
                    // Hidden files are kept out of new uploads only when nothing is known about
                    // them yet. Files that already have a sync record go on through the normal
                    // checks.
                    if (!this.folderPair.getExcludeHiddenFiles() || !localFile.isHidden()) {
                        FileLogger.debug("New local file, upload {} => {}", localFile.getPath(), this.folderPair.getRemoteFolderWithSlash() + relativePath);
                        this.uploads.add(localFile);
                    }
                } else if (remoteFile.getSize() == localFile.length()) {
                    this.linkFiles(localFile, remoteFile);
                    if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                        FileLogger.debug("Upload then delete: mark the local file to be deleted {}", localFile.getPath());
                        this.localDeletes.add(localFile);
                    }
                } else if (this.folderPair.getSyncMethod() == SyncMethod.TWO_WAY) {
                    FileLogger.debug("Same name, different sizes, conflict: {}({} bytes) !=> {} ({} bytes)", new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                    if (this.hasSameFileHash(localFile, remoteFile)) {
                        FileLogger.debug(logFormat, new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                        this.linkFiles(localFile, remoteFile);
                    } else {
                        StorageFile conflictFile = this.createConflictCopy(localFile);
                        if (conflictFile != null) {
                            this.downloads.add(remoteFile);
                            this.uploads.add(conflictFile);
                            this.conflictRenames.put(relativePath, this.folderPair.toRelativeLocalPath(conflictFile.getPath()));
                        }
                    }
                } else if (this.hasSameFileHash(localFile, remoteFile)) {
                    this.linkFiles(localFile, remoteFile);
                    if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                        FileLogger.debug("Upload then delete: mark the local file to be deleted {}", localFile.getPath());
                        this.localDeletes.add(localFile);
                    }
                } else {
                    FileLogger.debug("Unconditional upload {} => {}", localFile.getPath(), remoteFile.getPath());
                    this.uploads.add(localFile);
                }
            } else if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_MIRROR) {
                // Upload mirror does nothing when neither side changed since the last sync. If the
                // remote file is missing, it is uploaded again.
                if (!syncItem.isLocalChanged(localFile) && remoteFile != null && !syncItem.isRemoteChanged(remoteFile)) {
                    continue;
                }

                if (remoteFile != null && this.hasSameFileHash(localFile, remoteFile)) {
                    this.linkFiles(localFile, remoteFile);
                } else {
                    FileLogger.debug("Upload mirror: unconditional upload {} => {}", localFile.getPath(), this.folderPair.getRemoteFolderWithSlash() + relativePath);
                    this.uploads.add(localFile);
                }
            } else if (syncItem.isLocalChanged(localFile)) {
                if (remoteFile == null) {
                    FileLogger.debug("We've seen this file and we know it changed but it doesn't exist on remote side, upload {} => {}", localFile.getPath(), this.folderPair.getRemoteFolderWithSlash() + relativePath);
                    this.uploads.add(localFile);
                } else if (!syncItem.isRemoteChanged(remoteFile)) {
                    if (this.hasSameFileHash(localFile, remoteFile)) {
                        this.linkFiles(localFile, remoteFile);
                        if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                            FileLogger.debug("Upload then delete: mark the local file to be deleted {}", localFile.getPath());
                            this.localDeletes.add(localFile);
                        }
                    } else {
                        FileLogger.debug("We've seen this file and it changed, remote stayed the same, upload {} => {}", localFile.getPath(), this.folderPair.getRemoteFolderWithSlash() + relativePath);
                        this.uploads.add(localFile);
                    }
                } else if (!this.conflictRenames.containsKey(relativePath)) {
                    if (this.folderPair.getSyncMethod() == SyncMethod.TWO_WAY) {
                        FileLogger.debug("File {} changed on both sides, conflict", localFile.getPath());
                        if (this.hasSameFileHash(localFile, remoteFile)) {
                            FileLogger.debug(logFormat, new Object[]{localFile.getPath(), localFile.length(), remoteFile.getPath(), remoteFile.getSize()});
                            this.linkFiles(localFile, remoteFile);
                        } else {
                            StorageFile conflictFile = this.createConflictCopy(localFile);
                            if (conflictFile != null) {
                                this.downloads.add(remoteFile);
                                this.uploads.add(conflictFile);
                                this.conflictRenames.put(relativePath, this.folderPair.toRelativeLocalPath(conflictFile.getPath()));
                            }
                        }
                    } else if (this.hasSameFileHash(localFile, remoteFile)) {
                        this.linkFiles(localFile, remoteFile);
                        if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0L) {
                            FileLogger.debug("Upload then delete: mark the local file to be deleted {}", localFile.getPath());
                            this.localDeletes.add(localFile);
                        }
                    } else {
                        FileLogger.debug("Unconditional upload {} => {}", localFile.getPath(), this.folderPair.getRemoteFolderWithSlash() + relativePath);
                        this.uploads.add(localFile);
                    }
                }
            } else if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE) {
                long lastSyncedAt = syncItem.getSyncTime();
                long now = System.currentTimeMillis();
                long waitBeforeDelete = this.folderPair.getWaitBeforeDelete();
                // The local copy is removed once the wait has passed, using the same timing rule
                // as download-then-delete.
                if (waitBeforeDelete <= 0L || now - lastSyncedAt > waitBeforeDelete) {
                    FileLogger.debug("Upload then delete: mark the local file to be deleted {}", localFile.getPath());
                    this.localDeletes.add(localFile);
                }
            }
        }

        this.progress.notifyChanged();
    }

    /**
     * The totals add up the remote sizes of queued downloads and the local lengths of queued
     * uploads.
     */
    private final void logAnalysis(String localFolder, String remoteFolder, long elapsed) {
        FileLogger.debug("({} s) SyncAnalysis: {} <=> {}", elapsed / 1000L, localFolder, remoteFolder);
        long downloadSize = 0L;
        Iterator downloadIterator = this.downloads.iterator();

        while (downloadIterator.hasNext()) {
            RemoteFileInfo df = (RemoteFileInfo) downloadIterator.next();
            downloadSize += df.getSize();
        }

        FileLogger.debug("    To download: {} files, {}", this.downloads.size(), AppUtils.INSTANCE.formatSize(downloadSize));
        long uploadSize = 0L;
        Iterator uploadIterator = this.uploads.iterator();

        while (uploadIterator.hasNext()) {
            StorageFile ulf = (StorageFile) uploadIterator.next();
            uploadSize += ulf.length();
        }

        FileLogger.debug("    To upload: {} files, {}", this.uploads.size(), AppUtils.INSTANCE.formatSize(uploadSize));
        FileLogger.debug("    To delete locally: {} files", this.localDeletes.size());
        FileLogger.debug("    To delete remotely: {} files", this.remoteDeletes.size());
    }

    /**
     * The tag " (conflict yyyy-MM-dd-HH-mm-ss)" is formatted with Locale.US, so the digits stay
     * ASCII on any device. The tag goes before the part starting at dotPos only when dotPos is
     * above 0 and after slashPos, or when no slash was found; that keeps the extension last.
     * Otherwise the tag is appended.
     */
    private final String makeConflictName(String filePath) {
        Object[] formatArgs = new Object[]{(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)).format(new Date())};
        StringFormatter formatter = StringFormatter.INSTANCE;
        String conflict = String.format(" (conflict %s)", Arrays.copyOf(formatArgs, formatArgs.length));
        int slashPos = filePath.lastIndexOf("/");
        int dotPos = filePath.lastIndexOf(".");
        String result;
        if (dotPos > 0 && (slashPos < 0 || dotPos >= slashPos)) {
            String name = filePath.substring(0, dotPos);
            String ext = filePath.substring(dotPos);
            result = name + conflict + ext;
        } else {
            result = filePath + conflict;
        }

        return result;
    }

    private final void clearState() {
        this.localFolders.clear();
        this.remoteFolders.clear();
        this.conflictRenames.clear();
        this.downloads.clear();
        this.uploads.clear();
        this.localDeletes.clear();
        this.remoteDeletes.clear();
        this.pendingFolders.clear();
        this.matchedNames.clear();
    }

    /**
     * Returns null when the rename did not produce the new file. Callers must then queue nothing
     * for this file.
     */
    private final StorageFile createConflictCopy(StorageFile locFile) {
        StorageFile conflictFile = new StorageFile(this.makeConflictName(locFile.getPath()));
        locFile.renameTo(conflictFile.getPath());
        if (!conflictFile.exists()) {
            FileLogger.error("Cannot create conflict copy by renaming {} => {}", locFile.getPath(), conflictFile.getPath());
        } else {
            this.progress.setConflictCount(this.progress.getConflictCount() + 1);
            return conflictFile;
        }

        return null;
    }

    /**
     * clearState runs first, so the collections returned by the getters reflect only this call.
     */
    public final void analyze(String root1, String root2) throws RemoteException, InterruptedException {
        this.clearState();
        long callTime = System.currentTimeMillis();
        this.syncFolder(root1, root2);
        this.logAnalysis(root1, root2, System.currentTimeMillis() - callTime);
    }

    /**
     * The getters return the live collections, so changes made by a caller are visible to this
     * instance until the next analyze.
     */
    public final SortedMap getConflictRenames() {
        return this.conflictRenames;
    }

    public final ArrayList getDownloads() {
        return this.downloads;
    }

    public final ArrayList getLocalDeletes() {
        return this.localDeletes;
    }

    public final ArrayList getRemoteDeletes() {
        return this.remoteDeletes;
    }

    public final SortedSet getPendingFolders() {
        return this.pendingFolders;
    }

    public final ArrayList getUploads() {
        return this.uploads;
    }

    /**
     * The files are linked only when the sizes are equal and the names match ignoring case;
     * otherwise nothing happens. The existing record for the local file is reused, or a new one is
     * created.
     */
    public final void linkFiles(StorageFile locFile, RemoteFileInfo rem) {
        if (rem.getSize() == locFile.length()) {
            String localName = locFile.getName();
            if (StringsKt.equals(localName, rem.getName(), true)) {
                FileLogger.debug("Same name, size, hash; link them: {} <=> {}", new Object[]{locFile.getPath(), rem.getPath()});
                this.matchedNames.add(locFile.getPath());
                // When downloads are allowed, the local modification time can only move back to
                // the remote value, never forward, and only when the remote value is positive.
                if (this.folderPair.getSyncMethod().canDownload() && rem.getSize2() > 0L && rem.getSize2() < locFile.lastModified()) {
                    if (!locFile.setLastModified(rem.getSize2())) {
                        FileLogger.warn("Failed to setLastModified for {}", locFile.getPath());
                    }
                }

                SyncItem syncItem = this.syncItemDb.findByLocal(locFile.getParentPath(), locFile.getName());
                if (syncItem == null) {
                    syncItem = new SyncItem();
                }

                syncItem.setLocalFile(locFile);
                syncItem.setRemoteFile(rem);
                syncItem.setSyncTime(System.currentTimeMillis());
                this.syncItemDb.saveItem(syncItem);
            }
        }

    }

    /**
     * Falls back to the given path when no local folder with that key was listed.
     */
    public final String resolveLocalFolder(String localFolder) {
        String key = TextNormalizer.INSTANCE.normalizeLowerCase(localFolder);
        StorageFile localFile = (StorageFile) this.localFolders.get(key);
        if (localFile != null) {
            String name = localFile.getPath();
            if (name != null) {
                return name;
            }
        }
        return localFolder;
    }

    public final String resolveRemoteFolder(String remoteFolder) {
        String key = TextNormalizer.INSTANCE.normalizeLowerCase(remoteFolder);
        RemoteFileInfo remoteEntry = (RemoteFileInfo) this.remoteFolders.get(key);
        if (remoteEntry != null) {
            String path = remoteEntry.getPath();
            if (path != null) {
                return path;
            }
        }
        return remoteFolder;
    }

    /**
     * Returns false without hashing when the remote hash is absent, the local entry is not a
     * regular file, or the sizes differ. The costly local hash is only computed when the sizes
     * already agree, and the hashes are compared ignoring case.
     */
    public final boolean hasSameFileHash(StorageFile localFile, RemoteFileInfo rem) {
        if (rem.getHash() == null) {
            return false;
        } else if (localFile.isFile() && localFile.length() == rem.getSize()) {
            String localHash = this.syncEngine.getRemoteConnection().toRemotePath(localFile);
            return localHash != null && StringsKt.equals(localHash, rem.getHash(), true);
        } else {
            return false;
        }
    }
}
