/*
 * Declares an empty abstract class for other types to extend.
 */
package app.core;

public abstract class EmptyBase2 {
}
