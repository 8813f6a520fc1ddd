/*
 * Sets FolderPairsFragment's activity, systemInfo, settings, syncState and prefs from the given
 * Toothpick scope, looking each one up by its declared type. The scope must bind all five, and
 * values assigned before inject runs are overwritten.
 */
package com.cylenex.autosync.folderpair;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

/** Field injection for {@link FolderPairsFragment}: activity, systemInfo, settings, syncState, prefs. */
public final class FolderPairsFragment__MemberInjector implements MemberInjector<FolderPairsFragment> {
  @Override public void inject(FolderPairsFragment target, Scope scope) {
    target.activity = scope.getInstance(Activity.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
    target.syncState = scope.getInstance(SyncState.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
