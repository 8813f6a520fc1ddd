/*
 * Holds a remote path, a DocumentFile location and a local path, and when run with a session,
 * share and sub-path hands all six values to SmbConnection.access$3900, returning null.
 */
package com.cylenex.smb;

import com.hierynomus.smbj.session.Session;
import com.cylenex.autosync.util.DocumentFile;

public final class PathOperation implements SessionOperation<Void> {
    public final String remotePath;
    public final DocumentFile location;
    public final String localPath;

    public PathOperation(String remotePath, DocumentFile location, String localPath) {
        this.remotePath = remotePath;
        this.location = location;
        this.localPath = localPath;
    }

    @Override
    public Void execute(Session session, String share, String subPath) throws Exception {
        SmbConnection.access$3900(remotePath, location, localPath, session, share, subPath);
        return null;
    }
}
