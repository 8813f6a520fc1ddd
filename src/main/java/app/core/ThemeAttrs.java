/*
 * Holds four mutable static int fields with literal identifier values and five constants read from
 * R.attr.
 */
package app.core;

public abstract class ThemeAttrs {
    public static int attrIdA = 2130968747;
    public static int attrIdB = 2130968751;
    public static int attrIdC = 2130969187;
    public static int attrIdD = 2130969577;

    /**
     * These are final and resolved from the R.attr class, unlike the literal fields above, which
     * can be reassigned.
     */
    public static final int activeItemBackground = R.attr.activeItemBackground;
    public static final int draggingItemBackground = R.attr.draggingItemBackground;
    public static final int idleItemBackground = R.attr.idleItemBackground;
    public static final int itemBackground = R.attr.itemBackground;
    public static final int strikeColor = R.attr.strikeColor;


}
