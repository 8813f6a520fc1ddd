/*
 * A lazily created singleton that loads its persisted fields from SharedPreferences once and then
 * works from those fields. Setters change memory only; save or flush writes every persisted field
 * at once. save and notifyChanged post both the object itself and a SyncStateChangeEvent on
 * EventBus. Pending instant-upload paths follow a take-then-clear order: getPendingFiles snapshots
 * them into takenFiles, and clearInstantUploadState removes only that snapshot. markChanged writes
 * the pending set straight through, and reload rereads that set and nextAutosyncTime.
 */
package com.cylenex.autosync.sync;

import android.content.SharedPreferences;

import com.cylenex.autosync.util.AppContext;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime state of the sync, shared by the service, the scheduler and the screens. The times,
 * results, retry count, pending instant uploads and flags that must outlive the process are kept in
 * the default SharedPreferences; progress and counters live only in memory.
 * <p>
 * startTime/endTime/status describe the current or latest run of any mode (endTime 0 while it
 * runs); lastStartTime/lastEndTime/lastResult/lastSyncMode describe the latest run that was not an
 * instant upload.
 */
public final class SyncState {

    /** Posted with the state itself whenever the state changes (start, stop, cancel, progress). */
    public static final class SyncStateChangeEvent {
    }

    /**
     * Created by the first getInstance call and shared by all callers afterwards.
     */
    private static SyncState instance;

    private final SharedPreferences prefs;

    // Persisted
    private boolean running;
    private long startTime;
    private long endTime;
    private int status;
    private SyncMode lastSyncMode;
    private long lastStartTime;
    private long lastEndTime;
    private int lastResult;
    private int failureCount;
    /**
     * Not read in the constructor body; reload loads it together with pendingFiles.
     */
    private long nextAutosyncTime;
    private boolean uninstallRequired;
    private boolean pendingRestart;
    private String currentLocalFolder;
    /**
     * Final and refilled in place by reload, so its reference never changes.
     */
    private final Set<String> pendingFiles = new HashSet<>();
    /**
     * The snapshot taken by the current instant upload. edit never writes it, so it lives only in
     * memory.
     */
    private Set<String> takenFiles = new HashSet<>();

    // In memory only
    private volatile boolean syncRequested;
    private volatile boolean cancelled;
    private boolean manualSync;
    private boolean remoteEntryCacheEnabled;
    private boolean appVisible;
    private boolean locked;
    private boolean fullSync;
    private long requestedAt;
    private int progressCount;
    private String statusText;
    private String statusDetail;
    private FolderPair currentFolderPair;
    private String currentFile;
    private String fatalError;
    private String minorErrors;
    private final List<Object> transfers = new ArrayList<>();

    /**
     * Counters and byte totals for the current run; memory only.
     */
    private int uploadedCount;
    private int downloadedCount;
    private int localDeletedCount;
    private int remoteDeletedCount;
    private int conflictCount;
    private long uploadStartTime;
    private long downloadStartTime;
    private long uploadedBytes;
    private long downloadedBytes;
    private long uploadTotalBytes;
    private long downloadTotalBytes;

    private SyncState() {
        prefs = AppContext.getPreferences();
        running = prefs.getBoolean("SyncState.running", false);
        startTime = prefs.getLong("SyncState.startTime", 0L);
        endTime = prefs.getLong("SyncState.endTime", 0L);
        status = prefs.getInt("SyncState.status", 0);
        // Stored as the enum name. valueOf throws IllegalArgumentException if the stored name
        // matches no SyncMode constant.
        String mode = prefs.getString("SyncState.lastSyncMode", null);
        lastSyncMode = mode == null ? null : SyncMode.valueOf(mode);
        lastStartTime = prefs.getLong("SyncState.lastStartTime", 0L);
        lastEndTime = prefs.getLong("SyncState.lastEndTime", 0L);
        lastResult = prefs.getInt("SyncState.lastResult", 0);
        failureCount = prefs.getInt("SyncState.failureCount", 0);
        uninstallRequired = prefs.getBoolean("SyncState.uninstallRequired", false);
        pendingRestart = prefs.getBoolean("SyncState.pendingRestart", false);
        currentLocalFolder = prefs.getString("SyncState.currentLocalFolder", null);
        // reload fills the two values it owns, so construction and later rereads share one path.
        reload();
    }

