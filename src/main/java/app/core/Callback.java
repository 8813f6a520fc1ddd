/*
 * Declares a two-way result callback: one method for failure, one for success.
 */
package app.core;

public interface Callback {
    void onFailure(Throwable th);

    void onSuccess(Object obj);
}
