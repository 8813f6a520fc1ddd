/*
 * Empty abstract class that adds no state or behavior of its own.
 */
package app.core;

public abstract class AbstractSessionState {}
