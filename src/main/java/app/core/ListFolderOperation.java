/*
 * Sends a PROPFIND for all properties at depth 1 to the WebDAV URI plus the encoded remotePath,
 * with 40000 and 5000 ms timeouts. Only status 207 is accepted, and every entry of the multistatus
 * body becomes one RemoteFile, in server order. Any other status fails after the body is drained,
 * and any parse error or other exception gives a failed result. The connection is released on
 * every path.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavEntry;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.resources.files.model.RemoteFile;

import java.util.ArrayList;

import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

/**
 * Lists a folder with a depth-1 PROPFIND. The data holds a RemoteFile for the folder itself and
 * one for each child.
 */
public class ListFolderOperation extends RemoteOperation {
    /**
     * A path below the WebDAV root; run encodes it, so it is expected unencoded.
     */
    private final String remotePath;

    public ListFolderOperation(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        PropFindMethod method = null;
        try {
            method = new PropFindMethod(client.getWebdavUri() + WebdavUtils.encodePath(remotePath),
                    WebdavUtils.getAllPropSet(), DavConstants.DEPTH_1);
            int status = client.executeMethod(method, 40000, 5000);
            if (status != 207) {
                client.exhaustResponse(method.getResponseBodyAsStream());
                return new RemoteOperationResult(false, method);
            }
            ArrayList<Object> files = new ArrayList<>();
            // The path part of the WebDAV endpoint is handed to every WebdavEntry along with its
            // response.
            String splitElement = client.getWebdavUri().getPath();
            for (MultiStatusResponse response : method.getResponseBodyAsMultiStatus().getResponses()) {
                files.add(new RemoteFile(new WebdavEntry(response, splitElement)));
            }
            RemoteOperationResult result = new RemoteOperationResult(true, method);
            result.setData(files);
            return result;
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) method.releaseConnection();
        }
    }
}
