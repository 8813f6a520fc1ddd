/*
 * Sends a whole StorageFile as an Apache Commons HttpClient request body and reports progress to
 * registered TransferListener objects after each block. writeRequest opens a fresh stream and
 * counts bytes from zero on every call, so the body can be resent, as isRepeatable states.
 * FileNotFoundException from reading passes through as is, and other read failures come out as an
 * IOException with the original cause. Failures writing to the output stream are rethrown
 * unchanged, and errors while closing the input are ignored.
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

public class DocFileRequestEntity implements RequestEntity, TransferProgressSource {

    /**
     * Raw listener set, locked on itself for both registration and notification.
     */
    private final Set listeners = new HashSet();
    private final StorageFile file;
    private final String contentType;

    public DocFileRequestEntity(final StorageFile file, final String contentType) {
        super();
        this.file = file;
        this.contentType = contentType;
        // The check follows the assignments, but the exception means no instance with a null file
        // is ever returned.
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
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
        // Read from the file on each call, so it reflects the file's length at the moment it is
        // asked.
        return file.length();
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void writeRequest(final OutputStream out) throws IOException {
        byte[] tmp = new byte[8192];
        int i;
        long count = 0;
        long size = file.length();
        // Total size given to listeners, with zero replaced by -1.
        if (size == 0) size = -1;
        InputStream instream = null;
        try {
            instream = file.openInputStream();
            // Loops until read returns -1. Each block is written, added to count, then announced
            // as (block size, running total, total size, path). If every read fills the buffer, a
            // 20,000-byte file gives totals 8,192, 16,384 and 20,000.
            while ((i = instream.read(tmp)) >= 0) {
                try {
                    out.write(tmp, 0, i);
                } catch (IOException ex){
                    // Wrapping output errors keeps them out of the read-error handler below; the
                    // final catch unwraps them.
                    WriteException e = new WriteException(ex);
                    throw e;
                }
                count += i;
                synchronized (this.listeners) {
                    for (TransferListener listener : (Iterable<TransferListener>)this.listeners)
                        listener.onProgress(i, count, size, file.getPath());
                }
            }

        } catch (IOException ex) {
            // Rethrow FileNotFoundException to report missing local file
            if (ex instanceof FileNotFoundException)
                throw ex;

            // Wrap other Exceptions
            throw new IOException("Error reading source file", ex);

        } catch (WriteException e) {
            throw e.getWrapped();
        }
        finally {
            // A failure while closing is swallowed, so it cannot replace an error already being
            // thrown or fail a finished transfer.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Checked carrier for an output-side IOException, outside the IOException hierarchy so the
     * read handler does not catch it.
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
