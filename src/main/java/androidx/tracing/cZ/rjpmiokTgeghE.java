/*
 * Holds one public string constant for other code to refer to.
 */
package androidx.tracing.cZ;

/**
 * Shared string constants.
 */
public class rjpmiokTgeghE {
    public static final String kVaqcJnWnegq = "PREF_RETRY_BACKOFF";
}
