/*
 * Fills SyncService's injected fields from a Toothpick scope, looking each one up by its type:
 * SyncSettings, SyncState, SystemInfo and SharedPreferences. The scope must provide all four, and
 * every call of inject overwrites them on the given target.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

/** Field injection for {@link SyncService}: settings, syncState, systemInfo, prefs. */
public final class SyncService__MemberInjector implements MemberInjector<SyncService> {
  @Override public void inject(SyncService target, Scope scope) {
    target.settings = scope.getInstance(SyncSettings.class);
    target.syncState = scope.getInstance(SyncState.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
