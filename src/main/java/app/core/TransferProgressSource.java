/*
 * Lets callers attach either one progress listener or a whole collection of them to a transfer.
 */
package app.core;

import java.util.Collection;

/**
 * A transfer that reports its progress to the listeners added to it.
 */
public interface TransferProgressSource {
    void addListener(TransferListener listener);

    void addListeners(Collection listeners);
}
