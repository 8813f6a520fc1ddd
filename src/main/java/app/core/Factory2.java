/*
 * A factory whose create returns an Object; the nested NamedFactory also reports a name.
 */
package app.core;

public interface Factory2 {
    public interface NamedFactory extends Factory2 {
        String getName();
        }

    public Object create();
}
