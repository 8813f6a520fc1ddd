package com.cylenex.autosync.util;

import com.cylenex.autosync.sync.SyncSettings;

import app.core.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdCardPaths {
    /**
     * Static cache shared by all callers and not synchronized. It is dropped once its folder no
     * longer exists.
     */
    private static String cachedSdCardPath;

    /**
     * Returns the storage root of the second external media dir. For example,
     * "/storage/ABCD-1234/Android/media/x" gives "/storage/ABCD-1234". Returns null when there is
     * no second dir or it has no "/Android".
     */
    private static String findExternalMediaRoot() {
        File[] mediaDirs = AppContext.get().getExternalMediaDirs();

        FileLogger.debug("mediaDirs.length: {}", mediaDirs.length);
        for (int i = 0; i < mediaDirs.length; i++) {
            File mediaDir = mediaDirs[i];
            String mediaPath = mediaDir != null ? mediaDir.getPath() : "null";
            FileLogger.debug("mediaDir[{}]: '{}'", i, mediaPath);
        }

        // The second media dir, if any, is taken as the one on the SD card
        if (mediaDirs.length < 2 || mediaDirs[1] == null) return null;

        String externalMediaDir = mediaDirs[1].getAbsolutePath();

        // The storage root is everything before "/Android"
        int dirAndroidPos = externalMediaDir.indexOf("/Android");
        if (dirAndroidPos < 0) return null;

        return externalMediaDir.substring(0, dirAndroidPos);
    }

    public static List<String> getStoragePaths() {
        String extMediaDir = findExternalMediaRoot();
        // When the media dirs reveal a root, the /storage scan is skipped and only that root is
        // returned.
        if (extMediaDir != null) {
            return Collections.singletonList(extMediaDir);
        }

        List<String> storageRoots = new ArrayList<>();
        // Every directory under /storage except the names listed. listFiles returns null when
        // /storage can't be listed, which leaves the list empty.
        File[] folders = new File("/storage").listFiles(path -> path.isDirectory()
                && !path.getName().equals("emulated")
                && !path.getName().equals("self")
                && !path.getName().equals("sdcard0")
                && !path.getName().equals("remote"));
        if (folders != null) {
            for (File f : folders) {
                storageRoots.add(f.getPath());
            }
        }

        return storageRoots;
    }

    public static String getSdCardPath() {
        // Check previously cached SD card path
        if (cachedSdCardPath != null) {
            if (new File(cachedSdCardPath).exists()) return cachedSdCardPath;

            // User removed SD card
            FileLogger.debug("Old SD card folder {} not found. User ejected, replaced or reformatted the card", cachedSdCardPath);
            cachedSdCardPath = null;
        }

        // Derive the path from app's external data directories
        String extMediaDir = findExternalMediaRoot();
        if (extMediaDir != null) {
            cachedSdCardPath = extMediaDir;
            return cachedSdCardPath;
        }

        // Get SD card path form preferences
        SyncSettings preferences = SyncSettings.getInstance();
        // Takes the first storage root for which the settings hold SD card access.
        for (String storageRoot : getStoragePaths()) {
            if (preferences.getSdCardUri(storageRoot) != null) {
                cachedSdCardPath = storageRoot;
                return cachedSdCardPath;
            }
        }

        return null;
    }

    public static boolean isPathInSyncedStorage(String path) {
        // Matching ignores case. A null path throws.
        path = path.toLowerCase();

        for (String storagePath : SyncSettings.getInstance().getSdCardAccessMap().keySet()) {
            if (path.startsWith(storagePath.toLowerCase())) return true;
        }

        String sdCardPath = getSdCardPath();
        //noinspection RedundantIfStatement
        if (sdCardPath != null && path.startsWith(sdCardPath.toLowerCase())) return true;

        return false;
    }

    /**
     * Checks a folder on SD card storage by creating or removing a temporary file directly.
     * Returns {@code true} if the folder is on such storage and the file could not be
     * created or removed there.
     */
    public static boolean isFolderWritable(String path) {
        // Paths outside synced storage return false without touching the disk.
        if (!isPathInSyncedStorage(path)) {
            return false;
        }

        File writableTest = new File(path, ".#ttxwrite.tst");
        try {
            if (writableTest.exists()) {
                // An existing test file is removed instead of created. A failing delete or create
                // returns true.
                return !writableTest.delete();
            } else {
                return !writableTest.createNewFile();
            }
        } catch (IOException e) {
            return true;
        } finally {
            // Just in case
            if (writableTest.exists()) {
                writableTest.delete();
            }
        }
    }
}
