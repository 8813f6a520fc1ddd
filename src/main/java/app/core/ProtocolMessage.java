/*
 * An empty abstract base type for protocol message classes.
 */
package app.core;

public abstract class ProtocolMessage {
}
