package app.core;

/**
 * Exposes a single untyped value through getValue.
 */
public interface ValueHolder {
    Object getValue();
}
