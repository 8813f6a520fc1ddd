/*
 * Fills MegaLoginActivity's injected fields from a Toothpick scope, running BaseActivity's
 * injector first for inherited fields and then setting systemInfo to the scope's SystemInfo
 * instance.
 */
package com.cylenex.mega;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseActivity__MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class MegaLoginActivity__MemberInjector implements MemberInjector<MegaLoginActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(MegaLoginActivity target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
