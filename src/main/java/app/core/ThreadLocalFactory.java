package app.core;

public abstract
class ThreadLocalFactory {

    /**
     * The argument is ignored; each call returns a new, empty ThreadLocal.
     */
    public static final ThreadLocal newThreadLocal(LocalKey val) {
        return new ThreadLocal();
    }
}
