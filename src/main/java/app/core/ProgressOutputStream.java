/*
 * Sits between a writer and the real stream. Each write goes to the target first, then the count
 * grows and the tracker is given the new total. flush and close only pass through to the target.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a stream and reports the running byte total to a progress tracker, which also stops the
 * transfer once the sync is cancelled. The count starts at initialBytes, so a resumed transfer
 * reports its true offset.
 */
public final class ProgressOutputStream extends OutputStream {
    private final OutputStream target;
    private final TransferProgressTracker progressTracker;
    /**
     * Starts at initialBytes: with 1000 bytes already sent, writing 500 more reports 1500.
     */
    private long bytesWritten;

    public ProgressOutputStream(OutputStream target, boolean debugLogging, long initialBytes, long totalBytes, ProgressListener2 listener) {
        this.target = target;
        this.bytesWritten = initialBytes;
        this.progressTracker = new TransferProgressTracker(debugLogging, initialBytes, totalBytes, listener);
    }

    @Override
    public void write(int b) throws IOException {
        target.write(b);
        bytesWritten++;
        progressTracker.update(bytesWritten);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // If the target throws, the count and the tracker are left untouched, so only bytes
        // actually written are reported.
        target.write(buffer, offset, count);
        bytesWritten += count;
        progressTracker.update(bytesWritten);
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void close() throws IOException {
        target.close();
    }
}
