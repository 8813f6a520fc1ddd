/*
 * Builds the target path next to the old one and sends a single WebDAV MOVE, which succeeds on 201
 * or 204. An unchanged name returns OK without contacting the server.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.io.File;

import org.apache.jackrabbit.webdav.client.methods.MoveMethod;

/**
 * Renames an entry within its folder with MOVE. An existing entry under the new name is not
 * overwritten.
 */
public class RenameFileOperation extends RemoteOperation {
    private final String oldName;
    private final String oldRemotePath;
    private final String newName;
    private final boolean isFolder;

    public RenameFileOperation(String oldName, String oldRemotePath, String newName, boolean isFolder) {
        this.oldName = oldName;
        this.oldRemotePath = oldRemotePath;
        this.newName = newName;
        this.isFolder = isFolder;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        if (newName.equals(oldName)) {
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.OK);
        }
        // Joins the parent of oldRemotePath with newName, plus a trailing / for folders.
        // "/docs/a.txt" renamed to "b.txt" gives "/docs/b.txt", and folder "/docs/old/" renamed to
        // "new" gives "/docs/new/".
        String newRemotePath = new File(new File(oldRemotePath).getParentFile(), newName).getPath() + (isFolder ? "/" : "");
        MoveMethod method = null;
        try {
            method = new MoveMethod(client.getWebdavUri() + WebdavUtils.encodePath(oldRemotePath),
                    client.getWebdavUri() + WebdavUtils.encodePath(newRemotePath), false);
            int status = client.executeMethod(method, 30000, 5000);
            client.exhaustResponse(method.getResponseBodyAsStream());
            return new RemoteOperationResult(status == 201 || status == 204, method);
        } catch (Exception e) {
            // Exceptions become failed results, and the finally block releases the connection on
            // every path.
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) method.releaseConnection();
        }
    }
}
