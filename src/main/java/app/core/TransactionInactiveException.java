/*
 * Final exception carrying a fixed credentials error type string as its message, plus an empty
 * companion holder.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TransactionInactiveException extends BaseException2 {

    public static final Companion companion = new Companion(null);

    public TransactionInactiveException() {
        super("androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR");
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * This overload only delegates to the no-argument constructor; the marker is ignored.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
