/*
 * Holds two public string constants for other code to reference.
 */
package androidx.datastore.GiWt;

/**
 * Shared string constants.
 */
public class lzVISyPOiULPdW {
    public static final String DHeyNc = "~ttxpart~";
    public static final String CdbDQZfjNEP = "putExtra(...)";
}
