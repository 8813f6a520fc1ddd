package app.core;

public interface SuspendingHandler {
    /**
     * Takes a Continuation, so it follows the suspend-function calling convention.
     */
    Object execute(BiFunction block, Continuation continuation);

    UiSettings getContext();
}
