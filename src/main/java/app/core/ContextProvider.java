/*
 * Supplies an Android Context on demand: both resolveContext and get read a fresh value from
 * contextSource and pass it to OF0.a before returning it.
 */
package app.core;

import android.content.Context;

public final class ContextProvider implements ValueSupplier {
    public final NG0 contextSource;

    public ContextProvider(NG0 ng0) {
        this.contextSource = ng0;
    }

    public final Context resolveContext() {
        Context contextA = this.contextSource.a();
        OF0.a(contextA);
        return contextA;
    }

    @Override // app.core.ValueSupplier
    public final Object get() {
        Context contextA = this.contextSource.a();
        OF0.a(contextA);
        return contextA;
    }
}
