/*
 * Combines instance and declaration access with a nested Setter that joins ValueGetter and
 * TextCallback.
 */
package app.core;

public interface PropertyAccessor extends InstanceProvider, Declaration {
    Setter getSetter();

    public interface Setter extends ValueGetter, TextCallback {
    }
}
