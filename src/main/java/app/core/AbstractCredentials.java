package app.core;

/**
 * Stateless abstract Connector. Subclasses implement whatever Connector declares.
 */
public abstract class AbstractCredentials implements Connector {

	public AbstractCredentials() {

	}

}
