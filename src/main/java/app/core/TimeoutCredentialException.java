/*
 * A credential exception that always carries the androidx.credentials timeout type string. Its
 * Companion holds no state, and the marker constructor only delegates to the no-argument one.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Credential error of the timeout type.
 */
public final class TimeoutCredentialException extends BaseException2 {
    public static final Companion Companion = new Companion(null);

    public TimeoutCredentialException() {
        super("androidx.credentials.TYPE_TIMEOUT_ERROR");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
