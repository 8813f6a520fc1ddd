/*
 * Wraps a single-thread executor, so tasks given to one instance run in submission order and never
 * in parallel. The companion's execute forwards to the shared instance, while each newInstance
 * queue runs independently of it.
 */
package app.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs tasks one after another on a background thread. [instance] is the shared queue;
 * [newInstance] gives a queue of its own.
 */
class BackgroundExecutor private constructor() {
    fun interface Task {
        fun run()
    }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(task: Task) {
        executor.execute { task.run() }
    }

    companion object {
        @JvmField
        val instance = BackgroundExecutor()

        @JvmStatic
        fun newInstance(): BackgroundExecutor = BackgroundExecutor()

        fun execute(task: Task) {
            instance.execute(task)
        }
    }
}
