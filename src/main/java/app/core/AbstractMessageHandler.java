/*
 * Empty abstract class declaring no fields, constructors or methods of its own.
 */
package app.core;

public abstract class AbstractMessageHandler {}
