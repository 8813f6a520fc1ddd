package app.core;

import java.util.HashSet;

/**
 * This class contains convenient factory methods for HashSet instances.
 */
public abstract class HashSetFactory {

    /**
     * Creates a HashSet instance
     *
     * @return a new, empty HashSet instance
     * @param <T> the type of elements the new HashSet instance can hold
     */
    public static <T> HashSet<T> newHashSet() {
        // Each call returns a distinct set, so callers may modify it freely.
        return new HashSet<>();
    }
}
