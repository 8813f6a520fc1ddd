/*
 * Declares adding and removing Consumer callbacks that receive trim-memory notifications.
 */
package app.core;

import androidx.core.util.Consumer;

public interface TrimMemoryListenerRegistry {
    void addOnTrimMemoryListener(Consumer trimMemoryListener);

    void removeOnTrimMemoryListener(Consumer trimMemoryListener);
}
