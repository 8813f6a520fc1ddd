package com.cylenex.autosync.di

import android.content.Context
import android.content.SharedPreferences
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import javax.inject.Provider
import toothpick.config.Module
import com.cylenex.autosync.util.AppContext
import app.core.SystemInfo

/**
 * Toothpick module binding the application-wide singletons.
 */
class SyncAppModule(app: SyncApp) : Module() {
  /**
   * Context, preferences, settings, system info and sync state are bound through providers, so each injection
   * reads the holder or singleton instance at that time rather than when this module is built.
   */
  init {
    bind(Context::class.java)
      .toProviderInstance(Provider<Context> { AppContext.get() })
    bind(SyncApp::class.java).toInstance(app)
    bind(SharedPreferences::class.java)
      .toProviderInstance(Provider<SharedPreferences> { AppContext.getPreferences() })
    bind(SyncSettings::class.java)
      .toProviderInstance(Provider<SyncSettings> { SyncSettings.getInstance() })
    bind(SystemInfo::class.java)
      .toProviderInstance(Provider<SystemInfo> { SystemInfo.getInstance() })
    bind(SyncState::class.java)
      .toProviderInstance(Provider<SyncState> { SyncState.getInstance() })
  }
}
