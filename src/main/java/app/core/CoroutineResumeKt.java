package app.core;

import kotlin.Result;
import kotlin.ResultKt;

import org.jetbrains.annotations.NotNull;

public abstract class CoroutineResumeKt {
   public static final void resumeValue(@NotNull ResumableContinuation $this$resumeValue, Object value) {
      resumeDirect($this$resumeValue, value);
   }

   public static final void resumeFailure(@NotNull ResumableContinuation $this$resumeFailure, @NotNull Throwable exception) {
      resumeThrowable($this$resumeFailure, exception);
   }

   /**
    * With a ContextDispatcher in the context, the continuation is resumed undispatched through it.
    * Otherwise the value is passed as a successful Result.
    */
   public static final void resumeDirect(ResumableContinuation $this$resumeDirect, Object value) {
      ContextDispatcher dispatcher = (ContextDispatcher)$this$resumeDirect.getContext().get(ContextDispatcher.Key);
      if (dispatcher != null) {
         $this$resumeDirect.resumeUndispatched(dispatcher, value);
         return;
      }
      $this$resumeDirect.resumeWith(Result.constructor_impl(value));
   }

   public static final void resumeThrowable(@NotNull ResumableContinuation $this$resumeThrowable, @NotNull Throwable exception) {
      ContextDispatcher dispatcher = (ContextDispatcher)$this$resumeThrowable.getContext().get(ContextDispatcher.Key);
      if (dispatcher != null) {
         $this$resumeThrowable.resumeUndispatchedWithException(dispatcher, exception);
         return;
      }
      // createFailure wraps the exception so that resumeWith sees a failed Result rather than a
      // value.
      $this$resumeThrowable.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));
   }
}
