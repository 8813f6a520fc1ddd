package app.core;

/**
 * Each method casts the argument's getValue() to ValueHolder. The default and non-default variants
 * behave identically.
 */
public abstract class LazyValuesKt {
    public static final ValueHolder resolveValue(RM lazy) {
        return readValue(lazy);
    }

    public static final ValueHolder resolveDefault(RM lazy) {
        return readDefaultValue(lazy);
    }

    public static final ValueHolder readValue(RM lazy) {
        return (ValueHolder)lazy.getValue();
    }

    public static final ValueHolder readDefaultValue(RM lazy) {
        return (ValueHolder)lazy.getValue();
    }
}
