/*
 * Declares static resolvers for a scope, a bifunction, a boolean callback and a long; every one of
 * them ends by throwing, so none returns a value.
 */
package app.core;

public abstract class Resolvers {
    public static final Scope2 resolveScope(Resolvers resolvers) {
        throw null;
    }

    public static final BiFunction resolveBiFunction(Resolvers resolvers) {
        throw null;
    }

    public static final BooleanCallback resolveBooleanCallback(Resolvers resolvers) {
        throw null;
    }

    public static final long resolveLong(Resolvers resolvers) {
        throw null;
    }
}
