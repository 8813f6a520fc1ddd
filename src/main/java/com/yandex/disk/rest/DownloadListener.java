/*
 * Base for download callbacks. Subclasses supply the local length, output stream, progress updates
 * and cancel check, while the metadata setters do nothing and getETag returns null unless
 * overridden.
 */
package com.yandex.disk.rest;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public abstract class DownloadListener implements ProgressListener {
    public abstract long getLocalLength();

    public abstract OutputStream getOutputStream(boolean restartFlag) throws FileNotFoundException;

    public abstract void updateProgress(long loaded, long total);

    public abstract boolean hasCancelled();

    public void setContentType(String contentType) {
    }

    public void setContentLength(long contentLength) {
    }

    public void setStartPosition(long startPosition) {
    }

    public String getETag() {
        return null;
    }
}
