/*
 * Adapts an SFTP attribute set and a caller-relative path to RemoteFileInfo. Null attributes mark
 * the synthetic root and home-directory entries that need no server call: they count as folders
 * with unknown size and zero time. The Factory is the only way to create entries.
 */
package com.cylenex.sftp;

import java.io.File;

import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.FileMode;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.RemoteFileInfo;

public final class SftpEntry extends RemoteFileInfo {
    /**
     * Null only for the synthetic entries made by forRoot and forHomeDirectory.
     */
    private final FileAttributes attributes;
    /**
     * Relative to the account's base path, as passed in by the caller, not the resolved server
     * path.
     */
    private final String path;

    public static final Factory factory = new Factory(null);

    private SftpEntry(String path, FileAttributes attributes) {
        this.path = path;
        this.attributes = attributes;
    }

    public /* synthetic */ SftpEntry(String path, FileAttributes attributes, DefaultConstructorMarker defaultConstructorMarker) {
        this(path, attributes);
    }

    @Override
    public String getName() {
        if (Intrinsics.areEqual(getPath(), "/")) {
            return "";
        }
        String name = new File(getPath()).getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return name;
    }

    @Override
    public long getModifiedTime() {
        FileAttributes attributes = this.attributes;
        if (attributes == null) {
            return 0L;
        }
        // SFTP gives whole seconds, returned as milliseconds, so 12 becomes 12000; without
        // attributes the result is 0.
        return attributes.getMtime() * 1000L;
    }

    @Override
    public String getParentFolder() {
        String parent = new File(getPath()).getParent();
        // Throws for paths without a parent, such as "/" or a bare name with no slash.
        Intrinsics.checkNotNull(parent);
        return parent;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public long getSize() {
        FileAttributes fileAttributes = this.attributes;
        if (fileAttributes != null) {
            return fileAttributes.getSize();
        }
        // -1 signals an unknown size for the synthetic entries.
        return -1L;
    }

    @Override
    public boolean isDirectory() {
        FileAttributes fileAttributes = this.attributes;
        // Missing attributes count as a folder, so the root and home entries behave as
        // directories.
        return fileAttributes == null || fileAttributes.getType() == FileMode.Type.DIRECTORY;
    }

    public static final class Factory {

        private Factory() {}

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SftpEntry fromAttributes(String path, FileAttributes attributes) {
            Intrinsics.checkNotNullParameter(path, "path");
            return new SftpEntry(path, attributes, (DefaultConstructorMarker) null);
        }

        public final SftpEntry forHomeDirectory() {
            // "/~" is the prefix resolveRemotePath maps to the server's home directory.
            return new SftpEntry("/~", (FileAttributes) null, (DefaultConstructorMarker) null);
        }

        public final SftpEntry forRoot() {
            return new SftpEntry("/", (FileAttributes) null, (DefaultConstructorMarker) null);
        }
    }
}
