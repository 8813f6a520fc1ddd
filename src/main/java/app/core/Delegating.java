package app.core;

/**
 * Lets callers obtain the Delegate attached to the implementing object.
 */
public interface Delegating {
    Delegate getDelegate();
}
