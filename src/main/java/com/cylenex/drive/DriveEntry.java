/*
 * Represents a Google Drive file or folder as a RemoteFileInfo. Entries are made through the
 * Companion factories, which fill a Builder either from a Drive API File or from a bare id.
 * Builder.build then copies each builder field into a new entry through the static setter helpers.
 * Once built, only the restricted flag can still change, through setRestricted, and the path is
 * derived from the parent path and name on every call.
 */
package com.cylenex.drive;

import com.google.api.services.drive.model.File;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.FolderPairRegistry;
import app.core.RemoteFileInfo;

public final class DriveEntry extends RemoteFileInfo {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private String id;
    private long lastModified;
    private String mimeType;
    private String name = "";
    /**
     * Set from the MIME type in fromDriveFile and forced to true by fromId and fromAppData;
     * isFolder and isDirectory both return it.
     */
    private boolean isFolder;
    private String parentPath = "";
    private long size;
    /**
     * Drive's MD5 checksum, returned by both getMd5 and getHash; it can be null, since it is
     * copied unchecked from the API File.
     */
    private String md5;
    private String webContentLink;
    private boolean ownedByMe;
    /**
     * Never set by the Builder, so every new entry starts unrestricted until setRestricted is
     * called; FileDownloader refuses restricted entries.
     */
    private boolean restricted;

