/*
 * Wraps Google API client requests whose body and error responses are JSON. The constructor turns
 * a non-null content object into a JsonHttpContent built with the client's JSON factory and hands
 * it to the base request. When the content is null, it passes no body. Failed responses become a
 * GoogleJsonResponseException parsed with that same factory, and batch queueing reads failures as
 * GoogleJsonErrorContainer. The setter overrides only narrow the return type, so chained calls
 * keep this type.
 */
package app.core;

import com.google.api.client.googleapis.json.GoogleJsonErrorContainer;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.IOException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.http.json.JsonHttpContent;

public abstract class AbstractGoogleJsonClientRequest extends AbstractGoogleClientRequest {

    /** Key that wraps the JSON content when the object parser has wrapper keys. */
    private static final String MULTIPART_BODY_KEY = "data";

    /** Content of the request or {@code null} for none. */
    public final Object jsonContent;

    public AbstractGoogleJsonClientRequest(
            AbstractGoogleJsonClient client, String requestMethod, String uriTemplate, Object jsonContent,
            Class responseClass) {
        // The wrapper key is set only when the client's object parser declares wrapper keys, which
        // nests the body under "data", as in {"data": {...}}. Otherwise the object is serialized
        // at the top level.
        super(
                client, requestMethod, uriTemplate, jsonContent != null
                        ? new JsonHttpContent(
                        client.getJsonFactory(), jsonContent)
                        .setWrapperKey(!client.getObjectParser().getWrapperKeys().isEmpty()
                                ? MULTIPART_BODY_KEY
                                : null)
                        : null,
                responseClass);
        // Keeps the caller's object rather than the HTTP content wrapper, so getJsonContent
        // returns exactly what was passed in.
        this.jsonContent = jsonContent;
    }

    @Override
    public AbstractGoogleJsonClient getAbstractGoogleClient() {
        return (AbstractGoogleJsonClient) super.getAbstractGoogleClient();
    }

    /**
     * Returns the JSON content of the HTTP client request or {@code null} for none.
     */
    public Object getJsonContent() {
        return jsonContent;
    }

    @Override
    protected GoogleJsonResponseException newExceptionOnError(com.google.api.client.http.HttpResponse response) {
        return GoogleJsonResponseException.from(getAbstractGoogleClient().getJsonFactory(), response);
    }

    public final void queue(BatchRequest batch, JsonBatchCallback callback) throws IOException {
        // Fixes the error type to GoogleJsonErrorContainer so the callback's failure path receives
        // the parsed JSON error; being final, subclasses cannot change it.
        super.queue(batch, GoogleJsonErrorContainer.class, callback);
    }

    @Override
    public AbstractGoogleJsonClientRequest set(String parameterName, Object value) {
        return (AbstractGoogleJsonClientRequest) super.set(parameterName, value);
    }

    @Override
    public AbstractGoogleJsonClientRequest setDisableGZipContent(boolean disableGZipContent) {
        return (AbstractGoogleJsonClientRequest) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public AbstractGoogleJsonClientRequest setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
        return (AbstractGoogleJsonClientRequest) super.setRequestHeaders(headers);
    }
}
