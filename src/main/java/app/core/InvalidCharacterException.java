/*
 * Exception whose message is a fixed androidx.credentials error-type string; the nested Companion
 * declares no members of its own.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidCharacterException extends BaseException2 {
    public static final Companion Companion = new Companion(null);

    public InvalidCharacterException() {
        super("androidx.credentials.TYPE_INVALID_CHARACTER_ERROR");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
