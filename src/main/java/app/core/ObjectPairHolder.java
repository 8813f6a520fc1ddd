/*
 * Immutable holder of one value and two buffers, plus a state buffer created fresh for each
 * instance. Every getter returns a stored field unchanged.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ObjectPairHolder implements Holder {
    public final Buffer2 first;
    public final Buffer2 second;
    public final Buffer2 state;
    public final Object value;

    public ObjectPairHolder(Object value, Buffer2 first, Buffer2 buffer2) {
        this.value = value;
        this.first = first;
        this.second = buffer2;
        // Each holder gets its own new state buffer; it is never taken from the caller.
        this.state = BufferFactory.create();
    }

    public ObjectPairHolder(Object obj, Buffer2 buffer2, Buffer2 buffer22, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Kotlin default-argument bridge: when mask bit 4 (the third parameter) is set, the second
        // buffer is null whatever was passed.
        this(obj, buffer2, (i2 & 4) != 0 ? null : buffer22);
    }

    @Override
    public Buffer2 getFirst() {
        return this.first;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public Buffer2 getSecond() {
        return this.second;
    }

    @Override
    public Buffer2 getState() {
        return this.state;
    }
}
