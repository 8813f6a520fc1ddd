/*
 * Chooses the startForeground overload by API level: devices on API 29 or later get the given
 * foreground service type, while older ones drop it and use the two-argument form.
 */
package app.core

import android.app.Notification
import android.app.Service
import android.os.Build

/**
 * Service.startForeground with a foreground service type where the platform has one (API 29+).
 */
object ForegroundCompat {
    @JvmStatic
    fun startForeground(service: Service, id: Int, notification: Notification, foregroundServiceType: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, foregroundServiceType)
        } else {
            service.startForeground(id, notification)
        }
    }
}
