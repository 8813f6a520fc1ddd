/*
 * Toothpick member injector that sets a NextcloudConnection's context field to the Context bound
 * in the given scope.
 */
package com.cylenex.nextcloud;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class NextcloudConnection__MemberInjector implements MemberInjector<NextcloudConnection> {
  @Override public void inject(NextcloudConnection target, Scope scope) {
    target.context = scope.getInstance(Context.class);
  }
}
