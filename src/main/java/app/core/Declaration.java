/*
 * Adds isConst and isLateinit queries to KAnnotatedElement, plus a nested Builder extending
 * KFunction.
 */
package app.core;

public interface Declaration extends kotlin.reflect.KAnnotatedElement {
  boolean isConst();

  boolean isLateinit();

  public interface Builder extends kotlin.reflect.KFunction {
  }

}
