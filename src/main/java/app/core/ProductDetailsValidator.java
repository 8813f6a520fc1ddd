/*
 * Throws IllegalArgumentException for null; a non-null value that is not ProductDetailsParams
 * fails the cast with ClassCastException instead.
 */
package app.core;

import java.util.function.Consumer;

import com.android.billingclient.api.BillingFlowParams;

public final class ProductDetailsValidator implements Consumer {
    @Override
    public final void accept(Object it) {
        if ((BillingFlowParams.ProductDetailsParams) it == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }
}
