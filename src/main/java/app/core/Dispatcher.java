package app.core;

import java.util.concurrent.Executor;

// default post implementation sends to dispatcher
public interface Dispatcher {
    Dispatcher2 getScope();

    Executor getExecutor();

    TaskRunner getDispatcher();

    /**
     * Runs r through getDispatcher(), not getExecutor(); override to change.
     */
    default void post(Runnable r) {
        getDispatcher().execute(r);
        }
}
