/*
 * Final class with no members; it holds no state and cannot be subclassed.
 */
package app.core;

public final class EmptyMarker2 {
}
