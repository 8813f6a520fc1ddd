/*
 * A non-fatal remote error, with or without a message, that marks a remote item to be skipped
 * because it has no downloadable file content.
 */
package com.cylenex.autosync.sync.remote;

/**
 * A Google Docs file or shortcut, which cannot be downloaded as a plain file: the file is skipped.
 */
public class SkipGoogleDocsRemoteException extends NonFatalRemoteException {
    public SkipGoogleDocsRemoteException() {
        super((String) null);
    }

    public SkipGoogleDocsRemoteException(String message) {
        super(message);
    }
}
