/*
 * Holds four public string constants; the first is a log pattern with one {} placeholder.
 */
package androidx.paging.ukMx;

/**
 * Shared string constants.
 */
public class FmdA {
    public static final String xSrFMjg = "Invalid Retry-After header: {}";
    public static final String VDyenyp = "[E]";
    public static final String FORcKVkrGLv = "charSequence";
    public static final String CZsMQeZav = "connection";
}
