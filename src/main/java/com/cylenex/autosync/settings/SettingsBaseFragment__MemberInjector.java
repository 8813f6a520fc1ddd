/*
 * Each field is looked up by its type in the given Toothpick scope, so the scope must bind
 * Activity, Context and SharedPreferences. Subclass injectors call this inject before setting
 * their own fields.
 */
package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Field injection for {@link SettingsBaseFragment}: activity, ctx, prefs. */
public final class SettingsBaseFragment__MemberInjector implements MemberInjector<SettingsBaseFragment> {
  @Override public void inject(SettingsBaseFragment target, Scope scope) {
    target.activity = scope.getInstance(Activity.class);
    target.ctx = scope.getInstance(Context.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
