/*
 * Static helpers that force a Kotlin Lazy and cast its value to ValueHolder. The resolve methods
 * forward to the read methods, and those two behave the same.
 */
package app.core;

import kotlin.Lazy;

public abstract class LazyValuesKt {
    public static final ValueHolder resolveValue(Lazy lazy) {
        return readValue(lazy);
    }

    public static final ValueHolder resolveDefault(Lazy lazy) {
        return readDefaultValue(lazy);
    }

    public static final ValueHolder readValue(Lazy lazy) {
        return (ValueHolder)lazy.getValue();
    }

    public static final ValueHolder readDefaultValue(Lazy lazy) {
        return (ValueHolder)lazy.getValue();
    }
}
