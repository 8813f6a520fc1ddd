/*
 * Holds one public, writable static int with a fixed initial value.
 */
package app.core;

public abstract class LayoutResIds {
   public static int layoutResId = 2131297193;
}
