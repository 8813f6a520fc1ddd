/*
 * Toothpick member injector for SettingsSupportFragment: the base-fragment injector fills the
 * inherited fields first, then systemInfo receives the scope's SystemInfo, which getSystemInfo
 * requires.
 */
package com.cylenex.autosync.settings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SettingsSupportFragment__MemberInjector implements MemberInjector<SettingsSupportFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsSupportFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
