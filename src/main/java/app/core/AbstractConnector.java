package app.core;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Implements FlowCollector but defines nothing, leaving every method to subclasses.
 */
public abstract class AbstractConnector implements FlowCollector {
}
