package app.core;

/**
 * Contract for objects that accept and drop TrimMemoryListener registrations.
 */
public interface TrimMemoryListenerRegistry {
    void addOnTrimMemoryListener(TrimMemoryListener trimMemoryListener);

    void removeOnTrimMemoryListener(TrimMemoryListener trimMemoryListener);
}
