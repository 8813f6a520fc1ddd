/*
 * Holds three public string constants; the last is a message pattern with four {} placeholders.
 */
package androidx.constraintlayout.core.widgets.BH;

/**
 * Shared string constants.
 */
public class GFsNwKqEm {
    public static final String PYdWySYjO = "name";
    public static final String SmDrPRZBh = "it";
    public static final String oovpATUTqg = "Same content, linking: {} ({} bytes) and {} ({} bytes)";
}
