/*
 * Fills SftpAuthActivity's injected fields from a Toothpick scope: BaseActivity's injector handles
 * inherited fields first, then systemInfo is set from the scope's SystemInfo instance.
 */
package com.cylenex.sftp;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseActivity__MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SftpAuthActivity__MemberInjector implements MemberInjector<SftpAuthActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(SftpAuthActivity target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
