/*
 * Keeps resume state for transfers as Properties files under the external cache's resumestates
 * directory, mirroring each file's parent path, with .dnst for downloads and .upst for uploads.
 * Loads return the stored properties only while they still match the local file; otherwise they
 * return an empty set and delete any stale state file. Saves overwrite the whole state file.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.room.lq.BPfA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.codec.digest.zaBF.YuZyPoalVaKtc;

/**
 * Manages persisted upload/download resume states.
 */
public final class SyncStateStore {
    private File getStateDirectory() {
        return new File(AppUtils.INSTANCE.getExternalCacheDir() + "/resumestates");
    }

    @NonNull
    public File getDownloadStateFile(@NonNull final File file) {
        // The state path is the cache directory plus the file's parent path, e.g. /data/x.bin maps
        // to <cache>/resumestates/data/x.bin.dnst. The directories are created on every lookup,
        // loads included.
        final File dir = new File(getStateDirectory().getPath() + file.getParent());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return new File(dir, file.getName() + ".dnst");
    }

    @NonNull
    public Properties loadDownloadState(@NonNull final File file, final String remoteRev) {
        final Properties properties = new Properties();
        final File stateFile = getDownloadStateFile(file);
        if (!stateFile.exists()) {
            return properties;
        }

        // Load the state from the file
        InputStream input = null;
        try {
            input = new FileInputStream(stateFile);
            properties.load(input);
        } catch (IOException e) {
            FileLogger.error("Failed to load download status file for {}", file.getAbsolutePath(), e);
            // A read failure empties the set, which then fails the size check below, so the state
            // file is deleted.
            properties.clear();
        } finally {
            AppUtils.INSTANCE.closeQuietly(input);
        }

        // Is the state file valid?
        boolean isOutdated = false;
        final String storedSize = properties.getProperty("downloaded_bytes");
        // A missing local file yields "-1", which never equals a count saved from file.length(),
        // since that is never negative; a 1024-byte file matches only downloaded_bytes=1024.
        final String localSize = String.valueOf(file.exists() ? file.length() : -1);
        final String storedRev = properties.getProperty("rev");
        // The state is dropped when the local size differs from the stored byte count, or when
        // remoteRev and the stored rev differ (two nulls count as equal).
        if (!localSize.equals(storedSize) || !Objects.equals(remoteRev, storedRev)) {
            // Stored size or revision does not match the local file or the requested one
            isOutdated = true;
        }

        if (isOutdated) {
            properties.clear();
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }

        return properties;
    }

    public void saveDownloadState(@NonNull final File file, final String rev, final long totalSize) throws IOException {
        final File stateFile = getDownloadStateFile(file);
        // Save download state
        FileLogger.debug("Saving download state {}, rev={}, totalSize={}", stateFile.getPath(), rev, totalSize);
        Properties properties = new Properties();
        // With no rev key stored, only a load that passes a null remoteRev keeps this state.
        if (rev != null) {
            properties.put("rev", rev);
        }
        properties.put("total_size", String.valueOf(totalSize));
        // Records the local length at save time, the value loadDownloadState compares against.
        properties.put("downloaded_bytes", String.valueOf(file.length()));
        properties.put("lastMod", String.valueOf(file.lastModified()));
        try (FileOutputStream out = new FileOutputStream(stateFile)) {
            properties.store(out, "SyncEngine download state of " + file.getPath());
        }
    }

    @NonNull
    private File getUploadStateFile(@NonNull final StorageFile file) {
        final File dir = new File(getStateDirectory().getPath() + file.getParentPath());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return new File(dir, file.getName() + ".upst");
    }

    @NonNull
    public Properties loadUploadState(@NonNull final StorageFile file) {
        final Properties properties = new Properties();
        final File stateFile = getUploadStateFile(file);
        if (!stateFile.exists()) {
            return properties;
        }

        InputStream input = null;
        try {
            input = new FileInputStream(stateFile);
            properties.load(input);
        } catch (IOException e) {
            FileLogger.error("Failed to load upload status file for {}", file.getPath(), e);
            properties.clear();
        } finally {
            AppUtils.INSTANCE.closeQuietly(input);
        }

        // Is state file valid?
        final String sizeProp = properties.getProperty(BPfA.LAfVTVgpN);
        // The stored size is read under the key constant above, and any mismatch with the local
        // length, a missing value included, drops the state.
        if (!String.valueOf(file.length()).equals(sizeProp)) {
            properties.clear();
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }

        // check last modified date, ignoring whole 15-minute shifts
        try {
            final String lastModProp = properties.getProperty("file_lastmod");
            final long timeStamp = lastModProp != null ? Long.parseLong(lastModProp) : -1;
            final long timeDiff = Math.abs(file.lastModified() - timeStamp);
            // A difference within 2000 ms of a whole multiple of 900000 ms is accepted: 3,600,500
            // ms leaves 500 and passes, while 5,000 ms is rejected. A missing timestamp counts as
            // -1.
            if (timeDiff % 900000 >= 2000 && timeDiff % 900000 <= 898000) {
                // file lastModified timestamp has changed => reject
                properties.clear();
                //noinspection ResultOfMethodCallIgnored
                stateFile.delete();
            }
        } catch (NumberFormatException e) {
            // time stamp has an unexpected format => reject
            properties.clear();
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }

        return properties;
    }

    public void saveUploadState(@NonNull final StorageFile file, final String resumeToken, @NonNull final String remotePath) throws FileNotFoundException {
        final File stateFile = getUploadStateFile(file);

        // A null token means no resume is possible, so any old state is removed instead of
        // written.
        if (resumeToken == null) {
            // delete state file, nothing to save
            if (stateFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                stateFile.delete();
            }
            return;
        }

        // save upload state
        Properties properties = new Properties();
        properties.put(YuZyPoalVaKtc.bXuQ, resumeToken);
        properties.put("remotePath", remotePath);
        properties.put("file_lastmod", String.valueOf(file.lastModified()));
        properties.put("file_size", String.valueOf(file.length()));

        try (FileOutputStream out = new FileOutputStream(stateFile)) {
            properties.store(out, "SyncEngine upload state of " + file.getRawPath());
        } catch (IOException e) {
            // Any IOException, including the FileNotFoundException from opening the stream, leaves
            // through sneakyThrow unwrapped, though only FileNotFoundException is declared.
            throw sneakyThrow(e);
        }
    }

    public long appendChunk(@NonNull File dest, @NonNull File chunk) throws IOException {
        // dest is opened in append mode, so chunk's bytes go after its existing content.
        return AppUtils.INSTANCE.copyStream(new FileInputStream(chunk), new FileOutputStream(dest, true));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception passes through unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e), and the
        // method never returns.
        throw (T) thrown;
    }
}
