package com.brivivel.android.lib.resources.files.model;

import com.brivivel.android.lib.common.network.WebdavEntry;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's remote file: a file or folder as a
 * PROPFIND reported it. Folder paths end in "/" and have mime type "DIR".
 */
public class RemoteFile {
    private final String remotePath;
    private final String mimeType;
    private final long length;
    private final long modifiedTimestamp;
    private final String etag;

    public RemoteFile(WebdavEntry entry) {
        remotePath = entry.path();
        mimeType = entry.contentType();
        length = entry.contentLength();
        modifiedTimestamp = entry.modifiedTimestamp();
        etag = entry.etag();
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isFolder() {
        return "DIR".equals(mimeType);
    }

    public long getLength() {
        return length;
    }

    public long getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public String getEtag() {
        return etag;
    }
}
