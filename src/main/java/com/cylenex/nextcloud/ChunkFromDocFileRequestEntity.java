/*
 * Streams one slice of a StorageFile as an Apache Commons HttpClient request body. The slice
 * starts at a byte offset and covers at most a given length. Listeners registered through
 * addListener or addListeners are told after each block written. The progress count they get
 * starts at the slice offset, so it tracks the position within the whole file. writeRequest
 * reopens and skips the file on each call, which lets the entity report itself as repeatable.
 * Read-side failures surface as FileNotFoundException, while failures writing to the output stream
 * are rethrown unchanged.
 */
package com.cylenex.nextcloud;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.methods.RequestEntity;

import app.core.StorageFile;
import app.core.TransferListener;
import app.core.TransferProgressSource;

public class ChunkFromDocFileRequestEntity implements RequestEntity, TransferProgressSource {
    private final StorageFile file;
    private final String contentType;
    private final long length;
    private long offset;
    /**
     * Starts at offset and persists across calls to writeRequest. It only grows while below the
     * slice end.
     */
    private long progress;
    /**
     * Raw set of TransferListener. Every access locks on the set itself, so a registration waits
     * while a notification loop is running.
     */
    private final Set listeners = new HashSet();

    public ChunkFromDocFileRequestEntity(StorageFile file, String contentType, long offset, long length) {
        this.file = file;
        this.contentType = contentType;
        this.length = length;
        progress = this.offset = offset;
    }

    @Override
    public void addListener(TransferListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void addListeners(Collection listeners) {
        synchronized (this.listeners) {
            this.listeners.addAll(listeners);
        }
    }

    @Override
    public long getContentLength() {
        // Bytes actually left in the slice: a 10,000-byte file with offset 8,000 and length 4,096
        // gives 2,000.
        return Math.min(length, file.length() - offset);
    }

    @Override
    public String getContentType() { return contentType;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void writeRequest(OutputStream outstream) throws IOException {
        // An offset at or past the end of the file writes nothing and returns without opening the
        // file.
        if (offset >= file.length())
            return;

        InputStream instream = null;
        try {
            byte[] buffer = new byte[8192];
            int l;

            instream = file.openInputStream();
            // skip may move fewer bytes than asked. A short skip throws here, and the IOException
            // handler below then rewraps it as FileNotFoundException.
            final long shard = instream.skip(offset);
            if (shard != offset) {
                throw new IOException("Cannot skip to offset position of file " + file.getRawPath() +
                        ". Wanted position: " + offset + ", actual: " + shard);
            }
            long size = file.length();
            // Total size handed to listeners, with a zero length replaced by -1.
            if (size == 0) size = -1;
            long sent = shard;
            // end is an absolute file position. In the example above it is min(8,000 + 4,096,
            // 10,000) = 10,000. One read of min(8,192, 2,000) = 2,000 bytes finishes the slice,
            // and listeners get (2,000, 10,000, 10,000, path).
            final long end = Math.min(shard + length, file.length());
            while (sent < end) {
                l = instream.read(buffer, 0, (int) Math.min(buffer.length, end - sent));
                // Output errors are wrapped in WriteException so they bypass the IOException
                // handler, which converts read errors, and are unwrapped again at the end.
                try {
                    outstream.write(buffer, 0, l);
                    sent += l;
                } catch (IOException ex){
                    throw new WriteException(ex);
                }
                // Once progress has reached end, the guard keeps a repeated write from pushing it
                // further.
                if (progress < end)
                    progress += l;
                synchronized (this.listeners) {
                    for (TransferListener listener : (Set<TransferListener>) this.listeners)
                        listener.onProgress(l, progress, size, file.getPath());
                }
            }
        } catch (IOException ex) {
            // Rethrow FileNotFoundException to report missing local file
            if (ex instanceof FileNotFoundException)
                throw ex;

            // Wrap other Exceptions
            FileNotFoundException wrapper = new FileNotFoundException("Exception reading source file");
            // Keeps the original read error as the cause of the FileNotFoundException.
            wrapper.initCause(ex);
            throw wrapper;

        } catch (WriteException e) {
            throw e.getWrapped();
        }
        finally {
            // The stream is closed on every path; an exception from close propagates to the
            // caller.
            if (instream != null)
                instream.close();
        }
    }

    /**
     * Checked carrier for an output-side IOException. It does not extend IOException, so it passes
     * the read-error handler untouched.
     */
    static class WriteException extends Exception {
        IOException mWrapped;

        WriteException(IOException e) {
            mWrapped = e;
        }

        IOException getWrapped() {
            return mWrapped;
        }
    }
}
