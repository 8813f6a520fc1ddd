/*
 * Passes d.a a lambda that always returns the given string, and returns the result.
 */
package app.core;

public abstract class Suppliers {
   public static ValueProvider ofString(String value) {
      return com.jallevo.sdk.internal.d.a(() -> {
         return value;
      });
   }
}
