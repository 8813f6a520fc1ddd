/*
 * Memberless interface whose only role is to extend Kotlin's Function marker type.
 */
package app.core;

public abstract interface ScopedResource extends kotlin.Function {}
