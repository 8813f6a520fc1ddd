// Stand-in for MSAL's com.microsoft.identity.client.Logger: log settings and an external log sink.
package com.microsoft.identity.client;

public class Logger {
    public enum LogLevel { ERROR, WARNING, INFO, VERBOSE }

    public interface ILoggerCallback {
        void log(String tag, LogLevel logLevel, String message, boolean containsPII);
    }

    private static final Logger INSTANCE = new Logger();
    private ILoggerCallback externalLogger;
    private LogLevel logLevel = LogLevel.INFO;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setExternalLogger(ILoggerCallback externalLogger) {
        this.externalLogger = externalLogger;
    }

    /**
     * Empty here, so nothing reaches logcat; MSAL writes its log there when enabled.
     */
    public void setEnableLogcatLog(boolean enable) {
    }

    public void setEnablePII(boolean enable) {
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    void log(LogLevel level, String message) {
        if (externalLogger != null && level.ordinal() <= logLevel.ordinal()) {
            externalLogger.log("MSAL", level, message, false);
        }
    }
}
