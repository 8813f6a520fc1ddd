/*
 * AuthRemoteException subtype with a required non-null message; the SMB login screen catches it
 * separately to flag the share field.
 */
package com.cylenex.smb;

import com.cylenex.autosync.sync.remote.AuthRemoteException;

import kotlin.jvm.internal.Intrinsics;

public final class CantListSharesAuthRemoteException extends AuthRemoteException {
  public CantListSharesAuthRemoteException(String message) {
    super(message);
    Intrinsics.checkNotNullParameter(message, "message");
  }
}
