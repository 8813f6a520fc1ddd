/*
 * Declares a suspending-style execute that takes a two-argument block with its Continuation, plus
 * a UiSettings accessor.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface SuspendingHandler {
    Object execute(Function2 block, Continuation continuation);

    UiSettings getContext();
}
