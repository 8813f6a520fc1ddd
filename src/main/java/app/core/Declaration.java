package app.core;

/**
 * Annotated declaration that reports whether it is const or lateinit.
 */
public interface Declaration extends Annotated {
  boolean isConst();

  boolean isLateinit();

  public interface Builder extends FunctionReferenceType {
  }

}