    /**
     * synchronized, so two threads calling this first cannot build two instances.
     */
    public static synchronized SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    /** Reads again the values other parts write behind this object: pending uploads and next autosync time. */
    public synchronized void reload() {
        nextAutosyncTime = prefs.getLong("SyncState.nextAutosyncTime", 0L);
        pendingFiles.clear();
        // The stored set is copied into the field, so later adds and removes never touch the set
        // that prefs returned.
        pendingFiles.addAll(prefs.getStringSet("SyncState.pendingFiles", new HashSet<>()));
    }

    private synchronized SharedPreferences.Editor edit() {
        // Builds one editor holding every persisted field; callers choose apply or commit. It also
        // writes the in-memory nextAutosyncTime and pendingFiles, replacing what is stored for
        // them. The pending set is written as a copy, so later changes to the field do not alter
        // it.
        return prefs.edit()
                .putBoolean("SyncState.running", running)
                .putLong("SyncState.startTime", startTime)
                .putLong("SyncState.endTime", endTime)
                .putInt("SyncState.status", status)
                .putString("SyncState.lastSyncMode", lastSyncMode == null ? null : lastSyncMode.name())
                .putLong("SyncState.lastStartTime", lastStartTime)
                .putLong("SyncState.lastEndTime", lastEndTime)
                .putInt("SyncState.lastResult", lastResult)
                .putInt("SyncState.failureCount", failureCount)
                .putLong("SyncState.nextAutosyncTime", nextAutosyncTime)
                .putBoolean("SyncState.uninstallRequired", uninstallRequired)
                .putBoolean("SyncState.pendingRestart", pendingRestart)
                .putString("SyncState.currentLocalFolder", currentLocalFolder)
                .putStringSet("SyncState.pendingFiles", new HashSet<>(pendingFiles));
    }

    /** Stores the state and tells the screens. */
    public void save() {
        edit().apply();
        notifyChanged();
    }

    /** Writes the state to disk before returning. */
    public void flush() {
        // commit blocks until the data is written, and unlike save it posts no change event.
        edit().commit();
    }

    public void notifyChanged() {
        // Two events are posted: subscribers may take either SyncState itself or the marker event.
        EventBus.getDefault().post(this);
        EventBus.getDefault().post(new SyncStateChangeEvent());
    }

    public boolean isRunning() {
        return running;
    }

    /** A run starting or ending answers the pending request and ends a cancel. */
    public void setRunning(boolean running) {
        // Requests and cancels are cleared even when the flag does not change. Only a real change
        // notifies, and nothing is written to prefs here.
        boolean changed = this.running != running;
        this.running = running;
        syncRequested = false;
        cancelled = false;
        if (changed) {
            notifyChanged();
        }
    }

    public boolean isSyncRequested() {
        return syncRequested;
    }

