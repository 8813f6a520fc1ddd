package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ObjectWrapper {

    public final Object value;

    public ObjectWrapper(Object value) {
        this.value = value;
    }

    // Default-argument constructor: bit 0 of the mask selects the default (null) value.
    public ObjectWrapper(Object value, int mask, DefaultConstructorMarker marker) {
        // The marker is never read and only keeps this signature distinct.
        this((mask & 1) != 0 ? null : value);
    }

}
