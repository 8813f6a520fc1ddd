/*
 * Toothpick member injector for SettingsSyncFragment: it delegates inherited fields to the
 * SettingsBaseFragment injector, then assigns SystemInfo and SyncSettings from the same scope, in
 * that order.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SettingsSyncFragment__MemberInjector implements MemberInjector<SettingsSyncFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsSyncFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
