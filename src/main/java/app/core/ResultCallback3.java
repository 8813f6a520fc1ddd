package app.core;

/**
 * Receives the outcome of a call through {@link #onResult(Object)} or {@link #onError(Object)}.
 */
public interface ResultCallback3 {

    /**
     * Called on a call's failure.
     *
     * @param status The error reported by the failed call.
     */
    void onError(Object status);

    /**
     * Called on a call's success.
     *
     * @param result The result returned by the call.
     */
    void onResult(Object result);
}
