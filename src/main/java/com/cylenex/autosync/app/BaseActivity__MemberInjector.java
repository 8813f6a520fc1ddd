/*
 * Fills BaseActivity's public settings and systemInfo fields from the Toothpick scope; subclass
 * injectors call it first.
 */
package com.cylenex.autosync.app;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

/** Field injection for {@link BaseActivity}: settings, systemInfo. */
public final class BaseActivity__MemberInjector implements MemberInjector<BaseActivity> {
  @Override
  public void inject(BaseActivity target, Scope scope) {
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
