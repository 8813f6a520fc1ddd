/*
 * Injects SettingsAutomationFragment. The base fragment's injector first fills the inherited
 * activity, ctx and prefs, and then settings gets the scope's SyncSettings.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsAutomationFragment__MemberInjector implements MemberInjector<SettingsAutomationFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsAutomationFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
