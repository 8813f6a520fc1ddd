/*
 * Performs a WebDAV upload. run clears the cancel flag and calls upload, which wraps the local
 * file in a request entity carrying the registered listeners and passes it to put. put builds a
 * PUT to the client's WebDAV URI plus the encoded path, adds headers through the overridable
 * addHeaders, executes it and drains the response. While a request is running, putMethod holds it
 * so that cancel, called from another thread, can abort it; any exception after a cancel is then
 * reported as an OperationCancelledException result. Subclasses can override upload and
 * addHeaders, or call put with other entities.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.OperationCancelledException;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.cylenex.nextcloud.DocFileRequestEntity;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * Uploads a local file with one PUT, sending its modification time (seconds) as X-OC-Mtime. A
 * cancel aborts the request.
 */
public class UploadFileOperation extends RemoteOperation {
    protected final StorageFile localFile;
    protected final String remotePath;
    protected final String mimeType;
    protected final String lastModified;
    /**
     * A set, so a listener added twice is registered once.
     */
    protected final Set<TransferListener> listeners = new HashSet<>();
    /**
     * Volatile, so a cancel from another thread is seen by run and put without locking.
     */
    private volatile boolean cancelled;
    private PutMethod putMethod;

    public UploadFileOperation(StorageFile localFile, String remotePath, String mimeType, String lastModified) {
        this.localFile = localFile;
        this.remotePath = remotePath;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
    }

    public void addProgressListener(TransferListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The flag is set before aborting so the failure the abort causes is recognised as a cancel in
     * run; if no request is active, the flag alone stops put before it starts one.
     */
    public void cancel() {
        cancelled = true;
        PutMethod method = putMethod;
        if (method != null) method.abort();
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        // Cleared at the start of every run, so the operation can run again after an earlier
        // cancel.
        cancelled = false;
        try {
            return upload(client);
        } catch (Exception e) {
            // After a cancel, any failure, such as the one an aborted request raises, becomes an
            // OperationCancelledException result; other failures keep their own exception.
            return new RemoteOperationResult(cancelled ? new OperationCancelledException() : e);
        }
    }

    protected RemoteOperationResult upload(OwnCloudClient client) throws Exception {
        DocFileRequestEntity entity = new DocFileRequestEntity(localFile, mimeType);
        entity.addListeners(listeners);
        return put(client, remotePath, entity);
    }

    protected void addHeaders(PutMethod method) {
        method.addRequestHeader("X-OC-Mtime", lastModified);
    }

    /** Sends one PUT; the result fails on any status but 200, 201 and 204. */
    protected RemoteOperationResult put(OwnCloudClient client, String path, RequestEntity entity) throws Exception {
        // Checked before the request is built, so a cancel between the steps of an upload stops
        // the next PUT.
        if (cancelled) throw new OperationCancelledException();
        PutMethod method = new PutMethod(client.getWebdavUri() + WebdavUtils.encodePath(path));
        // Published before the request executes, so cancel can reach it while it runs.
        putMethod = method;
        try {
            method.setRequestEntity(entity);
            addHeaders(method);
            int status = client.executeMethod(method);
            // The response body is read to its end before release, so the connection can be
            // reused.
            client.exhaustResponse(method.getResponseBodyAsStream());
            return new RemoteOperationResult(status == 200 || status == 201 || status == 204, method);
        } finally {
            // Cleared first, so a later cancel does not abort a method whose connection has been
            // released.
            putMethod = null;
            method.releaseConnection();
        }
    }
}
