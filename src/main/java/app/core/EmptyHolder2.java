/*
 * Final class with no members, so it carries no state or behavior.
 */
package app.core;

public final class EmptyHolder2 {
}
