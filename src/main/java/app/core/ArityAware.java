package app.core;

/**
 * A callable that also reports how many arguments it takes.
 */
public interface ArityAware extends Callable2 {
    int getArity();
}
