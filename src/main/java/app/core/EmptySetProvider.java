package app.core;

import com.google.firebase.inject.Provider;

import java.util.Collections;

/**
 * Provider that always supplies an empty set.
 */
public final class EmptySetProvider implements Provider {
    @Override
    public final Object get() {
        // The returned set is immutable, so adding to it throws.
        return Collections.emptySet();
    }
}
