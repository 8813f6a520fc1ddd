/*
 * Watches the local folders of connected folder pairs and marks written or moved-in files for
 * instant upload. start registers for preference changes and for the default EventBus, then posts
 * an UpdateEvent. updateWatchers runs on a background thread: it stops every watcher, drops the
 * content observer, and rebuilds one FileWatcher per qualifying folder when an instant-upload pair
 * exists. Changes to the relevant preferences post another UpdateEvent. start, stop and
 * updateWatchers are synchronized on the monitor and share the watchers list and the
 * contentObserver.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.content.SharedPreferences;
import android.database.ContentObserver;

import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncConditions;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncState;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class LocalFsMonitor implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Companion Companion = new Companion(null);
    public SyncState syncSettings;
    /**
     * Raw list of FileWatcher. It is changed or replaced only inside the synchronized methods.
     */
    public ArrayList watchers;
    public ContentObserver contentObserver;
    /**
     * Set by start and cleared at the end of stop, so a second start without a stop registers
     * nothing twice.
     */
    public final AtomicBoolean running;

    public LocalFsMonitor() {
        this.syncSettings = SyncState.getInstance();
        this.watchers = new ArrayList();
        this.running = new AtomicBoolean(false);
    }

    /**
     * File filter used by every watcher. It returns true as soon as one connected, enabled pair
     * whose sync method can upload does not exclude the file by file rule, path or pattern. It
     * returns false when no pair accepts the file.
     */
    public static final boolean isUploadable(File file) {
        Intrinsics.checkNotNullParameter(file, "pathname");

        try {
            List folderPairs = (List) FolderPair.Companion.getConnectedPairs();

            Iterator iterator = folderPairs.iterator();

            // The inner do-while loops skip disabled and non-uploading pairs. A pair that excludes
            // the file falls back to the outer loop, which tries the next pair.
            while (true) {
                while (true) {
                    FolderPair fp;
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                return false;
                            }

                            fp = (FolderPair) iterator.next();
                        } while (!fp.isEnabled());
                    } while (!fp.getSyncMethod().canUpload());

                    if (!fp.isFileExcluded(new StorageFile(file))) {
                        String path = file.getPath();
                        Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                        if (!fp.isPathExcluded(path)) {
                            if (!fp.isFileExcludedByPattern(new StorageFile(file))) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (IncompatibleClassChangeError e) {
            // On IncompatibleClassChangeError the error goes to Crashlytics only when crash
            // reporting is on. The file is then treated as not uploadable.
            if (SyncApp.instance.isCrashReportingEnabled()) {
                FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(e);
            }

            return false;
        }
    }

    public final synchronized void start() {
        FileLogger.verbose("LocalFsMonitor.start: already running = {}", this.running);
        // The check and the set happen under the lock, so concurrent start calls register only
        // once.
        if (!this.running.get()) {

            this.running.set(true);
            SharedPreferences preferences = AppContext.getPreferences();

            preferences.registerOnSharedPreferenceChangeListener(this);
            EventBus.getDefault().register(this);
            // This first UpdateEvent builds the initial watcher set through updateWatchers.
            EventBus.getDefault().post(new LocalFsMonitor.UpdateEvent());
        }
    }

    public final synchronized void stop() {
        FileLogger.verbose("LocalFsMonitor.stop");

        SharedPreferences preferences = AppContext.getPreferences();

        preferences.unregisterOnSharedPreferenceChangeListener(this);

        for (Iterator iterator = watchers.iterator(); iterator.hasNext(); ) {
            FileWatcher element = (FileWatcher) iterator.next();
            element.stopWatching();
        }

        this.watchers.clear();
        unregisterContentObserver();
        EventBus.getDefault().unregister(this);
        this.running.set(false);
    }

    /**
     * Does nothing when no observer is held, so it can run on every rebuild and in stop.
     */
    private void unregisterContentObserver() {
        if (this.contentObserver != null) {
            ContentObserverRegistry.INSTANCE.unregister(AppContext.get(), this.contentObserver);
            this.contentObserver = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        // Only these seven keys trigger a rebuild. Any other key, including a null key, returns
        // early.
        if (!Intrinsics.areEqual("PREF_SYNC_FOLDERS", key) && !Intrinsics.areEqual("PREF_AUTOSYNC_ENABLED", key)
                && !Intrinsics.areEqual("PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED", key)
                && !Intrinsics.areEqual("PREF_EXCLUDE_PATTERNS", key)
                && !Intrinsics.areEqual("PREF_UPLOAD_MAX_FILE_SIZE", key)
                && !Intrinsics.areEqual("PREF_UPLOAD_MAX_FILE_SIZE_3G", key)
                && !Intrinsics.areEqual("PREF_UPLOAD_SKIP_HIDDEN", key)) {
            return;
        }

        // Posting instead of calling updateWatchers directly moves the rebuild onto an EventBus
        // background thread.
        EventBus.getDefault().post(new LocalFsMonitor.UpdateEvent());
    }

    /**
     * BACKGROUND delivery keeps file-system setup off the main thread. synchronized stops a
     * rebuild from overlapping start or stop.
     */
    @Subscribe(
            threadMode = ThreadMode.BACKGROUND
    )
    public final synchronized void updateWatchers(LocalFsMonitor.UpdateEvent event) {
        FileLogger.verbose("LocalFsMonitor.updateWatchers");
        boolean hasInstantUploadPair = SyncConditions.INSTANCE.hasInstantUploadPair();

        // Old watchers are stopped and the observer is dropped before either branch, so old
        // watches never run alongside new ones.
        Iterator iterator = this.watchers.iterator();

        while (iterator.hasNext()) {
            FileWatcher watcher = (FileWatcher) iterator.next();
            watcher.stopWatching();
        }

        unregisterContentObserver();

        // Watchers and the content observer are recreated only when hasInstantUploadPair
        // returns true; otherwise the list is just cleared.
        if (!hasInstantUploadPair) {
            this.watchers.clear();
        } else {
            // One watcher per local folder; a recursive watch wins over a non-recursive one.
            TreeMap<String, Boolean> folders = new TreeMap();
            List folderPairs = (List) FolderPair.Companion.getConnectedPairs();

            for (Iterator pairIterator = folderPairs.iterator(); pairIterator.hasNext(); ) {
                FolderPair folderPair = (FolderPair) pairIterator.next();
                // A pair qualifies only if it is enabled, has autosync and instant upload on, has
                // an account with credentials, and uses one of the five listed sync methods.
                if (LocalFsMonitor.Companion.matches(LocalFsMonitor.Companion, folderPair)) {
                    String localFolder = folderPair.getLocalFolder();
                    Boolean oldValue = (Boolean) folders.get(localFolder);
                    // Example for one folder /x: pair A (excludeSubdirs false) stores false, then
                    // pair B (true) finds an entry and is skipped, so the watch stays recursive.
                    // In the reverse order, B stores true and A overwrites it with false.
                    if (oldValue != null && folderPair.getExcludeSubdirs()) {
                        continue;
                    }
                    folders.put(localFolder, folderPair.getExcludeSubdirs());
                }
            }

            ArrayList newWatchers = new ArrayList();
            Iterator entryIterator = folders.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();

                String localPath = (String) entry.getKey();
                boolean excludeSubdirs = ((Boolean) entry.getValue()).booleanValue();
                // excludeSubdirs is inverted into the isRecursive flag, and isUploadable decides
                // which files the watcher accepts.
                FileWatcher watcher = new FileWatcher(localPath, (FileFilter) (LocalFsMonitor::isUploadable), !excludeSubdirs);
                watcher.startWatching();
                newWatchers.add(watcher);
            }

            // The stopped old list is replaced here rather than cleared.
            this.watchers = newWatchers;
            // A content observer is registered only in this branch, so with no instant-upload pair
            // none remains.
            this.contentObserver = ContentObserverRegistry.INSTANCE.register(AppContext.get());
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Static entry point that forwards to the companion's private isWatchable.
         */
        public static final boolean matches(Companion companion, FolderPair folderPair) {
            return companion.isWatchable(folderPair);
        }

        /**
         * Any sync method outside the five listed returns false, as does a missing account or an
         * account without credentials.
         */
        private final boolean isWatchable(FolderPair fp) {
            if (fp.isEnabled() && fp.getAutosyncEnabled() && fp.isInstantUpload()) {
                RemoteAccount account = fp.getAccount();
                if (account != null && account.hasCredentials()) {
                    SyncMethod method = fp.getSyncMethod();
                    return method == SyncMethod.TWO_WAY || method == SyncMethod.UPLOAD_ONLY || method == SyncMethod.UPLOAD_THEN_DELETE || method == SyncMethod.UPLOAD_MIRROR || method == SyncMethod.DOWNLOAD_MIRROR;
                }
            }

            return false;
        }
    }

    /**
     * Empty event posted on the EventBus to request a watcher rebuild.
     */
    public static final class UpdateEvent {
    }

    /**
     * Inner class so its events can reach the enclosing monitor's syncSettings. Each instance
     * observes all FileObserver events under one path.
     */
    public final class FileWatcher extends RecursiveFileObserver {
        public FileWatcher(String path, FileFilter filter, boolean isRecursive) {
            super(path, android.os.FileObserver.ALL_EVENTS, filter, isRecursive);
        }

        @Override
        public void onEvent(int event, String path) {
            // Events without a path are ignored.
            if (path != null) {
                boolean isDir = true;
                // The code treats bit 0x40000000 as marking a directory event, which only changes
                // the log label and the restart check.
                if ((0x40000000 & event) == 0) {
                    isDir = false;
                }

                String kind = isDir ? "Dir" : "File";
                FileLogger.verbose("{} {} {}", kind, RecursiveFileObserver.Companion.describeEvent(event), path);
                if (isDir ? (event & 0x10001) == 64 || (event & 0x10001) == 128 || (event & 0x10001) == 256 ||
                        (event & 0x10001) == 512 : false) {
                    this.stopWatching();
                    this.startWatching();
                }

                // Only events exactly equal to FileObserver's CLOSE_WRITE (8) or MOVED_TO (128)
                // count. An event with any other bit set, such as the directory bit, does not
                // match.
                if (event == 8 || event == 128) {
                    // The path is marked changed, and the autosync schedule is refreshed, only
                    // when FolderPair says the file qualifies for instant upload.
                    if (FolderPair.Companion.shouldInstantUpload(new StorageFile(path))) {
                        LocalFsMonitor.this.syncSettings.markChanged(path);
                        SyncScheduler.INSTANCE.updateAutosyncScheduleAsync();
                    }
                }

            }
        }
    }
}
