/*
 * Exception whose fixed message is the androidx credentials type-not-allowed error string. Its
 * companion object holds no members.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialTypeNotAllowedException extends BaseException2 {
    public static final Companion companion = new Companion(null);

    public CredentialTypeNotAllowedException() {
        super("androidx.credentials.TYPE_NOT_ALLOWED_ERROR");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
