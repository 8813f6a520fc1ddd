/*
 * Abstract base that adds nothing to ValueSupplier; subclasses provide every method.
 */
package app.core;

public abstract class AbstractSupplier implements ValueSupplier {
}
