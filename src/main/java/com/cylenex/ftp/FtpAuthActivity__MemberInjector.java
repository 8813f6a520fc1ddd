/*
 * Fills FtpAuthActivity's injected fields from a Toothpick scope: BaseActivity's injector runs
 * first for the inherited fields, then systemInfo is set from the scope's SystemInfo instance.
 */
package com.cylenex.ftp;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseActivity__MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class FtpAuthActivity__MemberInjector implements MemberInjector<FtpAuthActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(FtpAuthActivity target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
