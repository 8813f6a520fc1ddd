/*
 * Finds this process's name by matching its pid among the running app processes, then compares
 * that name with the package name. A name like "<package>:sync" answers true, and so does no match
 * at all, which leaves the name null.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells the app's main process from its secondary ones, which are named "<package>:<suffix>".
 */
public final class ProcessCheck {
    private ProcessCheck() {
    }

    /**
     * True when this process is not the main one, so the application set-up is skipped.
     */
    public static boolean shouldSkipInit(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return !context.getPackageName().equals(processName);
    }
}
