/*
 * Creates a Provider from a given ProviderSource; this is its one method.
 */
package app.core;

public interface ProviderFactory {
   Provider create(ProviderSource source);
}
