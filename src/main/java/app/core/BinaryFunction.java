/*
 * Both arguments and the result are plain Object, so any types fit.
 */
package app.core;

/**
 * A function of two arguments.
 */
public interface BinaryFunction {
    Object invoke(Object first, Object second);
}
