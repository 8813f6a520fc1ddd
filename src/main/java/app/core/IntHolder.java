/*
 * Mutable holder for one int, exposed as a public field.
 */
package app.core;

public class IntHolder implements ValueHolder {
   public int value;

   public IntHolder(int value) {
      this.value = value;
   }
}
