/*
 * Abstract type that declares no members, fields or methods.
 */
package app.core;

public abstract class AbstractTransport {}
