/*
 * Coroutine context element carrying a mutable active flag; every instance shares the single
 * static KEY, so a context holds at most one and lookups go through KEY.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CoroutineFlag extends kotlin.coroutines.AbstractCoroutineContextElement {

    public static final Key2 KEY = new Key2(null);
    public boolean active;

    public static final class Key2 implements kotlin.coroutines.CoroutineContext.Key {
        public Key2() {
        }

        public Key2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public CoroutineFlag() {
        super(KEY);
    }
}
