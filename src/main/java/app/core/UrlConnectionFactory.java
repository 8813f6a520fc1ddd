/*
 * Opens an HttpURLConnection for a URL, throwing IOException on failure.
 */
package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface UrlConnectionFactory {
    HttpURLConnection openConnection(URL url) throws IOException;
}
