package app.core;

public final class ChannelEmitter implements Connector {
    public final kotlinx.coroutines.channels.j channel;

    public ChannelEmitter(kotlinx.coroutines.channels.j channel) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = channel.k(value, continuation);
        // Passes the suspension marker through unchanged so the caller suspends; any other result
        // completes with Unit.
        return result == kotlin.coroutines.intrinsics.a.e() ? result : Unit.INSTANCE;
    }
}
