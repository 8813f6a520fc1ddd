package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public final class ThrottledDispatcher extends Dispatcher2 {
    public final DispatchQueue queue = new DispatchQueue();

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(block, "block");
        this.queue.dispatchAndEnqueue(context, block);
    }

    /**
     * Off the main thread this always dispatches; on it, only when the queue reports it cannot run
     * now.
     */
    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return !Dispatchers3.getMain().getImmediate().isDispatchNeeded(context) ? !this.queue.canRun() : true;
    }
}
