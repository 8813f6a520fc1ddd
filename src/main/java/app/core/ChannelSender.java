/*
 * Declares two operations, cancelling with a cause and offering a value, each reporting success as
 * a boolean.
 */
package app.core;

public interface ChannelSender {
    boolean cancelWith(Throwable cause);

    boolean offerValue(Object value);
}
