package app.core;

/**
 * Attribute resource ids; each must match the app's compiled resources.
 */
public abstract class ThemeAttrs {
    public static int attrIdA = 2130968747;
    public static int attrIdB = 2130968751;
    public static int attrIdC = 2130969187;
    public static int attrIdD = 2130969577;
}
