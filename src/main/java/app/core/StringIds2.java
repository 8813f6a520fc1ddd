/*
 * Holds one mutable static int string resource id.
 */
package app.core;

public abstract class StringIds2 {
   public static int stringId = 2131689475;
}
