/*
 * Toothpick member injector for SettingsSecurityFragment: it runs the SettingsBaseFragment
 * injector on the same target and scope first, then fills settings with the scope's SyncSettings
 * and systemInfo with its SystemInfo.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SettingsSecurityFragment__MemberInjector implements MemberInjector<SettingsSecurityFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsSecurityFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
