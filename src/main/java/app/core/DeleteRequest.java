/*
 * Builds an HTTP DELETE request for a URL, treating only status 204 as the response that carries
 * no content.
 */
package app.core;

import java.net.HttpURLConnection;

/** An HTTP DELETE request. */
public class DeleteRequest extends HttpMethodRequest {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected boolean isNoContentStatus(int status) {
        return status == HttpURLConnection.HTTP_NO_CONTENT;
    }

    @Override
    public String getName() {
        return "DELETE";
    }
}
