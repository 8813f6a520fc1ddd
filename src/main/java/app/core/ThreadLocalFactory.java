/*
 * Returns a new, empty ThreadLocal on every call to newThreadLocal.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;

public abstract
class ThreadLocalFactory {

    public static final ThreadLocal newThreadLocal(Symbol val) {
        return new ThreadLocal();
    }
}
