package com.cylenex.smb;

import com.hierynomus.smbj.session.Session;

/**
 * Forwards remotePath and rootFile with the session context to SmbConnection.remove. Execute
 * always returns null.
 */
public final class RootOperation implements SessionOperation<Void> {
    public final String remotePath;
    public final SmbFileEntry rootFile;

    public RootOperation(String remotePath, SmbFileEntry rootFile) {
        this.remotePath = remotePath;
        this.rootFile = rootFile;
    }

    @Override
    public Void execute(Session session, String share, String subPath) throws Exception {
        SmbConnection.remove(remotePath, rootFile, session, share, subPath);
        return null;
    }
}
