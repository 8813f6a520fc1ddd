/*
 * Holds two string constants; the first is a date-time format pattern.
 */
package androidx.recyclerview.widget.Jayg;

/**
 * Shared string constants.
 */
public class sDvOexVWQeK {
    public static final String QYeC = "yyyyMMdd-HHmmss";
    public static final String vVynTvfNKLiEy = "mega-mfa-required";
}
