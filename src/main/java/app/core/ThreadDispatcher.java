/*
 * Process-wide TaskExecutor that forwards main-thread and disk-I/O work to a swappable delegate,
 * with a lazily created singleton. Its executors look up the singleton on each call, so replacing
 * the delegate redirects work already routed through them.
 */
package app.core;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import java.util.concurrent.Executor;

public class ThreadDispatcher extends TaskExecutor {
    public final TaskExecutor defaultDelegate = new DefaultTaskExecutor();
    /**
     * Starts as the default executor; reassigning it changes where all later work runs.
     */
    public TaskExecutor delegate = defaultDelegate;

    public static volatile ThreadDispatcher instance;
    /**
     * Resolves getInstance per task, not once, so delegate swaps take effect.
     */
    public static final Executor WORKER_EXECUTOR = r -> getInstance().executeOnDiskIO(r);
    public static final Executor MAIN_EXECUTOR = r -> getInstance().postToMainThread(r);
    public static Executor getMainExecutor() { return MAIN_EXECUTOR; }

    /**
     * Double-checked locking. The volatile field makes the fast path see a fully built instance,
     * and the lock stops two threads from creating separate singletons.
     */
    public static ThreadDispatcher getInstance() {
        if (instance != null)
            return instance;

        synchronized (ThreadDispatcher.class) {
            if (instance == null)
                instance = new ThreadDispatcher();
        }
        return instance;
    }

    @Override public void postToMainThread(Runnable r) { delegate.postToMainThread(r); }

    @Override public boolean isMainThread() { return delegate.isMainThread(); }

    @Override public void executeOnDiskIO(Runnable r) { delegate.executeOnDiskIO(r); }
}
