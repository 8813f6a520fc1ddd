/*
 * Single-method mapping from a value and its Declaration to a result.
 */
package app.core;

public interface ValueMapper {
    Object apply(Object value, Declaration declaration);
}
