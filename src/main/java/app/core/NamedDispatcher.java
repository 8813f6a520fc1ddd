/*
 * Wraps a Dispatcher2 under a fixed name. Running work and the dispatch-needed check go to the
 * wrapped dispatcher, while delays and timeouts go to a scheduler picked once in the constructor:
 * the wrapped dispatcher itself if it implements Delay, otherwise the default delay from
 * Dispatchers2. toString returns only the name.
 */
package app.core;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

public final class NamedDispatcher extends Dispatcher2 implements Delay {
    public final Dispatcher2 dispatcher;
    public final String name;
    public final Delay scheduler;

    public NamedDispatcher(Dispatcher2 dispatcher2, String name) {
        Delay delay;
        Dispatcher2 maybeUnwrap = dispatcher2;
        if (maybeUnwrap instanceof Delay) {
            delay = (Delay) maybeUnwrap;
        } else {
            delay = null;
        }
        this.scheduler = delay == null ? Dispatchers2.getDefaultDelay() : delay;
        this.dispatcher = dispatcher2;
        this.name = name;
    }

    @Override
    public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation) {
        // Uses the scheduler, not the dispatcher, so a wrapped dispatcher without Delay support
        // still gets timed resumption.
        this.scheduler.scheduleResumeAfterDelay(timeMillis, continuation);
    }

    @Override
    public void dispatch(kotlin.coroutines.CoroutineContext context, Runnable block) {
        this.dispatcher.dispatch(context, block);
    }

    @Override
    public void dispatchYieldUnconfined(kotlin.coroutines.CoroutineContext context, Runnable block) {
        // Forwarded unchanged, so yield behavior matches the wrapped dispatcher.
        this.dispatcher.dispatchYieldUnconfined(context, block);
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, kotlin.coroutines.CoroutineContext context) {
        // Timeouts share the same scheduler as delayed resumption.
        return this.scheduler.invokeOnTimeout(timeMillis, block, context);
    }

    @Override
    public boolean isDispatchNeeded(kotlin.coroutines.CoroutineContext context) {
        // Mirrors the wrapped dispatcher's answer so naming it does not change when dispatch is
        // skipped.
        return this.dispatcher.isDispatchNeeded(context);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
