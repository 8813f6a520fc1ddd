/*
 * Stores resume metadata for partial downloads and uploads as Properties files under a
 * "resumestates" folder in the external cache. The folder tree follows the target file's parent
 * path, and file names get a .dnst or .upst suffix. The save methods record the file's size and
 * modification data. The load methods check those records against the file's current state and
 * delete a state file that no longer matches, so callers get an empty Properties when they must
 * start over.
 */
package app.core;

import com.google.android.gms.common.api.internal.hUy.sPtZIPuarLsF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import kotlin.jvm.internal.Intrinsics;

public final class ResumeStateStore {

    private final File resumeStateDir() {
        return new File(AppUtils.INSTANCE.getExternalCacheDir() + "/resumestates");
    }

    /**
     * Opens dest in append mode, so the chunk's bytes go after the existing content. Returns
     * whatever count copyStream reports.
     */
    public final long copyChunk(File dest, File chunk) throws IOException {
        Intrinsics.checkNotNullParameter(dest, "dest");
        Intrinsics.checkNotNullParameter(chunk, "chunk");
        FileInputStream inputStream = new FileInputStream(chunk);
        FileOutputStream outputStream = new FileOutputStream(dest, true);
        return AppUtils.INSTANCE.copyStream(inputStream, outputStream);
    }

    /**
     * Returns the saved properties only when the state file exists and its recorded length, size,
     * modification time and, if given, revision all match. Otherwise it returns an empty
     * Properties.
     */
    public final Properties loadDownloadState(File file, String rev, long size, long modifiedTime) {
        Intrinsics.checkNotNullParameter(file, "file");
        Properties result = new Properties();
        File statusFile = downloadStateFile(file);
        if (statusFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(statusFile);
                result.load(fis);
            } catch (IOException e) {
                // A read failure empties the result. The check below then finds no
                // downloaded_bytes and deletes the state file.
                FileLogger.error("Failed to load download status file for {}", file.getAbsolutePath(), e);
                result.clear();
            } finally {
                AppUtils.INSTANCE.closeQuietly(fis);
            }
            String downloadedBytes = result.getProperty("downloaded_bytes");
            // A missing file gives -1, while a save made with no file stores "0", because
            // File.length() returns 0 for a file that does not exist. So such a state is always
            // thrown away.
            long currentLength = file.exists() ? file.length() : -1;
            boolean checkOk = Intrinsics.areEqual(String.valueOf(currentLength), downloadedBytes);
            // All values are compared as decimal strings. The revision is checked only when the
            // caller passes one, and any mismatch both clears the result and deletes the stale
            // state file.
            if (!checkOk
                    || rev != null && !Intrinsics.areEqual(rev, result.getProperty("rev"))
                    || !Intrinsics.areEqual(String.valueOf(size), result.getProperty("size"))
                    || !Intrinsics.areEqual(String.valueOf(modifiedTime), result.getProperty("modified"))) {
                result.clear();
                statusFile.delete();
            }
        }

        return result;
    }

    public final File downloadStateFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        // The parent path is appended as a string, so /data/x/a.bin maps to
        // <cache>/resumestates/data/x/a.bin.dnst.
        File directory = new File(resumeStateDir().getPath() + file.getParent());
        // The directories are created as a side effect on every lookup, including the read-only
        // load.
        directory.mkdirs();
        String stateFileName = file.getName() + ".dnst";
        return new File(directory, stateFileName);
    }

    /**
     * Checks the stored file_size against the current length first, then checks the stored
     * modification time with a tolerance. Either failure deletes the state file.
     */
    public final Properties loadUploadState(StorageFile file) {
        Intrinsics.checkNotNullParameter(file, "file");
        Properties result = new Properties();
        File statusFile = uploadStateFile(file);
        if (statusFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(statusFile);
                result.load(fis);
            } catch (IOException e) {
                FileLogger.error("Failed to load upload status file for {}", file.getPath(), e);
                result.clear();
            } finally {
                AppUtils.INSTANCE.closeQuietly(fis);
            }

            String fileSize = result.getProperty("file_size");
            boolean checkOk = Intrinsics.areEqual(String.valueOf(file.length()), fileSize);
            if (!checkOk) {
                result.clear();
                statusFile.delete();
            }

            Long fileLastModified;
            try {
                String lastMod = result.getProperty("file_lastmod");
                if (lastMod == null) {
                    // A missing timestamp becomes -1, which almost always fails the tolerance test
                    // below.
                    fileLastModified = -1L;
                } else {
                    fileLastModified = Long.valueOf(lastMod);
                }
                // Example: stored 1,000,000 and current 1,901,500 give 901,500 % 900000 = 1,500,
                // which is kept; a difference of 5,000 would be discarded.
                long diff = Math.abs(file.lastModified() - fileLastModified) % 900000;

                // Accept differences within 2 seconds of a whole multiple of 15 minutes
                boolean checkOk1 = diff < 2000 || diff > 898000;
                if (!checkOk1) {
                    result.clear();
                    statusFile.delete();
                }
            } catch (NumberFormatException e) {
                result.clear();
                statusFile.delete();
            }
        }

        return result;
    }

    public final File uploadStateFile(StorageFile file) {
        Intrinsics.checkNotNullParameter(file, "file");
        // Same path scheme as the download state file, but uses the storage file's parent path and
        // the .upst suffix.
        File directory = new File(resumeStateDir().getPath() + file.getParentPath());
        directory.mkdirs();

        String uploadStateFileName = file.getName() + ".upst";
        return new File(directory, uploadStateFileName);
    }

    /**
     * downloaded_bytes is taken from the file's length now, so this should run after the received
     * bytes have been written to the file.
     */
    public final void saveDownloadState(File file, String rev, long size, long modifiedTime) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        File downloadStateFile = downloadStateFile(file);
        FileLogger.debug("Saving download state {}, rev={}, size={}, modifiedTime={}", downloadStateFile.getPath(),
                rev, size, new Date(modifiedTime));
        Properties p = new Properties();
        // The revision is written only when present, matching the load check, which skips it when
        // rev is null.
        if (rev != null) {
            p.put(sPtZIPuarLsF.dpzZbwywtLadFok, rev);
        }
        p.put("size", String.valueOf(size));
        p.put("modified", String.valueOf(modifiedTime));
        p.put("downloaded_bytes", String.valueOf(file.length()));
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(downloadStateFile);
            // Overwrites any earlier state. The stream is closed in finally, and write errors
            // reach the caller.
            p.store(fos, "SyncEngine download state of " + file.getPath());
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

    }

    public final void saveUploadState(StorageFile file, String uploadUrl, String folderId, String fileId) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        File uploadStateFile = uploadStateFile(file);
        // A null upload URL means there is nothing to resume, so any existing state file is
        // removed.
        if (uploadUrl == null) {
            if (uploadStateFile.exists()) {
                uploadStateFile.delete();
            }

        } else {
            Properties p = new Properties();
            p.put("uploadUrl", uploadUrl);
            if (folderId != null) {
                p.put("folderId", folderId);
            }

            if (fileId != null) {
                p.put("fileId", fileId);
            }

            // The modification time and size are what loadUploadState later checks to decide
            // whether this state still fits the file.
            p.put("file_lastmod", String.valueOf(file.lastModified()));
            p.put("file_size", String.valueOf(file.length()));
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(uploadStateFile);
                p.store(fos, "SyncEngine upload state of " + file.getRawPath());
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }

        }
    }
}
