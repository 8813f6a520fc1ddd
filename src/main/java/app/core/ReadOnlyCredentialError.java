package app.core;

public final class ReadOnlyCredentialError extends BaseException2 {

    public static final Companion companion = new Companion(null);

    public ReadOnlyCredentialError() {
        // Every instance carries this same fixed type string.
        super("androidx.credentials.TYPE_READ_ONLY_ERROR");
    }

    public static final class Companion {

        public Companion() {
        }

        /**
         * The ConstructorMarker only picks this overload. Its value is ignored.
         */
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }
    }
}
