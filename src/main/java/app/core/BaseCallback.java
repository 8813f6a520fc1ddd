/*
 * Abstract base for Kotlin flow collectors; subclasses must supply the emit method.
 */
package app.core;

public abstract class BaseCallback implements kotlinx.coroutines.flow.FlowCollector {
}
