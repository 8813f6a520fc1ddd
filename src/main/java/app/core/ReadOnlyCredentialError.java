/*
 * Exception whose only content is the fixed type string passed to BaseException2; it takes no
 * arguments.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReadOnlyCredentialError extends BaseException2 {

    /**
     * The companion holds no state or methods and exists only as a static holder.
     */
    public static final Companion companion = new Companion(null);

    public ReadOnlyCredentialError() {
        super("androidx.credentials.TYPE_READ_ONLY_ERROR");
    }

    public static final class Companion {

        public Companion() {
        }

        /**
         * The DefaultConstructorMarker only picks this overload. Its value is ignored.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
