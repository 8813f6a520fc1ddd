package com.cylenex.autosync.sync.remote;

/**
 * FileChangedDuringUploadException is thrown if a local file changes
 * while being upload to the cloud system
 */
public class FileChangedDuringUploadException extends NonFatalRemoteException {
    /**
     * A subclass of NonFatalRemoteException, so any handler for that type also catches this one.
     */
    public FileChangedDuringUploadException(String message) {
        super(message);
    }

    public FileChangedDuringUploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
