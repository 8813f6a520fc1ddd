/*
 * Coroutine context element that reports a current time; every subclass registers under one shared
 * key, so a context holds at most one clock at a time.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractClock extends kotlin.coroutines.AbstractCoroutineContextElement {

    public static final Key2 key = new Key2(null);

    public abstract long currentTime();

    protected AbstractClock() {
        // Passing the static key makes each subclass replace, not sit beside, another clock in a
        // context.
        super(key);
    }

    public static final class Key2 implements kotlin.coroutines.CoroutineContext.Key {

        public Key2() {
        }

        public Key2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
