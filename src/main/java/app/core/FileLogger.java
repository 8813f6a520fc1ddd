/*
 * A static logger that sends each message to Android's Log and, while a file is open, also appends
 * it to that file. Every level method follows one path: compare currentLevel() with its threshold,
 * build the text with formatMessage, emit it to Log, then pass it to writeLine. setLogFile (and
 * open) sets the writer, logFile and processTag that writeLine reads, and a null name clears them,
 * after which only Log output continues. setLogFile and writeLine are synchronized on the class,
 * so opening, closing and writing lines never interleave.
 */
package app.core;

import android.util.Log;

import androidx.paging.ukMx.FmdA;
import androidx.room.lq.BPfA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.text.StringsKt;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public abstract class FileLogger extends BaseLogger {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);

    public static String processTag = "";
    public static File logFile;
    public static PrintWriter writer;

    /**
     * Runs only at level 4 or above; verbose needs 5, info 3, warn 2 and error 1, so level 0
     * silences every method.
     */
    public static void debug(String message, Object... argArray) {
        if (!isDebugEnabled())
            return;
        String formatted = formatMessage(message, argArray);
        Log.d(logTag(), formatted);
        writeLine(Log.DEBUG, formatted);
    }

    public static void error(String message, Object... argArray) {
        if (!isErrorEnabled())
            return;
        String formatted = formatMessage(message, argArray);
        Log.e(logTag(), formatted);
        writeLine(Log.ERROR, formatted);
    }

    /**
     * Takes its text from the MessageFormatter result. When it holds a
     * Throwable, its message (if any) and its stack trace are each added on a new line.
     */
    public static String formatMessage(String message, Object... argArray) {
        // SLF4J replaces each {} with the next argument, so ("x={} y={}", 1, 2) gives "x=1 y=2"; a
        // Throwable left over as the last argument is returned as the tuple's throwable instead of
        // being substituted.
        FormattingTuple formatted = MessageFormatter.arrayFormat(message, argArray);
        StringBuilder formattedMessage = new StringBuilder(formatted.getMessage());
        Throwable throwable = formatted.getThrowable();
        if (throwable != null) {
            if (throwable.getMessage() != null)
                formattedMessage.append("\n").append(throwable.getMessage());
            formattedMessage.append("\n").append(Log.getStackTraceString(throwable));
        }
        return formattedMessage.toString();
    }

    public static File getLogFile() {
        return logFile;
    }

    public static int getLevel() {
        return currentLevel();
    }

    public static void info(String message, Object... argArray) {
        if (!isInfoEnabled())
            return;
        String formatted = formatMessage(message, argArray);
        Log.i(logTag(), formatted);
        writeLine(Log.INFO, formatted);
    }

    public static boolean isDebugEnabled() {
        return currentLevel() >= 4;
    }

    public static boolean isErrorEnabled() {
        return currentLevel() >= 1;
    }

    public static boolean isInfoEnabled() {
        return currentLevel() >= 3;
    }

    public static boolean isVerboseEnabled() {
        return currentLevel() >= 5;
    }

    public static boolean isWarnEnabled() {
        return currentLevel() >= 2;
    }

    /**
     * Passes append as false, so an existing file at that path is truncated rather than extended.
     */
    public static void open(String logFileName) {
        setLogFile(logFileName, false);
    }

    // A null file name closes the current log file; otherwise the file is opened, appending if requested.
    public static synchronized void setLogFile(String fileName, boolean append) {
        if (fileName == null) {
            if (writer != null) {
                // The closing banner goes through info while writer is still set, so it reaches
                // the file before close, but only at level 3 or above; the nested writeLine calls
                // take the class lock this thread already holds, so they do not block.
                String message = ">>> Closing log file " + logFile.getPath() + " <<<";
                FileLogger.info("");
                FileLogger.info("{}", StringsKt.repeat(BPfA.cwZqfjdDdjpvsmV, message.length()));
                FileLogger.info("{}", message);
                FileLogger.info("{}", StringsKt.repeat("-", message.length()));
                FileLogger.info("");
                writer.close();
            }
            // Both fields are cleared even when no writer was open, which makes later writeLine
            // calls return at once.
            writer = null;
            logFile = null;
        } else {
            logFile = new File(fileName);
            File parentFolder = logFile.getParentFile();
            // Missing parent folders are created first so that opening the FileOutputStream does
            // not fail for lack of them.
            if (parentFolder != null && !parentFolder.exists())
                parentFolder.mkdirs();
            try {
                writer = new PrintWriter(new FileOutputStream(logFile, append));
                // The pid tag is set before the banner so every file line carries it, for example
                // "[1234]".
                processTag = "[" + android.os.Process.myPid() + "]";
                String message = ">>> Opening log file " + logFile.getPath() + " <<<";
                FileLogger.info("");
                FileLogger.info("{}", StringsKt.repeat("-", message.length()));
                FileLogger.info("{}", message);
                FileLogger.info("{}", StringsKt.repeat("-", message.length()));
                FileLogger.info("");
            } catch (FileNotFoundException notFoundException) {
                // On failure the message goes to Log only, and both fields are cleared so that
                // file output stays off.
                Log.e(logTag(), "Cannot open log file " + logFile.getPath());
                logFile = null;
                writer = null;
            }
        }
    }

    public static void setLevel(int level) {
        // An index outside levelNames is ignored with no output.
        if (level < 0 || level >= BaseLogger.levelNames.length)
            return;
        // This is logged before changeLevel, so it appears only if the old level was at least 3.
        FileLogger.info("Switch log level to {}", BaseLogger.levelNames[level]);
        changeLevel(level);
    }

    public static void verbose(String message, Object... argArray) {
        if (!isVerboseEnabled())
            return;
        String formatted = formatMessage(message, argArray);
        Log.v(logTag(), formatted);
        writeLine(Log.VERBOSE, formatted);
    }

    public static void warn(String message, Object... argArray) {
        if (!isWarnEnabled())
            return;
        String formatted = formatMessage(message, argArray);
        Log.w(logTag(), formatted);
        writeLine(Log.WARN, formatted);
    }

    // Appends a timestamped line with the process id and level code; does nothing while no log file is open.
    public static synchronized void writeLine(int level, String message) {
        if (writer == null)
            return;
        // dateFormat is a shared SimpleDateFormat, and this call to it runs under the class lock.
        String date = dateFormat.format(new Date());
        String levelCode;
        // Maps android.util.Log priorities to a bracketed code; any other value, such as
        // Log.ASSERT, becomes "[?]".
        switch (level) {
            case Log.VERBOSE:
                levelCode = "[V]";
                break;

            case Log.DEBUG:
                levelCode = "[D]";
                break;

            case Log.INFO:
                levelCode = "[I]";
                break;

            case Log.WARN:
                levelCode = "[W]";
                break;

            case Log.ERROR:
                levelCode = FmdA.VDyenyp;
                break;

            default:
                levelCode = "[?]";
                break;
        }
        // Produces lines shaped like "[<date>] [1234] [W] text"; processTag stays empty until a
        // file has been opened.
        writer.append("[").append(date).append("] ").append(processTag).append(" ").append(levelCode).append(" ").append(message).append("\n");
        // Flushing after each line sends every entry to the file at once instead of leaving it in
        // the writer's buffer.
        writer.flush();
    }
}
