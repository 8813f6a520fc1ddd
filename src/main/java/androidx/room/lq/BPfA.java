/*
 * Holds three string constants; the last is a log pattern with two {} placeholders.
 */
package androidx.room.lq;

/**
 * Shared string constants.
 */
public class BPfA {
    public static final String LAfVTVgpN = "file_size";
    public static final String cwZqfjdDdjpvsmV = "=";
    public static final String YJJfqOYVrFaaidq = "Updated delta token {} for {}";
}
