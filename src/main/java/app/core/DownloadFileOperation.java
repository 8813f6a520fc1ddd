/*
 * Runs one GET. A non-200 status drains the body and returns failure; otherwise the body is
 * streamed in 8 KiB chunks into localPath, with parent folders created first. Every exception,
 * including cancellation and a short body, becomes a failure result after the local file is
 * deleted, and a created method's connection is released in every case.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.OperationCancelledException;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Downloads a remote file with GET into localPath, reporting progress to the listeners. A cancel
 * stops the transfer and removes the partial file.
 */
public class DownloadFileOperation extends RemoteOperation {
    private final String remotePath;
    private final String localPath;
    /**
     * Guarded by its own lock because listeners may be added while run iterates; a listener added
     * twice is held once.
     */
    private final Set<TransferListener> listeners = new HashSet<>();
    /**
     * Volatile so that a cancel from another thread is seen by the copy loop.
     */
    private volatile boolean cancelled;

    public DownloadFileOperation(String remotePath, String localPath) {
        this.remotePath = remotePath;
        this.localPath = localPath;
    }

    public void addProgressListener(TransferListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        GetMethod method = null;
        File file = new File(localPath);
        try {
            method = new GetMethod(client.getWebdavUri() + WebdavUtils.encodePath(remotePath));
            int status = client.executeMethod(method);
            if (status != 200) {
                client.exhaustResponse(method.getResponseBodyAsStream());
                return new RemoteOperationResult(false, method);
            }
            // Minus one when the server sends no length, in which case the size check below is
            // skipped.
            long total = method.getResponseContentLength();
            long transferred = 0;
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (InputStream in = method.getResponseBodyAsStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    if (cancelled) {
                        method.abort();
                        throw new OperationCancelledException();
                    }
                    out.write(buffer, 0, read);
                    transferred += read;
                    synchronized (listeners) {
                        for (TransferListener listener : listeners) {
                            // Example: a 20000-byte body read in full buffers gives calls with
                            // 8192/8192, 8192/16384 and 3616/20000.
                            listener.onProgress(read, transferred, total, localPath);
                        }
                    }
                }
            }
            // Example: a declared length of 1000 with 600 bytes received throws here, and the
            // catch deletes the file.
            if (total >= 0 && transferred != total) {
                throw new IOException("Download of " + remotePath + " ended after " + transferred + " of " + total + " bytes");
            }
            return new RemoteOperationResult(true, method);
        } catch (Exception e) {
            // Also runs when the request itself throws, so any file already at localPath is
            // deleted then too.
            file.delete();
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) method.releaseConnection();
        }
    }
}
