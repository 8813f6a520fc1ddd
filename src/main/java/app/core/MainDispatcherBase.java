/*
 * An abstract dispatcher whose describeMain names this instance by comparing it with
 * Dispatchers3.c() and with that object's getImmediate(), and returns null when neither matches.
 */
package app.core;

public abstract class MainDispatcherBase extends Dispatcher2 {
    @Override
    public Dispatcher2 namedDispatcher(int limit, String name) {
        kN.a(limit);
        return kN.b(this, name);
    }

    public abstract MainDispatcherBase getImmediate();

    protected final String describeMain() {
        MainDispatcherBase main = Dispatchers3.c();
        if (this == main) {
            return "Dispatchers.Main";
        }
        MainDispatcherBase immediate = null;
        try {
            immediate = main.getImmediate();
        } catch (UnsupportedOperationException unused) {
        }
        if (this == immediate) {
            return "Dispatchers.Main.immediate";
        }
        return null;
    }
}
