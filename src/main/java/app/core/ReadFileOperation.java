/*
 * Fetches the WebDAV properties of one remote path with a PROPFIND and, on success, returns them
 * as a single-entry list holding a RemoteFile. Failures by status or exception become unsuccessful
 * results, and the connection is released on every path.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavEntry;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.LibraryLog;
import com.brivivel.android.lib.resources.files.model.RemoteFile;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

/**
 * Read a remote file.
 *
 * Returns a remote file
 */
public class ReadFileOperation extends com.brivivel.android.lib.common.operations.RemoteOperation {

    public static final String TAG = "P80";

    public String remotePath;

    public ReadFileOperation(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        RemoteOperationResult result = null;
        HttpMethodBase method = null;

        try {
            // Depth 0 requests the resource itself, not its children; the path is encoded before
            // being appended to the WebDAV base URI.
            method = new PropFindMethod(client.getWebdavUri() + WebdavUtils.encodePath(remotePath),
                    WebdavUtils.getAllPropSet(), 0);

            int status = client.executeMethod(method, 40000, 5000);

            // 207 is the WebDAV multi-status code
            if (status == 207 || status == 200) {
                MultiStatus response = ((PropFindMethod) method).getResponseBodyAsMultiStatus();

                // Only the first response entry is used.
                WebdavEntry we = new WebdavEntry(response.getResponses()[0],
                        client.getWebdavUri().getPath());
                RemoteFile file =  new RemoteFile(we);

                ArrayList<Object> files = new ArrayList<>();
                files.add(file);
                // The data is a one-element list, so callers read the file at index 0.
                result = new RemoteOperationResult(true, method);
                result.setData(files);
            } else {
                result = new RemoteOperationResult(false, method);
                client.exhaustResponse(method.getResponseBodyAsStream());
            }

        } catch (Exception e) {
            // Any exception, including a failed parse of the response, becomes a failed result
            // carrying that exception and is logged with the path.
            result = new RemoteOperationResult(e);
            LibraryLog.error(TAG, "Read file " + remotePath + " failed: " + result.getLogMessage(), result.getException());
        } finally {
            if (method != null)
                method.releaseConnection();
        }

        return result;
    }
}