    public void setSyncRequested(boolean syncRequested) {
        this.syncRequested = syncRequested;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** The folder pair list changed under the run: forget where it stood. */
    public synchronized void reset() {
        // Memory only; the cleared currentLocalFolder is stored at the next save or flush.
        currentFolderPair = null;
        currentLocalFolder = null;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * This setter and the others like it change only the field. Nothing is stored or posted until
     * save, flush or notifyChanged.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SyncMode getLastSyncMode() {
        return lastSyncMode;
    }

    public void setLastSyncMode(SyncMode lastSyncMode) {
        this.lastSyncMode = lastSyncMode;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public long getLastEndTime() {
        return lastEndTime;
    }

    public void setLastEndTime(long lastEndTime) {
        this.lastEndTime = lastEndTime;
    }

    public int getLastResult() {
        return lastResult;
    }

    public void setLastResult(int lastResult) {
        this.lastResult = lastResult;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public long getNextAutosyncTime() {
        return nextAutosyncTime;
    }

    public void setNextAutosyncTime(long nextAutosyncTime) {
        this.nextAutosyncTime = nextAutosyncTime;
    }

    public boolean isUninstallRequired() {
        return uninstallRequired;
    }

    public void setUninstallRequired(boolean uninstallRequired) {
        this.uninstallRequired = uninstallRequired;
    }

    public boolean hasPendingRestart() {
        return pendingRestart;
    }

    public void clearPendingRestart() {
        pendingRestart = false;
    }

    public String getCurrentLocalFolder() {
        return currentLocalFolder;
    }

    public void setCurrentLocalFolder(String currentLocalFolder) {
        this.currentLocalFolder = currentLocalFolder;
    }

    /** A local file changed under an instant-upload folder pair. */
    public synchronized void markChanged(String path) {
        pendingFiles.add(path);
        // The set is written at once with apply instead of waiting for save, and no change event
        // is posted.
        prefs.edit().putStringSet("SyncState.pendingFiles", new HashSet<>(pendingFiles)).apply();
    }

    public synchronized boolean hasPendingInstantUploads() {
        return !pendingFiles.isEmpty();
    }

    /** The files waiting for an instant upload, taken by the run that asks for them. */
    public synchronized Set<String> getPendingFiles() {
        // Replaces any earlier snapshot, so two calls before a clear keep only the second
        // snapshot. The caller gets its own copy, which it may change.
        takenFiles = new HashSet<>(pendingFiles);
        return new HashSet<>(takenFiles);
    }

    /** An instant upload was cancelled: the files it was to upload are not uploaded by it any more. */
    public synchronized void markInstantUploadDone() {
        // Same effect as clearInstantUploadState.
        clearInstantUploadState();
    }

    /** An instant upload ran: the files it took are done, files changed since stay pending. */
    public synchronized void clearInstantUploadState() {
        // Example: pending {a, b} is taken, then c is marked during the upload; clearing leaves
        // pending {c}. The result reaches prefs only at the next save, flush or markChanged.
        pendingFiles.removeAll(takenFiles);
        takenFiles.clear();
    }

    public boolean isManualSync() {
        return manualSync;
    }

    public void setManualSync(boolean manualSync) {
        this.manualSync = manualSync;
    }

    public boolean isRemoteEntryCacheEnabled() {
        return remoteEntryCacheEnabled;
    }

    public void setRemoteEntryCacheEnabled(boolean remoteEntryCacheEnabled) {
        this.remoteEntryCacheEnabled = remoteEntryCacheEnabled;
    }

    public boolean isAppVisible() {
        return appVisible;
    }

    public void setAppVisible(boolean appVisible) {
        this.appVisible = appVisible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFullSync() {
        return fullSync;
    }

    public void setFullSync(boolean fullSync) {
        this.fullSync = fullSync;
    }

    public long getRequestedAt() {
        return requestedAt;
    }

    public void setRequestedAt(long requestedAt) {
        this.requestedAt = requestedAt;
    }

    public int getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(int progressCount) {
        this.progressCount = progressCount;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public FolderPair getCurrentFolderPair() {
        return currentFolderPair;
    }

    public void setCurrentFolderPair(FolderPair currentFolderPair) {
        this.currentFolderPair = currentFolderPair;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(String currentFile) {
        this.currentFile = currentFile;
    }

    public String getFatalError() {
        return fatalError;
    }

    public String getMinorErrors() {
        return minorErrors;
    }

    /** Transfers in progress; read and changed under its own lock. */
    public List<Object> getTransfers() {
        return transfers;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public void setUploadedCount(int uploadedCount) {
        this.uploadedCount = uploadedCount;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public int getLocalDeletedCount() {
        return localDeletedCount;
    }

    public void setLocalDeletedCount(int localDeletedCount) {
        this.localDeletedCount = localDeletedCount;
    }

    public int getRemoteDeletedCount() {
        return remoteDeletedCount;
    }

    public void setRemoteDeletedCount(int remoteDeletedCount) {
        this.remoteDeletedCount = remoteDeletedCount;
    }

    public int getDeletedCount() {
        // The sum of both sides; for example, 3 local and 2 remote deletes give 5.
        return localDeletedCount + remoteDeletedCount;
    }

    public int getConflictCount() {
        return conflictCount;
    }

    public void setConflictCount(int conflictCount) {
        this.conflictCount = conflictCount;
    }

    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(long uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getUploadTotalBytes() {
        return uploadTotalBytes;
    }

    public void setUploadTotalBytes(long uploadTotalBytes) {
        this.uploadTotalBytes = uploadTotalBytes;
    }

    public long getDownloadTotalBytes() {
        return downloadTotalBytes;
    }

    public void setDownloadTotalBytes(long downloadTotalBytes) {
        this.downloadTotalBytes = downloadTotalBytes;
    }
}
