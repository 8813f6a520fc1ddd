/*
 * Wraps a reflective Field, rejecting null at construction, and delegates its name and string form
 * to that field.
 */
package app.core;

import java.lang.reflect.Field;
import java.util.Objects;

public final class FieldWrapper {
    public final Field field;

    public FieldWrapper(final Field field) {
        Objects.requireNonNull(field);
        this.field = field;
    }

    public String getName() {
        return field.getName();
    }

    @Override
    public String toString() {
        return field.toString();
    }
}
