/*
 * Toothpick member injector that fills the fragment's system info and sync settings from the
 * scope's bindings, assigning the fields directly, so they must be visible to this class in the
 * same package.
 */
package com.cylenex.autosync.syncevent;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

/** Field injection for {@link SyncEventFragment}: systemInfo, settings. */
public final class SyncEventFragment__MemberInjector implements MemberInjector<SyncEventFragment> {
  @Override public void inject(SyncEventFragment target, Scope scope) {
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
