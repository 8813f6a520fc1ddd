/*
 * Toothpick member injector for SmbConnection: it sets the target's context field from the Context
 * instance held by the scope.
 */
package com.cylenex.smb;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SmbConnection__MemberInjector implements MemberInjector<SmbConnection> {
  @Override public void inject(SmbConnection target, Scope scope) {
    target.context = scope.getInstance(Context.class);
  }
}
