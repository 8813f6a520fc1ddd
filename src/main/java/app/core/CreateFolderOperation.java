/*
 * Runs a WebDAV MKCOL for remotePath and turns every outcome, including exceptions, into a
 * RemoteOperationResult instead of throwing. When createFullPath is set, a 409 makes run recurse
 * on the parent path and then retry the original folder once after the parent succeeds.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.io.File;

import org.apache.jackrabbit.webdav.client.methods.MkColMethod;

/**
 * Creates a folder with MKCOL. With createFullPath, missing parents are created first when the
 * server answers 409 Conflict.
 */
public class CreateFolderOperation extends RemoteOperation {
    private final String remotePath;
    private final boolean createFullPath;

    public CreateFolderOperation(String remotePath, boolean createFullPath) {
        this.remotePath = remotePath;
        this.createFullPath = createFullPath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        RemoteOperationResult result = createFolder(client);
        String parent = new File(remotePath).getParent();
        // Recursion stops at the root, where getParent is null. Example: with none of /a/b/c
        // present, /a/b/c and /a/b get 409, /a is created, and then /a/b and /a/b/c are retried.
        if (!result.isSuccess() && createFullPath && result.getHttpCode() == 409 && parent != null) {
            result = new CreateFolderOperation(parent, true).run(client);
            if (result.isSuccess()) {
                result = createFolder(client);
            }
        }
        return result;
    }

    private RemoteOperationResult createFolder(OwnCloudClient client) {
        MkColMethod method = null;
        try {
            method = new MkColMethod(client.getWebdavUri() + WebdavUtils.encodePath(remotePath));
            int status = client.executeMethod(method, 30000, 5000);
            client.exhaustResponse(method.getResponseBodyAsStream());
            // Only 201 Created counts as success; any other status gives a failure result.
            return new RemoteOperationResult(status == 201, method);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) method.releaseConnection();
        }
    }
}
