/*
 * Logging helpers that prefix each tag with "TRuntime.", cut it to 23 characters below API 26, and
 * check Log.isLoggable first, so String.format runs only when that level is enabled.
 */
package app.core;

import android.os.Build;
import android.util.Log;

public abstract class TagLogger {
    // Log tags are limited to 23 characters before API 26.
    public static String truncateTag(String prefix, String tag) {
        // The prefix counts toward the limit: "TRuntime." takes 9 characters and leaves 14, so
        // "SchedulerConfigLoader" becomes "TRuntime.SchedulerConfi".
        String finalTag = prefix + tag;
        if (finalTag.length() > 23)
            finalTag = finalTag.substring(0, 23);
        return finalTag;
    }

    /**
     * Formats with String.format, so the format needs % specifiers rather than {} placeholders.
     */
    public static void debug(String tag, String format, Object arg) {
        String fullTag = tag(tag);
        if (Log.isLoggable(fullTag, Log.DEBUG))
            Log.d(fullTag, String.format(format, arg));
    }

    public static void debugArgs(String tag, String format, Object... args) {
        String fullTag = tag(tag);
        if (Log.isLoggable(fullTag, Log.DEBUG))
            Log.d(fullTag, String.format(format, args));
    }

    /**
     * The message is passed through unformatted, together with the throwable.
     */
    public static void error(String tag, String string, Throwable throwable) {
        String fullTag = tag(tag);
        if (Log.isLoggable(fullTag, Log.ERROR))
            Log.e(fullTag, string, throwable);
    }

    public static String tag(String tag) {
        if (Build.VERSION.SDK_INT < 26)
            return truncateTag("TRuntime.", tag);
        return "TRuntime." + tag;
    }

    public static void info(String tag, String format, Object arg) {
        String fullTag = tag(tag);
        if (Log.isLoggable(fullTag, Log.INFO))
            Log.i(fullTag, String.format(format, arg));
    }

    public static void warn(String tag, String format, Object arg) {
        String fullTag = tag(tag);
        if (Log.isLoggable(fullTag, Log.WARN))
            Log.w(fullTag, String.format(format, arg));
    }
}
