/*
 * Abstract subclass of R0 adding no members or behavior of its own.
 */
package app.core;

public abstract class AbstractBase extends R0 {
}
