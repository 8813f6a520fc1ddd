package app.core;

import android.window.OnBackInvokedCallback;

/**
 * Casts an object to {@link OnBackInvokedCallback}.
 */
public abstract class BackCallbackCompat {
    /**
     * Throws ClassCastException when the argument is not an OnBackInvokedCallback; null is
     * returned as null.
     */
    public static OnBackInvokedCallback toOnBackInvokedCallback(
            Object callback) {
        return (OnBackInvokedCallback) callback;
    }
}
