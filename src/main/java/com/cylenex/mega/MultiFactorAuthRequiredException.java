/*
 * Message-only AuthRemoteException subtype, so callers can catch it apart from other auth errors.
 */
package com.cylenex.mega;

import com.cylenex.autosync.sync.remote.AuthRemoteException;

class MultiFactorAuthRequiredException extends AuthRemoteException {
    MultiFactorAuthRequiredException(String message) {
        super(message);
    }
}
