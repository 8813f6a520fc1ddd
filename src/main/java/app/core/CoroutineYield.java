/*
 * Implements a cooperative coroutine yield that lets other queued work run before this
 * continuation resumes. It first checks that the job is still active, then picks one of three
 * paths from the intercepted continuation's dispatcher. It returns either the suspend marker or
 * Unit.
 */
package app.core;

public abstract class CoroutineYield {

    // Re-dispatches the continuation so other work can run; returns the suspend marker when suspended.
    public static final Object yieldNow(ContinuationHandle continuation) {
        InterceptedContinuation dispatchedContinuation;
        Object obj;
        CoroutineFlag probe;
        kotlin.coroutines.CoroutineContext context = continuation.getContext();
        // Fails right away if the job is cancelled, so a cancelled coroutine never yields.
        kotlinx.coroutines.JobKt.ensureActive(context);
        ContinuationHandle intercepted = kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
        if (intercepted instanceof InterceptedContinuation) {
            dispatchedContinuation = (InterceptedContinuation) intercepted;
        } else {
            dispatchedContinuation = null;
        }
        // With no dispatching continuation there is nothing to yield to, so the caller continues
        // with Unit.
        if (dispatchedContinuation == null) {
            obj = UnitValue.INSTANCE;
        } else if (DispatchHelper.isDispatchNeeded(dispatchedContinuation.dispatcher, context)) {
            dispatchedContinuation.dispatchYield(context, UnitValue.INSTANCE);
            obj = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } else {
            // When no dispatch is needed, a CoroutineFlag is added to the context to learn what
            // dispatchYield did. A false flag means suspension, and a true flag means trying to
            // run undispatched.
            probe = new CoroutineFlag();
            kotlin.coroutines.CoroutineContext plus = context.plus(probe);
            UnitValue obj2 = UnitValue.INSTANCE;
            dispatchedContinuation.dispatchYield(plus, obj2);
            if (!probe.active) {
                obj = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else {
                if (DispatchHelper.tryRunUndispatched(dispatchedContinuation)) {
                    obj = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
                } else {
                    obj = obj2;
                }
            }
        }
        // Suspension is reported to the probes before the marker is returned.
        if (obj == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            SuspendProbes.probeSuspended(continuation);
        }
        if (obj == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return obj;
        }
        return UnitValue.INSTANCE;
    }

}
