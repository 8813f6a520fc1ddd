/*
 * Declares an empty abstract class, serving solely as a base type.
 */
package app.core;

public abstract class StubBase {}
