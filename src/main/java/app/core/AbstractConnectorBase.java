/*
 * Abstract FlowCollector with no members, leaving emit for concrete subclasses to implement.
 */
package app.core;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class AbstractConnectorBase implements FlowCollector {
}
