package app.core;

public final class ConstantSupplier implements Supplier {
    public final Object value;
    public static final ConstantSupplier NULL_SUPPLIER = new ConstantSupplier(null);

    public ConstantSupplier(Object obj) {
        this.value = obj;
    }

    /**
     * Null is rejected here; build a null-valued supplier with the constructor, or use
     * NULL_SUPPLIER.
     */
    public static Supplier of(Object obj) {
        return new ConstantSupplier(Preconditions2.checkNotNull(obj, "instance cannot be null"));
    }

    @Override
    public Object get() {
        return this.value;
    }
}
