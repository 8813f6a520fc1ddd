/*
 * Fills SyncPairsFragment's six dependency fields with instances looked up by type in the given
 * Toothpick scope.
 */
package com.cylenex.autosync.syncpairs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SyncPairsFragment__MemberInjector implements MemberInjector<SyncPairsFragment> {
  /**
   * Each field is set from the scope by its declared type: context, activity, preferences, system
   * info, sync settings and sync state.
   */
  @Override public void inject(SyncPairsFragment target, Scope scope) {
    target.context = scope.getInstance(Context.class);
    target.activity = scope.getInstance(Activity.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
    target.syncState = scope.getInstance(SyncState.class);
  }
}
