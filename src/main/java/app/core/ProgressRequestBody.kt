/*
 * Copies the stream to OkHttp's sink in 8 KiB chunks until read returns -1, reporting the running
 * total after each chunk. contentLength returns the given length, which OkHttp uses as the body's
 * declared length.
 */
package app.core

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.InputStream

/**
 * Request body streamed from an input stream of known length, reporting the bytes sent so far.
 */
class ProgressRequestBody(
    private val input: InputStream,
    private val length: Long,
    private val listener: ProgressListener2
) : RequestBody() {
    override fun contentType(): MediaType = "application/octet-stream".toMediaType()

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val buf = ByteArray(8192)
        var sent = 0L
        while (true) {
            val len = input.read(buf)
            if (len < 0) break
            sink.write(buf, 0, len)
            sent += len
            // With full reads, 20,000 bytes are reported as 8192, 16384 and 20000.
            listener.onProgress(sent)
        }
    }
}
