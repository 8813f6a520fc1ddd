package app.core;

/**
 * Empty marker interface that declares no methods.
 */
public interface Marker7 {
}
