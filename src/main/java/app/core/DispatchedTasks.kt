package app.core

internal fun <T> kotlinx.coroutines.k<T>.dispatch(mode: Int) {
    val delegate = f()
    // Mode 4 always resumes in place, never through a dispatcher.
    val undispatched = mode == 4
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == c.isCancellableMode) {
        // hand the task itself to the delegate's dispatcher
        val dispatcher = (delegate as DispatchedContinuation<*>).d
        val context = delegate.context
        // When no dispatch is needed, the task goes through the thread's event loop rather than a
        // direct call, so nested resumes queue instead of deepening the stack.
        if (dispatcher.safeIsDispatchNeeded(context)) {
            dispatcher.safeDispatch(context, this)
        } else {
            resumeInEventLoop(this)
        }
    } else {
        // undispatched mode, foreign delegate or a different cancellable mode: resume in place
        resume(this, delegate, undispatched)
    }
}

// Runs the task on this thread's unconfined event loop, or queues it there when that loop is already active
internal fun <T> resumeInEventLoop(task: kotlinx.coroutines.k<T>) {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    if (eventLoop.isUnconfinedLoopActive()) {
        eventLoop.dispatchUnconfined(task)
        return
    }
    // The use count stays raised while the loop drains; finally lowers it even when the task
    // throws.
    eventLoop.incrementUseCount(true)
    try {
        resume(task, task.f(), true)
        // Runs events queued by the resumed task before returning.
        while (eventLoop.processUnconfinedEvent()) {
        }
    } catch (e: Throwable) {
        task.i(e)
    } finally {
        eventLoop.decrementUseCount(true)
    }
}

/**
 * Modes 1 and 2 are cancellable; only 2 is reusable.
 */
internal val Int.isCancellableMode get() = this == 1 || this == 2

internal val Int.isReusableMode get() = this == 2

/**
 * Resumes [continuation] with the state taken from [task]. When [undispatched] is set, the
 * continuation is a [DispatchedContinuation] and is resumed within its own thread context.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> resume(task: kotlinx.coroutines.k<T>, continuation: Continuation<T>, undispatched: Boolean) {
    val state = task.j()
    val exception = task.g(state)
    val result = if (exception != null) {
        Result.failure<T>(exception)
    } else {
        Result.success(task.h(state) as T)
    }
    if (undispatched) {
        val dispatched = continuation as DispatchedContinuation<T>
        val delegate = dispatched.e
        val context = delegate.context
        val oldValue = updateThreadContext(context, dispatched.g)
        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
            delegate.updateUndispatchedCompletion(context, oldValue)
        } else {
            null
        }
        try {
            dispatched.e.resumeWith(result)
        } finally {
            // The saved context is restored unless an undispatched completion exists and reports
            // it was not cleared.
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        continuation.resumeWith(result)
    }
}
