/*
 * An abstract class with no members, adding no state or behavior to subclasses.
 */
package app.core;

public abstract class Placeholder {
}
