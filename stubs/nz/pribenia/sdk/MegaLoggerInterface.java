package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaLoggerInterface: receives the log lines of MegaApiJava.
 */
public interface MegaLoggerInterface {
    void log(String time, int loglevel, String source, String message);
}
