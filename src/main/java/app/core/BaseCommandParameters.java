/*
 * Empty abstract base type with no members, used only as a supertype.
 */
package app.core;

public abstract class BaseCommandParameters {
}
