/*
 * Toothpick member injector that sets the connection's Android context from the scope's Context
 * binding, writing the package-visible field directly.
 */
package com.cylenex.drive;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Field injection for {@link DriveConnection}: context. */
public final class DriveConnection__MemberInjector implements MemberInjector<DriveConnection> {
  @Override public void inject(DriveConnection target, Scope scope) {
    target.context = scope.getInstance(Context.class);
  }
}
