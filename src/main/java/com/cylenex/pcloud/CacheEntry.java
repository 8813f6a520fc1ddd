/*
 * Models one pCloud file or folder as a RemoteFileInfo, holding its name, parent path, remote id,
 * size, modification time and hash. The nested Factory builds instances: fromRemoteEntry copies
 * fields from an SDK RemoteEntry, and createEmpty builds a folder with empty parent and name.
 * Setters are package-private, so only code in this package fills fields after construction.
 * getPath joins parent and name, and the result serves as the entry's full path.
 */
package com.cylenex.pcloud;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.pcloud.sdk.RemoteEntry;
import com.pcloud.sdk.RemoteFile;
import app.core.RemoteFileInfo;

public final class CacheEntry extends RemoteFileInfo {
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final CacheEntry fromRemoteEntry(@NotNull String parent, @NotNull RemoteEntry remoteEntry) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(remoteEntry, "remoteEntry");
            var cacheEntry = new CacheEntry();
            cacheEntry.setParent(parent);
            cacheEntry.setName(remoteEntry.name());
            // Folders get only an id, so their size, lastModified and checksum keep the defaults
            // 0, 0 and null.
            if (remoteEntry.isFolder()) {
                cacheEntry.setDirectory(true);
                cacheEntry.setRemoteId(remoteEntry.asFolder().folderId());
            } else {
                RemoteFile resultEntry = remoteEntry.asFile();
                cacheEntry.setDirectory(false);
                cacheEntry.setRemoteId(resultEntry.fileId());
                cacheEntry.setSize(resultEntry.size());
                // Date.getTime gives milliseconds since the epoch, the unit getModifiedTime
                // reports.
                cacheEntry.setLastModified(resultEntry.lastModified().getTime());
                cacheEntry.setChecksum(resultEntry.hash());
            }
            return cacheEntry;
        }

        @NotNull
        public final CacheEntry createEmpty() {
            var cacheEntry = new CacheEntry();
            cacheEntry.setRemoteId(0);
            cacheEntry.setDirectory(true);
            // With parent and name both empty, getPath yields "" + "/" + "" = "/", the key
            // EntryCache uses for this root entry.
            cacheEntry.setParent("");
            cacheEntry.setName("");
            return cacheEntry;
        }
    }

    private boolean directory;
    private @NotNull String name = "";
    private long remoteId;
    private @NotNull String parent = "";
    private long size;
    private long lastModified;
    /**
     * Stays null for folders, since only the file branch of fromRemoteEntry sets it.
     */
    private @Nullable String checksum;

    private CacheEntry() {
        super();
    }

    public CacheEntry(DefaultConstructorMarker marker) {
        this();
    }

    @Override
    public @Nullable String getHash() {
        return checksum;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public long getModifiedTime() {
        return lastModified;
    }

    @Override
    public @NotNull String getParentFolder() {
        return parent;
    }

    @Override
    public @NotNull String getPath() {
        // A slash is added only when the parent lacks a trailing one: parent "/Photos" with name
        // "a.jpg" gives "/Photos/a.jpg", and parent "/" gives "/a.jpg" rather than "//a.jpg".
        if (StringsKt.endsWith(getParentFolder(), "/", false)) {
            return getParentFolder() + getName();
        }
        return getParentFolder() + "/" + getName();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    public final long getRemoteId() {
        return remoteId;
    }

    /**
     * Shared Factory instance; the static fromRemoteEntry below forwards to it.
     */
    public static final Factory Companion = new Factory();

    public static CacheEntry fromRemoteEntry(@NotNull String parent, @NotNull RemoteEntry remoteEntry) {
        return Companion.fromRemoteEntry(parent, remoteEntry);
    }

    /*package-private*/ final void setName(@NotNull String name) {
        this.name = name;
    }

    /*package-private*/ final void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /*package-private*/ final void setChecksum(@Nullable String checksum) {
        this.checksum = checksum;
    }

    /*package-private*/ final void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    /*package-private*/ final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /*package-private*/ final void setParent(@NotNull String parent) {
        this.parent = parent;
    }

    /*package-private*/ final void setSize(long size) {
        this.size = size;
    }
}
