package com.cylenex.smb;

import com.hierynomus.smbj.session.Session;
import app.core.RemoteFileInfo;

import java.io.File;
import java.io.IOException;

/**
 * Passes a remote path, local target file and remote entry with the session context to
 * SmbConnection.download, then returns the same localFile instance given to the constructor.
 */
public final class FileDownload implements SessionOperation<File> {
    public final String remotePath;
    public final File localFile;
    public final RemoteFileInfo remoteEntry;

    public FileDownload(String remotePath, File localFile, RemoteFileInfo remoteEntry) {
        this.remotePath = remotePath;
        this.localFile = localFile;
        this.remoteEntry = remoteEntry;
    }

    @Override
    public File execute(Session session, String share, String subPath) throws IOException {
        SmbConnection.download(remotePath, localFile, remoteEntry, session, share, subPath);
        return localFile;
    }
}
