/*
 * Callback contract for incoming HTTP/2 stream events: data frames, request and response headers,
 * and stream resets. NO_OP is a shared implementation that consumes data and accepts every event,
 * and the Companion singleton holds it.
 */
package app.core;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okio.BufferedSource;
import kotlin.jvm.internal.Intrinsics;

public interface Http2Handler {
    public static final Companion companion = Companion.INSTANCE;
    public static final Http2Handler NO_OP = new Companion.NoOpHandler();

    /**
     * Implementations must consume or skip exactly byteCount bytes from source, or the following
     * frames are misread.
     */
    boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException;

    boolean onRequestHeaders(int streamId, List requestHeaders);

    boolean onResponseHeaders(int streamId, List responseHeaders, boolean inFinished);

    void onRstStream(int streamId, ErrorCode errorCode);

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        /**
         * Discards every event while keeping the stream readable.
         */
        private static final class NoOpHandler implements Http2Handler {
            @Override
            public boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException {
                Intrinsics.checkNotNullParameter(source, "source");
                // Skips the payload so the source sits at the start of the next frame.
                source.skip(byteCount);
                // Every callback in this handler returns true.
                return true;
            }

            @Override
            public boolean onRequestHeaders(int streamId, List requestHeaders) {
                Intrinsics.checkNotNullParameter(requestHeaders, "requestHeaders");
                return true;
            }

            @Override
            public boolean onResponseHeaders(int streamId, List responseHeaders, boolean inFinished) {
                Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
                return true;
            }

            @Override
            public void onRstStream(int streamId, ErrorCode errorCode) {
                // Only null-checks the code; the reset is otherwise ignored.
                Intrinsics.checkNotNullParameter(errorCode, "errorCode");
            }

            public NoOpHandler() {
            }
        }
    }
}
