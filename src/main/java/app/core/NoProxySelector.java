/*
 * Sends every non-null URI direct by returning a one-element list holding Proxy.NO_PROXY; a null
 * URI throws IllegalArgumentException.
 */
package app.core;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * A proxy selector that selects {@link Proxy#NO_PROXY} for every URI.
 */
public final class NoProxySelector extends ProxySelector {
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public List select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        } else {
            return kotlin.collections.CollectionsKt.listOf(Proxy.NO_PROXY);
        }
    }

    /**
     * Ignores failures, because no proxy is ever chosen that could be marked as down.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
