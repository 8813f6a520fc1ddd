package app.core;

abstract
class ThrowableUtil {

    /**
     * Adds suppressed exception, unless both are the same instance.
     */
    public static void addSuppressedException(Throwable receiver, Throwable exception) {
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, hence
        // the identity check.
        if (receiver != exception) {
            kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }
    }
}
