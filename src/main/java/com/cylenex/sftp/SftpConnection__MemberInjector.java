/*
 * Sets the target's context field from the Toothpick scope, so getContext stops throwing.
 */
package com.cylenex.sftp;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SftpConnection__MemberInjector implements MemberInjector<SftpConnection> {

    @Override
    public void inject(SftpConnection target, Scope scope) {
        target.context = scope.getInstance(Context.class);
    }

}
