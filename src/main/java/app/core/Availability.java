/*
 * Treats availability as running on the thread ThreadDispatcher reports as main.
 */
package app.core;

public abstract class Availability {
    public static final boolean isAvailable() {
        return ThreadDispatcher.getInstance().isMainThread();
    }
}
