/*
 * Fills a SyncHistoryFragment's systemInfo and settings fields by asking the given Toothpick scope
 * for a SystemInfo and a SyncSettings instance.
 */
package com.cylenex.autosync.history;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

import app.core.SystemInfo;

public final class SyncHistoryFragment__MemberInjector implements MemberInjector<SyncHistoryFragment> {
  @Override public void inject(SyncHistoryFragment target, Scope scope) {
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
