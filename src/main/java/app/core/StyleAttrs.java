/*
 * Holds two mode constants, an UNSET value of zero and an attribute id array.
 */
package app.core;

public abstract class StyleAttrs {
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int UNSET;
    public static int[] ATTRS = new int[]{2130968705, 2130968976, 2130969378};
}
