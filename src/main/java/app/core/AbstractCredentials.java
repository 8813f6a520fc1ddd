package app.core;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Stateless abstract FlowCollector. Subclasses implement whatever FlowCollector declares.
 */
public abstract class AbstractCredentials implements FlowCollector {

	public AbstractCredentials() {

	}

}
