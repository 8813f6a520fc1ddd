package app.core;

/**
 * A coroutine context element that serves as its own key.
 */
public final class EmptyContextElement implements
    kotlin.coroutines.d.b, kotlin.coroutines.d.c {

    public static final EmptyContextElement INSTANCE = new EmptyContextElement();

    @Override
    public kotlin.coroutines.d.c getKey() {
        // The element is its own key, so lookups with INSTANCE find it.
        return this;
    }

    @Override public Object fold(Object initial, BinaryOperation operation) {
        // The remaining methods forward to the shared default element behaviour.
        return kotlin.coroutines.d.b.a.a(this, initial, operation);
    }

    @Override
    public kotlin.coroutines.d.b get(kotlin.coroutines.d.c key) {
        return kotlin.coroutines.d.b.a.b(this, key);
    }

    @Override
    public kotlin.coroutines.d minusKey(kotlin.coroutines.d.c key) {
        return kotlin.coroutines.d.b.a.c(this, key);
    }

    @Override
    public kotlin.coroutines.d plus(kotlin.coroutines.d context) {
        return kotlin.coroutines.d.b.a.d(this, context);
    }
}
