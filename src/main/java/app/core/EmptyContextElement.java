/*
 * A singleton coroutine context element that is its own key, with every context operation
 * delegated to Kotlin's default Element behavior.
 */
package app.core;

/**
 * A coroutine context element that serves as its own key.
 */
public final class EmptyContextElement implements
    kotlin.coroutines.CoroutineContext.Element, kotlin.coroutines.CoroutineContext.Key {

    /**
     * Since getKey returns this, a lookup with INSTANCE as the key finds this element.
     */
    public static final EmptyContextElement INSTANCE = new EmptyContextElement();

    @Override
    public kotlin.coroutines.CoroutineContext.Key getKey() {
        return this;
    }

    @Override public Object fold(Object initial, kotlin.jvm.functions.Function2 operation) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key key) {
        // Returns this element only when the key is this element, otherwise null.
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public kotlin.coroutines.CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key key) {
        // Removing its own key yields the empty context; any other key leaves this element
        // unchanged.
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public kotlin.coroutines.CoroutineContext plus(kotlin.coroutines.CoroutineContext context) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
