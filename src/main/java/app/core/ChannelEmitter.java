/*
 * Adapts a coroutine SendChannel to a FlowCollector, so each value emitted into a flow is sent
 * into the channel.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

public final class ChannelEmitter implements kotlinx.coroutines.flow.FlowCollector {
    public final kotlinx.coroutines.channels.SendChannel channel;

    public ChannelEmitter(kotlinx.coroutines.channels.SendChannel channel) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = channel.send(value, continuation);
        // send returns the COROUTINE_SUSPENDED marker when it must wait; passing that marker back
        // makes the caller suspend, and any other return means the send finished and is reported
        // as Unit.
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
