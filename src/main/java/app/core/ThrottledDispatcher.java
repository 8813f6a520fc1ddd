package app.core;

import androidx.lifecycle.DispatchQueue;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * A coroutine dispatcher that hands every block to a DispatchQueue. It reports that no dispatch is
 * needed only when it is already on the main thread's immediate context and the queue can run.
 */
public final class ThrottledDispatcher extends CoroutineDispatcher {
    public final DispatchQueue queue = new DispatchQueue();

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(block, "block");
        this.queue.dispatchAndEnqueue(context, block);
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Off the main thread this returns true; on it, the block runs inline only when
        // queue.canRun() is true.
        return !Dispatchers.getMain().getImmediate().isDispatchNeeded(context) ? !this.queue.canRun() : true;
    }
}
