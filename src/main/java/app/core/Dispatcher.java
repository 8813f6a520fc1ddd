/*
 * Groups three execution targets: a coroutine dispatcher, an Executor and a SerialExecutor;
 * implementers supply only the getters, since post is built on getDispatcher.
 */
package app.core;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;
import java.util.concurrent.Executor;
import kotlinx.coroutines.CoroutineDispatcher;

// default post implementation sends to dispatcher
public interface Dispatcher {
    CoroutineDispatcher getScope();

    Executor getExecutor();

    SerialExecutor getDispatcher();

    default void post(Runnable r) {
        getDispatcher().execute(r);
        }
}
