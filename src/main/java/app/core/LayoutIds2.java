/*
 * Holds one mutable static int layout resource id.
 */
package app.core;

public abstract class LayoutIds2 {
   public static int layoutId = 2130968928;
}
