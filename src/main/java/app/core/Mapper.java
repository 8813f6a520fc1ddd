/*
 * Declares one method that maps an input to an output of the same type.
 */
package app.core;

public interface Mapper {
    abstract us transform(us input);
}
