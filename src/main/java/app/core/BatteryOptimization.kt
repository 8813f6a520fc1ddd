/*
 * Asks the power manager whether this app's package is exempt from battery optimization, through
 * the application context so no activity is needed. Also opens the system settings list where the
 * user changes that exemption.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import com.cylenex.autosync.util.AppContext

/**
 * Whether the app is exempt from battery optimization (Doze).
 */
object BatteryOptimization {
    @JvmStatic
    fun isIgnoringBatteryOptimizations(): Boolean {
        val context = AppContext.get()
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Opens the system list of apps and their battery optimization state. */
    fun openBatteryOptimizationSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }
}
