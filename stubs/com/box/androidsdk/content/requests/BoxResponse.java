// Stand-in for the Box Android SDK's BoxResponse (the SDK is not served): the result or the error of
// a call to the local Box store.
package com.box.androidsdk.content.requests;

public class BoxResponse {
    private final Object result;
    private final Exception exception;

    public BoxResponse(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
