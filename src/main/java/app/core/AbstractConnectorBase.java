package app.core;

/**
 * Adds nothing, so subclasses must still implement Connector's abstract methods.
 */
public abstract class AbstractConnectorBase implements Connector {
}
