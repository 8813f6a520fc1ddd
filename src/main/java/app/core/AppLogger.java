/*
 * Queues Config tasks on a single-thread executor, so each task starts only after the previous one
 * finishes.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker behind LoggerHolder: one background thread that runs each Config handed to apply,
 * in the order given. The login forms run their connection attempts here.
 */
public final class AppLogger {
    public interface Config {
        void run();
    }

    /**
     * Each AppLogger owns its own thread, and create returns a new instance on every call.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AppLogger create() {
        return new AppLogger();
    }

    public void apply(Config config) {
        executor.execute(config::run);
    }
}
