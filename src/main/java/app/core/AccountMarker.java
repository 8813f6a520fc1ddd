/*
 * Marks a type as a Kotlin function; it adds no members.
 */
package app.core;

public interface AccountMarker extends kotlin.Function {
}
