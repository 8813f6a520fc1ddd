package app.core;

/**
 * Context element registered under the single shared KEY; carries a mutable active flag.
 */
public final class CoroutineFlag extends kotlin.coroutines.a {

    public static final Key2 KEY = new Key2(null);
    public boolean active;

    public static final class Key2 implements kotlin.coroutines.d.c {
        public Key2() {
        }

        public Key2(Vn defaultConstructorMarker) {
            this();
        }
    }

    public CoroutineFlag() {
        super(KEY);
    }
}
