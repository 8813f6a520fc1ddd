/*
 * Connection factory that opens each URL directly or through a fixed proxy chosen at construction.
 */
package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * A [java.net.URLConnection] factory that calls
 * [java.net.URL.openConnection()]
 */
public class HttpConnectionOpener implements UrlConnectionFactory {

    public final Proxy proxy;

    public HttpConnectionOpener() {
        this(null);
    }

    public HttpConnectionOpener(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        // A null proxy uses the default route; a URL that does not yield an HttpURLConnection,
        // such as a file URL, makes this cast throw.
        return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
    }
}
