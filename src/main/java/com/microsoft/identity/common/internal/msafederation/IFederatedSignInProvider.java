package com.microsoft.identity.common.internal.msafederation;

import kotlin.Result;

import tt.EmptyResult;
import tt.SuspendCallback;

/**
 * Sign-in reports a Result wrapping a credential, and sign-out reports an EmptyResult, through the
 * callback.
 */
public interface IFederatedSignInProvider {
    Object signIn_IoAF18A(SuspendCallback<? super Result<? extends FederatedCredential>> johncena);

    Object signOut(SuspendCallback<? super EmptyResult> johncena);
}
