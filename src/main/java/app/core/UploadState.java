/*
 * Saves and loads the resume point of an upload as a Properties file, at a location
 * ResumeStateStore picks for each local file. save writes the session id, offset and remote path
 * together with the file's current modification time and size; load hands the comparison against
 * the file to ResumeStateStore.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The saved state of an interrupted Dropbox upload session: the session id and how far it got.
 * It is kept in the same state file that ResumeStateStore uses for the local file, with the file's
 * size and modification time, so a changed file drops the state on load.
 */
public final class UploadState {
    private final ResumeStateStore store = new ResumeStateStore();

    public final Properties load(StorageFile file) {
        return store.loadUploadState(file);
    }

    /**
     * A null sessionId removes the saved state.
     */
    public final void save(StorageFile file, long offset, String sessionId, String remotePath) throws IOException {
        File stateFile = store.uploadStateFile(file);
        // The result of delete is ignored, so removing state that was never saved is not an error.
        if (sessionId == null) {
            stateFile.delete();
            return;
        }
        Properties p = new Properties();
        p.put("uploadSessionId", sessionId);
        p.put("offset", String.valueOf(offset));
        p.put("path", remotePath);
        // Each value is stored as a string because Properties.store writes only string keys and
        // values.
        p.put("file_lastmod", String.valueOf(file.lastModified()));
        p.put("file_size", String.valueOf(file.length()));
        // try-with-resources closes the stream even when store throws.
        try (FileOutputStream fos = new FileOutputStream(stateFile)) {
            p.store(fos, "SyncEngine upload state of " + file.getRawPath());
        }
    }
}
