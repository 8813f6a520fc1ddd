/*
 * Empty abstract base type that declares no members and no behavior of its own.
 */
package app.core;

public abstract class AbstractPlaceholder {
}
