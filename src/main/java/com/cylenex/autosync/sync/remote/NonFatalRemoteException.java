/*
 * Adds no state of its own; every constructor passes its message and cause straight to
 * RemoteException.
 */
package com.cylenex.autosync.sync.remote;

/**
 * A remote failure that concerns one file only: the sync records it and goes on with the others.
 */
public class NonFatalRemoteException extends RemoteException {
    public NonFatalRemoteException(String message) {
        super(message);
    }

    public NonFatalRemoteException(String message, Throwable cause) {
        super(message, cause);
    }

    public NonFatalRemoteException(Throwable cause) {
        super(cause);
    }
}
