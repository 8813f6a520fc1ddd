/*
 * Toothpick member injector for MoreSettingsFragment: it first runs the SettingsBaseFragment
 * injector for the inherited fields, then fills systemInfo from the given scope.
 */
package com.cylenex.autosync.settings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class MoreSettingsFragment__MemberInjector implements MemberInjector<MoreSettingsFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(MoreSettingsFragment target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    return;
  }
}
