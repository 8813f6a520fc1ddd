package app.core;

/**
 * Represents an operation that supplies a value.
 */
public interface ValueSupplier {

    /**
     * Gets a result.
     *
     * @return a result
     */
    Object get();
}
