/*
 * Toothpick member injector that sets PCloudConnection's context field from the scope's Context
 * instance.
 */
package com.cylenex.pcloud;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class PCloudConnection__MemberInjector implements MemberInjector<PCloudConnection> {
  @Override
  public void inject(PCloudConnection target, Scope scope) {
    target.context = scope.getInstance(Context.class);
  }
}
