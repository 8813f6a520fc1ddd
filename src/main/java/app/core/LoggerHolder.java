/*
 * Keeps one process-wide AppLogger, created on the first configure call, and applies each
 * configuration passed in to it.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class LoggerHolder {
    public static AppLogger logger;
    public static final LoggerHolder INSTANCE;

    public final void configure(AppLogger.Config config) {
        AppLogger current;
        if (logger == null) {
            // Rechecks under the class lock, so threads that both pass the first check still
            // create only one logger.
            synchronized(LoggerHolder.class) {
                current = logger;
                if (current == null) {
                    current = AppLogger.create();
                    logger = current;
                }

                Unit unit = Unit.INSTANCE;
            }
        }

        current = logger;
        Intrinsics.checkNotNull(current);
        current.apply(config);
    }

    static {
        LoggerHolder holder = new LoggerHolder();
        INSTANCE = holder;
    }
}