    @Override
    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return isFolder;
    }

    @Override
    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public long getModifiedTime() {
        return lastModified;
    }

    public boolean getOwnedByMe() {
        return ownedByMe;
    }

    @Override
    public String getHash() {
        return md5;
    }

    @Override
    public boolean isDirectory() {
        return isFolder;
    }

    @Override
    public String getParentFolder() {
        return parentPath;
    }

    @Override
    public String getPath() {
        // Joins parent and name with exactly one slash. For entries from fromId, the parent and
        // name are both empty, which gives "/".
        if (StringsKt.endsWith(parentPath, "/", false)) {
            return parentPath + getName();
        } else {
            return parentPath + "/" + getName();
        }
    }

    public final String getId() {
        return id;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final String getWebContentLink() {
        return webContentLink;
    }

    public final boolean isRestricted() {
        return restricted;
    }

    public final void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public final boolean isOwnedByMe() {
        return ownedByMe;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Maps the API File onto a Builder. A missing modified time or size becomes 0, and a
         * missing ownedByMe counts as owned. An entry is a folder only when its MIME type is
         * exactly the Drive folder type.
         */
        public final DriveEntry fromDriveFile(String parentPath, File driveFile) {
            Intrinsics.checkNotNullParameter(parentPath, "parentPath");
            Intrinsics.checkNotNullParameter(driveFile, "file");
            long modifiedTime;
            if (driveFile.getModifiedTime() == null) {
                modifiedTime = 0;
            } else {
                // DateTime.getValue gives milliseconds since the epoch.
                modifiedTime = driveFile.getModifiedTime().getValue();
            }
            Builder builder = new Builder().setId(driveFile.getId());
            String name = driveFile.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            Builder withMetadata = builder.setName(name).setParentPath(parentPath).setSize(driveFile.getSize() == null ? 0 : driveFile.getSize().longValue()).setModifiedTime(modifiedTime).setMd5(driveFile.getMd5Checksum()).setWebContentLink(driveFile.getWebContentLink()).setMimeType(driveFile.getMimeType()).setOwnedByMe(driveFile.getOwnedByMe() == null ? true : driveFile.getOwnedByMe().booleanValue());
            return withMetadata.setFolder(Intrinsics.areEqual("application/vnd.google-apps.folder", driveFile.getMimeType())).build();
        }

        /**
         * Makes a placeholder folder known only by id, with an empty name and parent, owned by the
         * user and with no size, time or hash.
         */
        public final DriveEntry fromId(String id) {
            return new Builder().setName("").setParentPath("").setOwnedByMe(true).setFolder(true).setId(id).build();
        }

        /**
         * Names the folder by joining the app-data prefix from FolderPairRegistry.PathUtils, a
         * colon and the given name, so its path becomes "/" followed by that combined name.
         */
        public final DriveEntry fromAppData(String id, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            return new Builder().setName(FolderPairRegistry.PathUtils.getAppDataPrefix() + ":" + name).setParentPath("").setOwnedByMe(true).setFolder(true).setId(id).build();
        }
    }

    /**
     * Static forwarders to the Companion factories for callers that do not go through Companion.
     */
    public static DriveEntry fromDriveFile(String parentPath, File driveFile) {
        return Companion.fromDriveFile(parentPath, driveFile);
    }

    public static DriveEntry fromAppData(String id, String name) {
        return Companion.fromAppData(id, name);
    }

    /**
     * Static field setters used by Builder.build to fill a new entry; they skip the null checks
     * that the Builder setters apply to name and parent path.
     */
    public static final void setId(DriveEntry driveEntry, String id) {
        driveEntry.id = id;
    }

    public static final void setName(DriveEntry driveEntry, String name) {
        driveEntry.name = name;
    }

    public static final void setParentPath(DriveEntry driveEntry, String parentPath) {
        driveEntry.parentPath = parentPath;
    }

    public static final void setSize(DriveEntry driveEntry, long size) {
        driveEntry.size = size;
    }

    public static final void setOwnedByMe(DriveEntry driveEntry, boolean ownedByMe) {
        driveEntry.ownedByMe = ownedByMe;
    }

    public static final void setModifiedTime(DriveEntry driveEntry, long lastModified) {
        driveEntry.lastModified = lastModified;
    }

    public static final void setMd5(DriveEntry driveEntry, String md5) {
        driveEntry.md5 = md5;
    }

    public static final void setWebContentLink(DriveEntry driveEntry, String webContentLink) {
        driveEntry.webContentLink = webContentLink;
    }

    public static final void setMimeType(DriveEntry driveEntry, String mimeType) {
        driveEntry.mimeType = mimeType;
    }

    public static final void setFolder(DriveEntry driveEntry, boolean isFolder) {
        driveEntry.isFolder = isFolder;
    }

    /**
     * Collects field values before building. Unset fields keep their defaults: name and parent
     * path are empty strings, ownedByMe and isFolder are false, size and time are 0, and the rest
     * are null.
     */
    public static final class Builder {
        private String id;
        private long lastModified;
        private String mimeType;
        private String name = "";
        private boolean isFolder;
        private String parentPath = "";
        private long size;
        private String md5;
        private String webContentLink;
        private boolean ownedByMe;

        public final Builder setId(String id) {
            this.id = id;
            return this;
        }

        public final Builder setName(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
            return this;
        }

        public final Builder setOwnedByMe(boolean ownedByMe) {
            this.ownedByMe = ownedByMe;
            return this;
        }

        public final Builder setParentPath(String parentPath) {
            Intrinsics.checkNotNullParameter(parentPath, "parentPath");
            this.parentPath = parentPath;
            return this;
        }

        public final Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public final Builder setModifiedTime(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public final Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public final Builder setWebContentLink(String webContentLink) {
            this.webContentLink = webContentLink;
            return this;
        }

        public final Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public final Builder setFolder(boolean isFolder) {
            this.isFolder = isFolder;
            return this;
        }

        /**
         * Creates a new entry on each call and copies every builder field across, so one builder
         * can produce several independent entries; restricted is left false.
         */
        public final DriveEntry build() {
            DriveEntry driveEntry = new DriveEntry();
            DriveEntry.setId(driveEntry, id);
            DriveEntry.setName(driveEntry, name);
            DriveEntry.setParentPath(driveEntry, parentPath);
            DriveEntry.setSize(driveEntry, size);
            DriveEntry.setOwnedByMe(driveEntry, ownedByMe);
            DriveEntry.setFolder(driveEntry, isFolder);
            DriveEntry.setModifiedTime(driveEntry, lastModified);
            DriveEntry.setMd5(driveEntry, md5);
            DriveEntry.setWebContentLink(driveEntry, webContentLink);
            DriveEntry.setMimeType(driveEntry, mimeType);
            return driveEntry;
        }
    }
}
