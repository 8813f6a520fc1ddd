/*
 * Lazily creates a single BackgroundExecutor on the first enqueue call and hands each task to it.
 */
package com.cylenex.autosync.util

import app.core.BackgroundExecutor

/**
 * Singleton wrapper around [BackgroundExecutor].
 */
object SharedQueue {
    private var queue: BackgroundExecutor? = null

    @JvmStatic
    fun enqueue(task: BackgroundExecutor.Task) {
        if (queue == null) {
            synchronized(SharedQueue::class.java) {
                // Checked again under the lock so two racing first calls create one executor.
                if (queue == null) {
                    queue = BackgroundExecutor.newInstance()
                }
            }
        }
        queue!!.execute(task)
    }
}
