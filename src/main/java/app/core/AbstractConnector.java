package app.core;

/**
 * Implements Connector but defines nothing, leaving every method to subclasses.
 */
public abstract class AbstractConnector implements Connector {
}
