/*
 * Supplies one fixed value on every get call. of goes through Preconditions.checkNotNull, whereas
 * the constructor performs no check and NULL_SUPPLIER holds null.
 */
package app.core;

public final class ConstantSupplier implements ValueSupplier {
    public final Object value;
    public static final ConstantSupplier NULL_SUPPLIER = new ConstantSupplier(null);

    public ConstantSupplier(Object obj) {
        this.value = obj;
    }

    public static ValueSupplier of(Object obj) {
        return new ConstantSupplier(Preconditions.checkNotNull(obj, "instance cannot be null"));
    }

    @Override
    public Object get() {
        return this.value;
    }
}
