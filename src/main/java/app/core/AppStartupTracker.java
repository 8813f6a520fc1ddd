/*
 * Logs the simple class name of the activity passed to track, one info line per call.
 */
package app.core;

import android.app.Activity;

/**
 * Records each start of the main screen in the log.
 */
public final class AppStartupTracker {
    private AppStartupTracker() {}

    public static void track(Activity activity) {
        FileLogger.info("App started: {}", activity.getClass().getSimpleName());
    }
}
