/*
 * Static guard helpers that throw when a condition fails, using String.valueOf of the message
 * object as the exception text, so a null message becomes "null".
 */
package app.core;

public abstract
class Preconditions {


    /**
     * Two nulls count as equal; a null against a non-null value is unequal, and otherwise the
     * first argument's equals decides.
     */
    public static boolean equalsNullSafe(Object driver, Object ctx) {
        if (driver == null) {
            return ctx == null;
        }
        return driver.equals(ctx);
    }


    public static void checkArgument(boolean argument, Object value) {
        if (!argument) {
            String valueAs = String.valueOf(value);
            throw new IllegalArgumentException(valueAs);
        }
    }


    public static void checkState(boolean argument, Object value) {
        if (!argument) {
            String valueAs = String.valueOf(value);
            throw new IllegalStateException(valueAs);
        }
    }

    /**
     * Returns the checked reference, so the call can be used inline in an assignment.
     */
    public static Object checkNotNull(Object reference, Object argument) {
        if (reference == null) {
            String valueAs = String.valueOf(argument);
            throw new NullPointerException(valueAs);
        }
        return reference;
    }
}
