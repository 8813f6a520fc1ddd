package app.core;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import kotlin.jvm.internal.Intrinsics;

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
        final LogSink target = LogSink.INSTANCE;
        String loggerName = record.getLoggerName();
        Intrinsics.checkNotNullExpressionValue(loggerName, "record.loggerName");
        final int level = LogLevels.priorityOf(record);
        final String message = record.getMessage();
        Intrinsics.checkNotNullExpressionValue(message, "record.message");
        target.log(loggerName, level, message, record.getThrown());

    }
}
