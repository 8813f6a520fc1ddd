/*
 * Declares a flow that can be fused with a context, a buffer capacity and an overflow policy, plus
 * a static helper that lets callers omit any of those three arguments.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FusibleChannel extends Flow {
   Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

   public abstract static class FuseDefaults {
      // Fills in default arguments selected by the bits of the mask.
      public static Flow fuse(FusibleChannel channel, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, Object marker) {
         if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
         } else {
            // Each set bit replaces one argument: mask 5 swaps in the empty context and SUSPEND
            // but keeps the caller's capacity.
            if ((mask & 1) != 0) {
               context = EmptyCoroutineContext.INSTANCE;
            }

            if ((mask & 2) != 0) {
               capacity = -3;
            }

            if ((mask & 4) != 0) {
               onBufferOverflow = BufferOverflow.SUSPEND;
            }

            return channel.fuse(context, capacity, onBufferOverflow);
         }
      }
   }
}
