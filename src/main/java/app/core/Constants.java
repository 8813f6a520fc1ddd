/*
 * A final class with no fields or methods, so it cannot be extended and carries nothing.
 */
package app.core;

public final class Constants {
}
