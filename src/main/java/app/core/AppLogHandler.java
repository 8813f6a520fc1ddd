package app.core;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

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
        gJ.f(record, "record");
        final LogSink target = LogSink.INSTANCE;
        String loggerName = record.getLoggerName();
        gJ.e(loggerName, "record.loggerName");
        final int level = LogLevels.priorityOf(record);
        final String message = record.getMessage();
        gJ.e(message, "record.message");
        target.log(loggerName, level, message, record.getThrown());

    }
}
