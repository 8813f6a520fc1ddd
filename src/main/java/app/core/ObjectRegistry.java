/*
 * register locks on the class and appends, so an object registered twice is listed twice; nothing
 * is ever removed.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide singletons that registered themselves, in registration order.
 */
public final class ObjectRegistry {
    public static final List<Object> objects = new ArrayList<>();

    private ObjectRegistry() {
    }

    public static synchronized void register(Object obj) {
        objects.add(obj);
    }
}
