/*
 * Keeps per-file resume state as Java properties files in a "resumestates" tree under the app data
 * directory, mirroring each file's parent path. Upload state (.upst) holds a session URL plus the
 * file size and modification time it was saved with; download state (.dnst) holds a revision and
 * the bytes already downloaded. Both load methods return empty Properties, and delete the state
 * file, when the stored values no longer match the file on disk, so callers treat an empty result
 * as starting from scratch.
 */
package com.cylenex.onedrive;

import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.StorageFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import lombok.SneakyThrows;

import app.core.Logger2;

public class ResumeStateStore {

    private File stateDirectory() {
        return new File(FileUtils.getDataDir() + "/resumestates");
    }

    /**
     * Joins the state directory and the parent path by plain string concatenation, adding no
     * separator. For data dir D, parent "/docs" and name "a.pdf", the result is
     * D/resumestates/docs/a.pdf.upst. The directories are created on every call.
     */
    private File uploadStateFile(StorageFile storageFile) {
        File dir = new File(stateDirectory().getPath() + storageFile.getParentPath());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        String fileName = storageFile.getName2() + ".upst";
        File stateFile = new File(dir, fileName);
        return stateFile;
    }

    /**
     * Same layout as the upload state file, using the java.io.File parent and a .dnst suffix.
     */
    File downloadStateFile(File file) {
        File dir = new File(stateDirectory().getPath() + file.getParent());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        String fileName = file.getName() + ".dnst";
        File stateFile = new File(dir, fileName);
        return stateFile;
    }

    /**
     * The destination is opened in append mode, so the temp file's bytes follow what it already
     * holds; the method returns whatever FileUtils.copy returns.
     */
    long copyStream(File destination, File temp) throws IOException {
        // This will append temp file to destination
        return FileUtils.copy(new FileInputStream(temp), new FileOutputStream(destination, true));
    }

    /**
     * Keeps the state only when downloaded_bytes equals the file's current length and rev matches,
     * meaning both are null or both are equal; otherwise it clears the properties and deletes the
     * file.
     */
    Properties loadDownloadState(File file, String rev) {
        Properties props = new Properties();
        File stateFile = downloadStateFile(file);
        if (!stateFile.exists())
            return props;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(stateFile);
            props.load(fis);
        } catch (IOException ex) {
            Logger2.error("Failed to load download status file for {}", file.getAbsolutePath(), ex);
            props.clear();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ex) {
                // not handled
            }
        }

        // do the existing length & rev still match?
        long existingLength = file.exists() ? file.length() : -1;
        // A missing file gives -1, which never matches because saveDownloadState writes
        // File.length(), and that is never negative.
        if (!Long.toString(existingLength).equals(props.getProperty("downloaded_bytes"))
                || (rev == null && props.getProperty("rev") != null)
                || (rev != null && !rev.equals(props.getProperty("rev")))) {
            props.clear();
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }

        return props;
    }

    /**
     * Returns the saved session only if the file's size is unchanged and its modification time
     * differs from the saved one by less than 2 s from some multiple of 15 minutes; otherwise it
     * clears the state and deletes the file.
     */
    Properties loadUploadState(StorageFile storageFile) {
        Properties props = new Properties();
        File stateFile = uploadStateFile(storageFile);
        if (!stateFile.exists())
            return props;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(stateFile);
            props.load(fis);
        } catch (IOException ex) {
            Logger2.error("Failed to load upload status file for {}", storageFile.getFullPath(), ex);
            props.clear();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ex) {
                // not handled
            }
        }

        // Check if the file has changed since last saved state
        if (!Long.toString(storageFile.length()).equals(props.getProperty("file_size"))) {
            // A file that grew or shrank cannot continue the old session.
            props.clear();
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }
        // A modification time differing by a multiple of 15 minutes (within 2s) counts as unchanged
        try {
            String s = props.getProperty("file_lastmod");
            long savedLastMod = s == null ? -1 : Long.valueOf(s);
            // Example: saved 1,000,000 and current 4,600,500 gives 3,600,500 % 900,000 = 500,
            // which is kept; a difference of 60,000 falls inside 2,000–898,000 and is discarded.
            long lastModOffset = Math.abs(storageFile.lastModified() - savedLastMod) % (15 * 60 * 1000);
            // 2s <= offset <= 898s
            if (lastModOffset >= 2000 && lastModOffset <= (15 * 60 - 2) * 1000) {
                // modified
                props.clear();
                //noinspection ResultOfMethodCallIgnored
                stateFile.delete();
            }
        } catch (NumberFormatException nfe) {
            // A lastmod value that does not parse also discards the state.
            props.clear();
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }

        return props;
    }

    /**
     * Overwrites any earlier state. downloaded_bytes is taken from the file's current length, so
     * calling this after appending data records the new progress.
     */
    void saveDownloadState(File file, String rev, long totalSize) throws IOException {
        File stateFile = downloadStateFile(file);
        Logger2.debug("Saving download state {}, rev={}, totalSize={}", stateFile.getPath(), rev, totalSize);

        Properties props = new Properties();
        if (rev != null) {
            props.put("rev", rev);
        }
        props.put("total_size", Long.toString(totalSize));
        props.put("downloaded_bytes", Long.toString(file.length()));
        props.put("lastMod", Long.toString(file.lastModified()));

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(stateFile);
            props.store(fos, "SyncEngine download state of " + file.getPath());
        } finally {
            if (fos != null)
                fos.close();
        }
    }

    /**
     * A null uploadUrl deletes the state file, which is how FileUploader discards a session.
     * Otherwise it writes the four keys loadUploadState checks, taking size and modification time
     * from the file as it is now.
     */
    @SneakyThrows
    void saveUploadState(StorageFile storageFile, String uploadUrl, String remotePath) throws FileNotFoundException {
        File stateFile = uploadStateFile(storageFile);

        if (uploadUrl == null) {
            if (stateFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                stateFile.delete();
            }
            return;
        }

        Properties props = new Properties();
        props.put("uploadUrl", uploadUrl);
        props.put("remotePath", remotePath);
        props.put("file_lastmod", Long.toString(storageFile.lastModified()));
        props.put("file_size", Long.toString(storageFile.length()));

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(stateFile);
            props.store(fos, "SyncEngine upload state of " + storageFile.getPath());
        } finally {
            if (fos != null)
                fos.close();
        }
    }
}
