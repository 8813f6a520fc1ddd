/*
 * Each method hands its argument to the matching Okio call and returns the result. Buffering,
 * exceptions and stream behaviour therefore all come from Okio.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import okio.Okio;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Sink;
import okio.Source;

/**
 * Static forwarders to Okio; no method adds logic of its own.
 */
public abstract class OkioExtensions {

    // 缓冲汇
    public static final BufferedSink toBufferedSink(Sink sink) {
        // Buffered data reaches the wrapped sink only on flush, emit or close.
        return Okio.buffer(sink);
    }

    // 缓冲源
    public static final BufferedSource toBufferedSource(Source source) {
        return Okio.buffer(source);
    }

    // 主要用于特殊异常的判断
    public static final boolean isAssertionFailure(AssertionError e) {
        // Lets callers tell Okio's Android getsockname assertion case apart from other
        // AssertionErrors.
        return Okio.isAndroidGetsocknameError(e);
    }

    // 套接字到汇
    public static final Sink socketSink(Socket socket) throws IOException {
        // Declares IOException because Okio reads the socket's output stream, which can fail.
        return Okio.sink(socket);
    }

    // 文件到源
    public static final Source fileSource(File file) throws IOException {
        // A missing or unreadable file throws at this call, not at the first read.
        return Okio.source(file);
    }

    // 流到源
    public static final Source streamSource(InputStream inputStream) {
        return Okio.source(inputStream);
    }

    // 套接字到源
    public static final Source socketSource(Socket socket) throws IOException {
        return Okio.source(socket);
    }
}
