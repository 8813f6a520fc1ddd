/*
 * Creates one TaskRunner on the first register() call and runs each callback on it.
 */
package com.cylenex.autosync.util

import tt.TaskRunner

object SdkHolder {
    private var sdk: TaskRunner? = null

    @JvmStatic
    fun register(callback: TaskRunner.Task) {
        if (sdk == null) {
            synchronized(SdkHolder::class.java) {
                // Rechecked under the lock so that racing first calls create one runner.
                if (sdk == null) {
                    sdk = TaskRunner.create()
                }
            }
        }
        sdk!!.run(callback)
    }
}
