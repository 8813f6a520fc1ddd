/*
 * Checked, so every method that declares it makes its callers catch or rethrow it. The three
 * constructors mirror the message, message-and-cause and cause forms of Exception.
 */
package com.cylenex.autosync.sync.remote;

/**
 * Checked exception of the remote layer: a provider call failed. Subclasses tell apart failures
 * that only skip one file (NonFatalRemoteException) and failures of the sign-in (AuthRemoteException).
 */
public class RemoteException extends Exception {
    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteException(Throwable cause) {
        super(cause);
    }
}
