/*
 * Wraps the content resolver's stream so that closing it logs the path at verbose level before the
 * stream is flushed and closed.
 */
package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a SAF document opened by StorageFile. Writes go straight to the content
 * resolver's stream; the path names the file in the log.
 */
public final class SafOutputStream extends FilterOutputStream {

    private final String path;

    public SafOutputStream(String path, OutputStream out) {
        super(out);
        this.path = path;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Without this override, FilterOutputStream would write the array one byte at a time. Here
        // the whole range goes to the underlying stream in one call.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        FileLogger.verbose("Close for write: path={}", path);
        super.close();
    }
}
