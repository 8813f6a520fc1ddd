/*
 * Injects MainActivity by first running BaseActivity__MemberInjector for the inherited fields,
 * then setting prefs and syncState from the same Toothpick scope.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncState;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Injects the {@link BaseActivity} fields first, then prefs and syncState. */
public final class MainActivity__MemberInjector implements MemberInjector<MainActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override
  public void inject(MainActivity target, Scope scope) {
    // Base fields go first, so settings and systemInfo are set before the subclass fields.
    superMemberInjector.inject(target, scope);

    target.prefs = scope.getInstance(SharedPreferences.class);
    target.syncState = scope.getInstance(SyncState.class);
  }
}
