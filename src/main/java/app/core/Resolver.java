/*
 * Looks up a Logger2 by name.
 */
package app.core;

public interface Resolver
{
    Logger2 resolve(String name);
}
