// Stand-in for the Box Android SDK's BoxException (the SDK is not served): an error answered by the
// local Box store (BoxLocalStore), with the HTTP-like code and error body Box would give. Unchecked:
// the app's callers of send() declare no BoxException.
package com.box.androidsdk.content;

public class BoxException extends RuntimeException {
    private final int responseCode;
    private final String response;

    public BoxException(String message, int responseCode, String response) {
        super(message);
        this.responseCode = responseCode;
        this.response = response;
    }

    public BoxException(String message, Throwable cause) {
        super(message, cause);
        this.responseCode = 0;
        this.response = null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Holds only the bare error code given to the constructor, such as "not_found", not the SDK's
     * JSON error body.
     */
    public String getResponse() {
        return response;
    }

    /** The error code of the body ("not_found", "invalid_grant", ...), or null when none came. */
    public String getErrorType() {
        return response;
    }
}
