package app.core;

import java.util.concurrent.Executor;

/**
 * Singleton that forwards every call to a swappable delegate. Assigning delegate redirects all
 * later calls made through the static executors.
 */
public class ThreadDispatcher extends ExecutorDelegate {
    public final ExecutorDelegate defaultDelegate = new DefaultExecutorDelegate();
    public ExecutorDelegate delegate = defaultDelegate;

    public static volatile ThreadDispatcher instance;
    /**
     * The lambdas look up getInstance() on each run, so they never hold a stale instance or
     * delegate.
     */
    public static final Executor WORKER_EXECUTOR = r -> getInstance().executeWork(r);
    public static final Executor MAIN_EXECUTOR = r -> getInstance().postToMain(r);
    public static Executor getMainExecutor() { return MAIN_EXECUTOR; }

    /**
     * Double-checked locking; it relies on instance being volatile so other threads never see a
     * partly built object.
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

    @Override public void postToMain(Runnable r) { delegate.postToMain(r); }

    @Override public boolean isMainThread() { return delegate.isMainThread(); }

    @Override public void executeWork(Runnable r) { delegate.executeWork(r); }
}
