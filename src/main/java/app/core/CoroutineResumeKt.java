/*
 * Resumes a CancellableContinuation with a value or an exception. When its context has a
 * CoroutineDispatcher the resume is undispatched on it; otherwise resumeWith is used. resumeValue
 * and resumeFailure only forward to resumeDirect and resumeThrowable.
 */
package app.core;

import kotlin.Result;
import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public abstract class CoroutineResumeKt {
   public static final void resumeValue(@NotNull CancellableContinuation $this$resumeValue, Object value) {
      resumeDirect($this$resumeValue, value);
   }

   public static final void resumeFailure(@NotNull CancellableContinuation $this$resumeFailure, @NotNull Throwable exception) {
      resumeThrowable($this$resumeFailure, exception);
   }

   /**
    * With a CoroutineDispatcher in the context, the continuation is resumed undispatched through it.
    * Otherwise the value is passed as a successful Result.
    */
   public static final void resumeDirect(CancellableContinuation $this$resumeDirect, Object value) {
      CoroutineDispatcher dispatcher = (CoroutineDispatcher)$this$resumeDirect.getContext().get(CoroutineDispatcher.Key);
      if (dispatcher != null) {
         $this$resumeDirect.resumeUndispatched(dispatcher, value);
         return;
      }
      $this$resumeDirect.resumeWith(value);
   }

   /**
    * Mirrors resumeDirect for failures, so with a dispatcher present the exception reaches the
    * continuation without a dispatch step, on the calling thread.
    */
   public static final void resumeThrowable(@NotNull CancellableContinuation $this$resumeThrowable, @NotNull Throwable exception) {
      CoroutineDispatcher dispatcher = (CoroutineDispatcher)$this$resumeThrowable.getContext().get(CoroutineDispatcher.Key);
      if (dispatcher != null) {
         $this$resumeThrowable.resumeUndispatchedWithException(dispatcher, exception);
         return;
      }
      // The exception has to be wrapped by createFailure, since resumeWith would read a bare
      // Throwable as a successful value.
      $this$resumeThrowable.resumeWith(ResultKt.createFailure(exception));
   }
}
