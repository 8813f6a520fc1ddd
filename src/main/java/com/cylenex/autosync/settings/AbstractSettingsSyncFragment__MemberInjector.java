/*
 * Fills a fragment's injected fields from a Toothpick scope, running the parent fragment's
 * injector before setting its own system info and sync settings fields.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;
import app.core.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class AbstractSettingsSyncFragment__MemberInjector implements MemberInjector<AbstractSettingsSyncFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override
  public void inject(AbstractSettingsSyncFragment target, Scope scope) {
    // Inherited fields are filled first, so the parent's members are set before this class's two
    // fields.
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
