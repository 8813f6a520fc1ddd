/*
 * Fills NextcloudAuthActivity's injected fields from a Toothpick scope, with BaseActivity's
 * injector running first for inherited fields and systemInfo then taken from the scope's
 * SystemInfo instance.
 */
package com.cylenex.nextcloud;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseActivity__MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class NextcloudAuthActivity__MemberInjector implements MemberInjector<NextcloudAuthActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(NextcloudAuthActivity target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
