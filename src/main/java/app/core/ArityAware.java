/*
 * Kotlin function type that also reports how many arguments it takes.
 */
package app.core;

public interface ArityAware extends kotlin.Function {
    int getArity();
}
