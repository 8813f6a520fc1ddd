/*
 * Both digests feed the stream to a MessageDigest in 8192-byte chunks and hex-encode the result,
 * which gives 40 characters for SHA-1 and 32 for MD5.
 */
package app.core

import java.io.InputStream
import java.security.MessageDigest

/**
 * Hex digests of a stream's contents. The stream is read to its end, not closed.
 */
object Hashing {
    fun sha1(input: InputStream): String = digest("SHA-1", input)

    fun md5(input: InputStream): String = digest("MD5", input)

    private fun digest(algorithm: String, input: InputStream): String {
        val digest = MessageDigest.getInstance(algorithm)
        val buf = ByteArray(8192)
        while (true) {
            val len = input.read(buf)
            // Only -1 ends the loop; a read of 0 bytes just repeats.
            if (len < 0) break
            digest.update(buf, 0, len)
        }
        return HexEncoder.encode(digest.digest())
    }
}
