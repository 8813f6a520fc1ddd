/*
 * Sets up process-wide services when the application starts. It publishes itself as instance,
 * initialises the app context, installs the event bus once, passes preferences to the licence
 * manager and creates the dependency scope. It then opens or closes the log file and sets
 * analytics collection from saved preferences. It applies the chosen night mode and keeps it in
 * step through a preference listener, and it counts started activities to tell whether any screen
 * is visible. The companion holds static helpers, including a restart that kills the process after
 * launching the main screen.
 */
package com.cylenex.autosync.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import app.core.AppDependencies
import app.core.AppUtils
import app.core.FileLogger
import app.core.SubscriberIndex
import com.cylenex.autosync.iab.LicenseManager
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.AppContext
import com.google.firebase.analytics.FirebaseAnalytics
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Base of the Application: sets up the app context, the event bus, the dependency scope, the log
 * file and analytics, and tracks whether an activity of the app is on screen.
 */
abstract class SyncApp : Application() {
    /**
     * Wall-clock time in milliseconds when this Application object was constructed.
     */
    val startTime = System.currentTimeMillis()
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    // Kept here: preferences hold their listeners weakly.
    private val themeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "PREF_UI_THEME") applyTheme()
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the later steps can already reach instance.
        instance = this
        AppContext.init(this)
        // The default bus can be installed only once per process.
        if (!eventBusInstalled) {
            EventBus.builder().addIndex(SubscriberIndex()).installDefaultEventBus()
            eventBusInstalled = true
        }
        val prefs = AppContext.getPreferences()
        LicenseManager.prefs = prefs
        // Called only to create the dependency scope now; the returned scope is not kept.
        AppDependencies.getScope()
        // File logging defaults to off when the preference was never set.
        setLogFileEnabled(prefs.getBoolean("PREF_LOGFILE_ENABLED", false))
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Analytics collection defaults to on when the preference was never set.
        firebaseAnalytics.setAnalyticsCollectionEnabled(prefs.getBoolean("PREF_SEND_USAGE_STATS", true))
        // Applied once at start; after that, themeListener reapplies it only when PREF_UI_THEME
        // changes.
        applyTheme()
        // The listener is registered on the default shared preferences, so a change to
        // PREF_UI_THEME in any other preferences file does not trigger it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(themeListener)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Counts starts minus stops. When one activity opens another, the new one starts
                // before the old one stops, so the count stays above zero during the hand-over.
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Comma-separated notes about this installation, sent with the app config request.
     */
    abstract fun getLogTag(): String

    // The chosen theme as the framework's night mode; black shows as dark.
    private fun applyTheme() = AppCompatDelegate.setDefaultNightMode(when (SyncSettings.getInstance().getTheme()) {
        SyncSettings.Theme.LIGHT_THEME -> AppCompatDelegate.MODE_NIGHT_NO
        SyncSettings.Theme.SYSTEM_DEFAULT_THEME -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        else -> AppCompatDelegate.MODE_NIGHT_YES
    })

    /**
     * Asks the package manager on every call instead of caching the value.
     */
    fun getInstalledVersionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

    // The log file is opened in append mode, so a log survives app restarts.
    fun setLogFileEnabled(enabled: Boolean) {
        FileLogger.setLogFile(if (enabled) getLogFilePath() else null, true)
    }

    // A log grown past the limit is started over, at the start of a sync.
    fun rotateLogIfLarge() {
        // Returns at once when no log file is open.
        val logFile = FileLogger.getLogFile() ?: return
        // A file of exactly MAX_LOG_SIZE is kept; only a larger one is reopened.
        if (logFile.length() > MAX_LOG_SIZE) {
            // The path is kept before the logger's file is cleared, then passed to open.
            val path = logFile.path
            FileLogger.setLogFile(null, false)
            FileLogger.open(path)
        }
    }

    // The same file the support screen sends.
    private fun getLogFilePath(): String =
        File(AppUtils.getExternalAppDir(), AppDialogs.instance.getSupportUrl()).path

    companion object {
        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes.
         */
        private const val MAX_LOG_SIZE = 5L * 1024 * 1024

        lateinit var instance: SyncApp

        /**
         * Static rather than per instance, so a second Application object in the same process does
         * not install the bus again.
         */
        private var eventBusInstalled = false
        /**
         * Changed only from lifecycle callbacks, which the framework delivers on the main thread.
         */
        private var startedActivities = 0

        /**
         * Receivers and services can run before anything of the app was on screen; this makes sure
         * the app context is set.
         */
        @JvmStatic
        fun ensureInitialized(context: Context) {
            // Skips init when the context is already set, so repeated calls leave the existing
            // context in place.
            if (!AppContext.isReady()) {
                // The application context is stored, so it outlives the receiver or service that
                // called this.
                AppContext.init(context.applicationContext)
            }
        }

        @JvmStatic
        fun isAppInForeground(): Boolean = startedActivities > 0

        // Crashes and anomalies are reported from release builds only.
        @JvmStatic
        fun isCrashReportingEnabled(): Boolean =
            (AppContext.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0

        /**
         * Starts the main screen in a new task and ends this process, so all state is read again.
         */
        @JvmStatic
        fun restart() {
            val context = AppContext.get()
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // makeRestartActivityTask clears the existing task and starts the launcher activity as
            // its root; the !! throws if the package has no launch intent.
            context.startActivity(Intent.makeRestartActivityTask(launchIntent!!.component))
            // Killing the process drops all static state, such as instance and the activity
            // counter, so the new activity starts in a new process.
            Process.killProcess(Process.myPid())
        }
    }
}
