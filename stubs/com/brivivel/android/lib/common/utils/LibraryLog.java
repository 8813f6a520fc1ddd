package com.brivivel.android.lib.common.utils;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's log: every message goes to the adapter the
 * app sets, and is dropped while none is set.
 */
public class LibraryLog {
    public interface Adapter {
        void debug(String tag, String message);

        void error(String tag, String message, Throwable t);

        void info(String tag, String message);

        void warn(String tag, String message);

        void verbose(String tag, String message);

        void trace(String tag, String message);
    }

    private static volatile Adapter adapter;

    public static void setAdapter(Adapter a) {
        adapter = a;
    }

    public static void d(String tag, String message) {
        Adapter a = adapter;
        if (a != null) a.debug(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Adapter a = adapter;
        if (a != null) a.error(tag, message, t);
    }

    public static void error(String tag, String message) {
        e(tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        e(tag, message, t);
    }
}
