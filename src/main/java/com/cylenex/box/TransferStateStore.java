/*
 * Keeps small Properties files under "resumestates" in the external app directory so that
 * interrupted transfers can resume. Each local path maps to a state file in a tree that mirrors
 * its parent directory there, ending in ".dnst" for downloads and ".upst" for uploads. The load
 * methods return an empty Properties and delete the state file whenever the saved values no longer
 * match the local file, so an empty result means starting over.
 */
package com.cylenex.box;

import app.core.AppUtils;
import app.core.StorageFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import app.core.FileLogger;

public class TransferStateStore {

    private File stateDirectory() {
        return new File(AppUtils.INSTANCE.getExternalAppDir().getPath() + "/resumestates");
    }

    /**
     * Records the revision, the total size, and the local file's current length and modification
     * time. loadState later accepts this state only if that length and the revision still match.
     */
    public void saveState(File file, String rev, long totalSize) throws IOException {
        File stateFile = getStateFile(file);
        FileLogger.debug("Saving download state {}, rev={}, totalSize={}", stateFile.getPath(), rev, totalSize);
        Properties status = new Properties();
        status.put("rev", rev);
        status.put("total_size", Long.toString(totalSize));
        status.put("downloaded_bytes", Long.toString(file.length()));
        status.put("lastMod", Long.toString(file.lastModified()));

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(stateFile);
            status.store(out, "SyncEngine download state of " + file.getPath());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public File getStateFile(File file) {
        // The file's parent path is appended to the state directory, so /sdcard/x/a.txt maps to
        // the state directory plus /sdcard/x/a.txt.dnst. mkdirs runs on every call.
        File dir = new File(stateDirectory().getPath() + file.getParent());
        dir.mkdirs();
        String name = file.getName() + ".dnst";
        File stateFile = new File(dir, name);
        return stateFile;
    }


    public long append(File dstFile, File srcFile) throws IOException {
        // Appends the bytes of srcFile to the end of dstFile and returns the count that copyStream
        // reports.
        return AppUtils.INSTANCE.copyStream(new FileInputStream(srcFile), new FileOutputStream(dstFile, true));
    }

    /**
     * Returns the saved properties only when the local file's current length equals
     * "downloaded_bytes" and the revision matches. A missing local file counts as length -1, which
     * is never the saved value. Otherwise the state file is deleted and an empty Properties is
     * returned; an unreadable state file is logged and handled the same way.
     */
    public Properties loadState(File file, String rev) {
        Properties status = new Properties();

        File stateFile = getStateFile(file);
        if (!stateFile.exists()) {
            return status;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(stateFile);
            status.load(in);
        } catch (IOException e) {
            FileLogger.error("Failed to load download status file for {}", file.getAbsolutePath(), e);
            status.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {}
            }
        }

        long localLength = -1;
        if (file.exists()) {
            localLength = file.length();
        }

        if (!Long.toString(localLength).equals(status.getProperty("downloaded_bytes")) || !rev.equals(status.getProperty("rev"))) {
            status.clear();
            stateFile.delete();
        }

        return status;
    }

    /**
     * A null sessionId removes the state file, as after a commit or a failed parts listing.
     * Otherwise the session id, the part size, and the file's size and modification time are
     * written.
     */
    void saveUploadState(StorageFile localFile, String sessionId, long partSize) throws IOException {
        File stateFile = uploadStateFile(localFile);
        if (sessionId == null) {
            if (stateFile.exists()) {
                stateFile.delete();
            }
        } else {
            Properties status = new Properties();
            status.put("sessionId", sessionId);
            status.put("partSize", Long.toString(partSize));
            status.put("file_lastmod", Long.toString(localFile.lastModified()));
            status.put("file_size", Long.toString(localFile.length()));

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(stateFile);
                status.store(out, "SyncEngine upload state of " + localFile.getPath());
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    Properties loadUploadState(StorageFile localFile) {
        Properties status = new Properties();

        File stateFile = uploadStateFile(localFile);
        if (!stateFile.exists()) {
            return status;
        }

        FileInputStream in = null;

        try {
            in = new FileInputStream(stateFile);
            status.load(in);
        } catch (IOException e) {
            FileLogger.error("Failed to load upload status file for {}", localFile.getPath(), e);
            status.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {}
            }
        }

        // A size change since the state was saved discards it, because parts uploaded earlier may
        // no longer match the file.
        if (!Long.toString(localFile.length()).equals(status.getProperty("file_size"))) {
            status.clear();
            stateFile.delete();
        }

        try {
            String sval = status.getProperty("file_lastmod");
            long lm1 = sval == null ? -1 : Long.valueOf(sval);
            long lm2 = localFile.lastModified();
            // Modification times are compared modulo 15 minutes, and the state is kept only when
            // the difference is within 2 seconds of a multiple of 15 minutes. A difference of
            // 3,600,000 ms gives 0 and keeps the state, while 5,000 ms gives 5,000 and discards
            // it. An unparsable saved value also discards the state.
            long ms = Math.abs(lm2 - lm1) % (15 * 60000); // msecs modulo 15 minutes
            if (ms >= 2000 && ms <= 15 * 60000 - 2000) {
                status.clear();
                stateFile.delete();
            }
        } catch (NumberFormatException e) {
            status.clear();
            stateFile.delete();
        }

        return status;

    }

    /**
     * Uses the same mapping as getStateFile but starts from StorageFile.getParentPath and adds
     * ".upst", so upload and download state for one file go to separate files.
     */
    private File uploadStateFile(StorageFile file) {
        File dir = new File(stateDirectory().getPath() + file.getParentPath());
        dir.mkdirs();
        String name = file.getName() + ".upst";
        File stateFile = new File(dir, name);
        return stateFile;
    }

}
