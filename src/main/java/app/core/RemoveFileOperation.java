/*
 * Sends one WebDAV DELETE for the encoded path under the client's WebDAV URI, and turns the
 * outcome into a RemoteOperationResult.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;

/**
 * Deletes a file, or a folder with everything in it, with DELETE.
 */
public class RemoveFileOperation extends RemoteOperation {
    private final String remotePath;

    public RemoveFileOperation(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        DeleteMethod method = null;
        try {
            method = new DeleteMethod(client.getWebdavUri() + WebdavUtils.encodePath(remotePath));
            int status = client.executeMethod(method, 30000, 5000);
            // The rest of the response body is read before the result is built.
            client.exhaustResponse(method.getResponseBodyAsStream());
            // Only 204 and 200 count as success. Any other status gives a failed result that still
            // carries the method.
            return new RemoteOperationResult(status == 204 || status == 200, method);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) method.releaseConnection();
        }
    }
}
