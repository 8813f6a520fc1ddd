/*
 * Each size comes from reading the whole resource into memory. A missing resource and a failed
 * read both give 0, so callers cannot tell them apart.
 */
package com.cylenex.autosync.sync

/**
 * Sizes in bytes of the "cert" and "kill" resources on the app's class path, sent with the config
 * request ("rc" and "rk"); 0 when a resource is absent.
 */
class FolderPairSync {

    companion object {
        fun readCertResourceSize(): Int = readResourceSize("cert")

        fun readKillResourceSize(): Int = readResourceSize("kill")

        private fun readResourceSize(name: String): Int = try {
            FolderPairSync::class.java.classLoader?.getResourceAsStream(name)?.use { it.readBytes().size } ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
