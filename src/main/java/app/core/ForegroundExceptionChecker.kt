/*
 * Returns true only on API 31 or later and only for ForegroundServiceStartNotAllowedException; the
 * level test runs first, so the type check never happens on releases that lack that class.
 */
package app.core

import android.app.ForegroundServiceStartNotAllowedException
import android.os.Build

/**
 * Tells whether a failed startForegroundService/startForeground came from the Android 12+ rule
 * that forbids starting foreground services from the background.
 */
object ForegroundExceptionChecker {
    @JvmStatic
    fun isStartNotAllowed(e: Throwable): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException
}
