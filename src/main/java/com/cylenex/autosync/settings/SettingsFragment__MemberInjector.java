/*
 * Toothpick member injector for SettingsFragment: it first runs the SettingsBaseFragment injector
 * on the same target and scope, then assigns systemInfo from the scope's SystemInfo.
 */
package com.cylenex.autosync.settings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SettingsFragment__MemberInjector implements MemberInjector<SettingsFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
