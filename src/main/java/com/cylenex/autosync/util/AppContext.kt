/*
 * Keeps one process-wide Context and SyncApp for code that has none of its own. init() stores the
 * application context wrapped in the saved language, and records the app only when it is given a
 * SyncApp. app() and get() throw IllegalStateException until their value is set, so init() or
 * preinit() must run first.
 */
package com.cylenex.autosync.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cylenex.autosync.app.AppLanguage
import com.cylenex.autosync.app.SyncApp

object AppContext {
    private var context: Context? = null
    private var app: SyncApp? = null
    private var initialized = false

    @JvmStatic
    fun app(): SyncApp = app ?: error("AppContext.app() should never return null")

    @JvmStatic
    fun get(): Context = context ?: error("AppContext.get() should never return null")

    @JvmStatic
    fun init(context: Context) {
        Log.d("SyncApp", "AppContext.init: context=$context")

        // A second call is reported to Crashlytics when crash reporting is enabled, and leaves the
        // stored values unchanged.
        if (initialized) {
            if (SyncApp.isCrashReportingEnabled()) {
                FirebaseCrashlytics.getInstance().recordException(IllegalStateException("AppContext.init() called twice"))
            }
            return
        }
        if (context is SyncApp) {
            app = context
        }

        val appContext = context.applicationContext
        this.context = AppLanguage.createLocalizedContext(
            appContext,
            AppLanguage.getSavedLanguage(appContext),
        )
        initialized = true
    }

    @JvmStatic
    fun isReady(): Boolean {
        // Stays false after init() with a non-SyncApp context, since app is then never set.
        return context != null && app != null
    }

    @JvmStatic
    fun getPreferences(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(get())

    // Replaces the context without checking whether init() has run
    @JvmStatic
    fun preinit(context: Context) {
        Log.d("SyncApp", "AppContext.preinit: context=$context")
        // initialized stays false here, so a later init() still replaces this context.
        this.context = context
    }
}
