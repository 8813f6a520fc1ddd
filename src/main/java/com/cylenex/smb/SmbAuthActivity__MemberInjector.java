/*
 * Fills SmbAuthActivity's injected fields from a Toothpick scope: inherited fields come first
 * through BaseActivity's injector, then systemInfo is set from the scope's SystemInfo instance.
 */
package com.cylenex.smb;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseActivity__MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SmbAuthActivity__MemberInjector implements MemberInjector<SmbAuthActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(SmbAuthActivity target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
