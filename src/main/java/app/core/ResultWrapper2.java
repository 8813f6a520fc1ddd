/*
 * ValueSupplier decorator: each get calls the delegate, runs ValueChecks.check on the result and
 * returns that same object.
 */
package app.core;

public final class ResultWrapper2 implements ValueSupplier {
    public final ValueSupplier delegate;

    public ResultWrapper2(ValueSupplier delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        // A result that is not a ProvidedValue throws ClassCastException before any check runs.
        ProvidedValue result = (ProvidedValue) delegate.get();
        ValueChecks.check(result);
        return result;
    }
}
