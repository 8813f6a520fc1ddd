/*
 * Keeps one volatile, process-wide log level that starts at 4, debug. changeLevel stores any int,
 * so only levels 0 to 5 have a name in levelNames.
 */
package app.core;

/**
 * Level state shared by the static loggers: 0 none, 1 error, 2 warn, 3 info, 4 debug, 5 verbose.
 */
public abstract class BaseLogger {
    public static final String[] levelNames = {"NONE", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE"};
    private static volatile int level = 4;

    public static int currentLevel() {
        return level;
    }

    public static void changeLevel(int newLevel) {
        level = newLevel;
    }

    public static String logTag() {
        return "SyncApp";
    }
}
