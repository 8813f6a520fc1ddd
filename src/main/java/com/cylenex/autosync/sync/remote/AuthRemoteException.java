/*
 * Adds no state; a catch of RemoteException also catches it, and it can be caught on its own
 * before that.
 */
package com.cylenex.autosync.sync.remote;

/**
 * The remote server refused the account's credentials or could not be signed in to.
 */
public class AuthRemoteException extends RemoteException {
    public AuthRemoteException(String message) {
        super(message);
    }

    public AuthRemoteException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthRemoteException(Throwable cause) {
        super(cause);
    }
}
