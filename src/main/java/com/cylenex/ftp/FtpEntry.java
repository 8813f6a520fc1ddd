/*
 * Pairs an account-relative path with optional listing data for one FTP item; an entry without
 * listing data reports a folder with size -1 and time 0.
 */
package com.cylenex.ftp;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;

import app.core.RemoteFileInfo;

/**
 * A file or folder on an FTP server. Without listing data it is a folder.
 */
public final class FtpEntry extends RemoteFileInfo {
    private final String path;
    private final FTPFile file;

    FtpEntry(String path, FTPFile file) {
        this.path = path;
        this.file = file;
    }

    @Override
    public String getName() {
        // The root has an empty name.
        return "/".equals(path) ? "" : new File(path).getName();
    }

    @Override
    public long getModifiedTime() {
        return file == null || file.getTimestamp() == null ? 0L : file.getTimestamp().getTimeInMillis();
    }

    @Override
    public String getParentFolder() {
        String parent = new File(path).getParent();
        // A top-level item such as '/a.txt' and the root itself both report '/' as parent.
        return parent != null ? parent : "/";
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return file == null ? -1L : file.getSize();
    }

    @Override
    public boolean isDirectory() {
        return file == null || file.isDirectory();
    }
}
