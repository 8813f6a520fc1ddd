package com.cylenex.autosync.di

import android.content.Context
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import javax.inject.Provider
import toothpick.config.Module
import app.core.AppContextHolder
import app.core.SystemInfo

/**
 * Toothpick module binding the application-wide singletons.
 */
class SyncAppModule(app: SyncApp) : Module() {
  /**
   * Context, settings, system info and sync state are bound through providers, so each injection
   * reads the holder or singleton instance at that time rather than when this module is built.
   */
  init {
    val contextHolder = AppContextHolder
    bind(Context::class.java)
      .toProviderInstance(Provider<Context> { contextHolder.getContext() })
    bind(SyncApp::class.java).toInstance(app)
    bind(SyncSettings::class.java)
      .toProviderInstance(Provider<SyncSettings> { SyncSettings.instance })
    bind(SystemInfo::class.java)
      .toProviderInstance(Provider<SystemInfo> { SystemInfo.instance })
    bind(SyncState::class.java)
      .toProviderInstance(Provider<SyncState> { SyncState.instance })
  }
}
