/*
 * A null response is skipped, and an exception from close is logged as a warning instead of
 * thrown.
 */
package app.core

import okhttp3.Response

object HttpUtils {
    fun closeQuietly(response: Response?) {
        try {
            response?.close()
        } catch (e: Exception) {
            FileLogger.warn("Can't close http response", e)
        }
    }
}
