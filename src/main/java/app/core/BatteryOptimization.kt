package app.core

import android.content.Context
import android.os.PowerManager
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
}
