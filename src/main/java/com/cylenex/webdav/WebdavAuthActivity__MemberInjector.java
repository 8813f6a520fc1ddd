/*
 * Fills WebdavAuthActivity's injected fields from a Toothpick scope, first through BaseActivity's
 * injector for inherited fields, then by setting systemInfo to the scope's SystemInfo instance.
 */
package com.cylenex.webdav;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseActivity__MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class WebdavAuthActivity__MemberInjector implements MemberInjector<WebdavAuthActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(WebdavAuthActivity target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
