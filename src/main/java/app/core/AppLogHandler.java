/*
 * A java.util.logging handler that forwards every record to okhttp's AndroidLog, using the
 * record's logger name as the tag. It maps the JUL level onto three Android priorities. Records
 * are passed straight through, so close and flush have nothing to release or drain, and a single
 * shared INSTANCE is enough.
 */
package app.core;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.platform.android.AndroidLog;

public final class AppLogHandler extends Handler {
    public static final AppLogHandler INSTANCE = new AppLogHandler();

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        Intrinsics.checkNotNullParameter(record, "record");
        final AndroidLog target = AndroidLog.INSTANCE;
        String loggerName = record.getLoggerName();
        Intrinsics.checkNotNullExpressionValue(loggerName, "record.loggerName");
        // Levels above INFO, such as WARNING and SEVERE, map to WARN. INFO maps to INFO. CONFIG,
        // FINE and everything lower, including ALL, map to DEBUG.
        final int level = record.getLevel().intValue() > Level.INFO.intValue() ? Log.WARN : record.getLevel().intValue() == Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        // This is the raw message text; no Formatter is applied, so any {0}-style parameters reach
        // Android unsubstituted.
        final String message = record.getMessage();
        Intrinsics.checkNotNullExpressionValue(message, "record.message");
        target.androidLog$okhttp(loggerName, level, message, record.getThrown());

    }
}
