/*
 * Runs each submitted task on one shared cached thread pool, which reuses idle threads and creates
 * new ones when none is free, so no task waits for another to finish.
 */
package app.core

import java.util.concurrent.Executors

/**
 * Runs short background tasks, such as a sign-in, off the caller's thread.
 */
object TaskExecutor {
    private val executor = Executors.newCachedThreadPool()

    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
