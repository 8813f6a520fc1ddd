/*
 * Fills the fragment's prefs and systemInfo fields by asking the given Toothpick scope for a
 * SharedPreferences and a SystemInfo instance, each cast to its field's type.
 */
package com.cylenex.autosync.status;

import android.content.SharedPreferences;

import toothpick.MemberInjector;
import toothpick.Scope;
import app.core.SystemInfo;

public final class StatusFragment__MemberInjector implements MemberInjector<StatusFragment> {
  @Override public void inject(StatusFragment target, Scope scope) {
    target.prefs = (SharedPreferences) scope.getInstance(SharedPreferences.class);
    target.systemInfo = (SystemInfo) scope.getInstance(SystemInfo.class);
  }
}
