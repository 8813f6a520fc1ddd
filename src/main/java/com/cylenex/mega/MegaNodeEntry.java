/*
 * Builds remote file entries from MegaNode objects so they can be handled through the
 * RemoteFileInfo contract. Factory2.fromNode copies handle, name, size, modification time and type
 * for a node listed under a known parent path. fromBareNode copies only the node's metadata and
 * leaves name and parent path empty. Both fill fields through the static setters right after
 * construction. The getters then expose those values, with getPath joining parent and name and
 * isDirectory derived from the stored type.
 */
package com.cylenex.mega;

import kotlin.text.StringsKt;

import nz.pribenia.sdk.MegaNode;

import app.core.FolderPairRegistry;
import app.core.RemoteFileInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A remote file entry built from a MEGA SDK node. Fields are set only through the factory and the
 * static setters, and the hash (getHash) is always null.
 */
public final class MegaNodeEntry extends RemoteFileInfo {
    private String fingerprint;
    private long handle;
    /**
     * name and parentPath start empty rather than null, so getPath can concatenate them on an
     * entry whose setters have not run.
     */
    private String name = "";
    private long modifiedMillis;
    private String parentPath = "";
    private long size;
    private int type;

    /**
     * Shared factory instance; the marker argument is unused and null is passed.
     */
    public static final Factory2 factory = new Factory2(null);

    public static final class Factory2 {
        private Factory2() {
        }

        public Factory2(DefaultConstructorMarker vn) {
            this();
        }

        /**
         * parentPath is the folder the node is listed under, and fingerprint may be null. Folders
         * get size 0. The node's modification time in seconds is scaled to milliseconds, so 90
         * becomes 90000.
         */
        public final MegaNodeEntry fromNode(String parentPath, MegaNode megaNode, String fingerprint) {
            Intrinsics.checkNotNullParameter(parentPath, "parentPath");
            Intrinsics.checkNotNullParameter(megaNode, "node");
            MegaNodeEntry entry = new MegaNodeEntry(null);
            MegaNodeEntry.setHandle(entry, megaNode.getHandle());
            MegaNodeEntry.setName(entry, megaNode.getName());
            MegaNodeEntry.setParentPath(entry, parentPath);
            MegaNodeEntry.setSize(entry, megaNode.isFile() ? megaNode.getSize() : 0L);
            MegaNodeEntry.setModified(entry, megaNode.getModificationTime() * 1000);
            MegaNodeEntry.setType(entry, megaNode.getType());
            // A file with a fingerprint stores it as size, colon, fingerprint: size 2048 with
            // "abc" gives "2048:abc". Folders, or a null argument, leave it null.
            if (megaNode.isFile() && fingerprint != null) {
                MegaNodeEntry.setFingerprint(entry, megaNode.getSize() + ":" + fingerprint);
            } else {
                MegaNodeEntry.setFingerprint(entry, null);
            }
            // Incoming shares listed directly under the root "/" get the current account name as a
            // prefix, as in "acct:Photos". Deeper paths and nodes that are not in a share keep the
            // plain name.
            if (Intrinsics.areEqual("/", parentPath) && megaNode.isInShare()) {
                MegaNodeEntry.setName(entry, FolderPairRegistry.PathUtils.getCurrent().getAccountName() + ":" + entry.getName());
            }
            return entry;
        }

        /**
         * For a node without a known location. Name and parent path are empty, so getPath returns
         * "/", and the fingerprint is always null.
         */
        public final MegaNodeEntry fromBareNode(MegaNode megaNode) {
            Intrinsics.checkNotNullParameter(megaNode, "node");
            MegaNodeEntry entry = new MegaNodeEntry(null);
            MegaNodeEntry.setName(entry, "");
            MegaNodeEntry.setParentPath(entry, "");
            MegaNodeEntry.setHandle(entry, megaNode.getHandle());
            MegaNodeEntry.setSize(entry, megaNode.isFile() ? megaNode.getSize() : 0L);
            MegaNodeEntry.setModified(entry, megaNode.getModificationTime() * 1000);
            MegaNodeEntry.setType(entry, megaNode.getType());
            MegaNodeEntry.setFingerprint(entry, null);
            return entry;
        }
    }

    /**
     * Instances come only from the factory; the public constructor takes an unused marker and
     * delegates here.
     */
    private MegaNodeEntry() {
    }

    public MegaNodeEntry(DefaultConstructorMarker vn) {
        this();
    }

    /**
     * Each static setter writes straight into the given entry without checking or copying the
     * value.
     */
    public static final void setFingerprint(MegaNodeEntry me, String fingerprint) {
        me.fingerprint = fingerprint;
    }

    public static final void setHandle(MegaNodeEntry me, long handle) {
        me.handle = handle;
    }

    public static final void setName(MegaNodeEntry me, String name) {
        me.name = name;
    }

    public static final void setModified(MegaNodeEntry me, long modified) {
        me.modifiedMillis = modified;
    }

    public static final void setParentPath(MegaNodeEntry me, String parentPath) {
        me.parentPath = parentPath;
    }

    public static final void setSize(MegaNodeEntry me, long size) {
        me.size = size;
    }

    public static final void setType(MegaNodeEntry me, int type) {
        me.type = type;
    }

    @Override
    public String getHash() {
        return null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getModifiedTime() {
        return this.modifiedMillis;
    }

    @Override
    public String getParentFolder() {
        return this.parentPath;
    }

    @Override
    public String getPath() {
        // Inserts exactly one slash when the parent lacks a trailing one: parent "/" and name "a"
        // give "/a", and parent "/docs" gives "/docs/a".
        if (StringsKt.endsWith(getParentFolder(), "/", false)) {
            return getParentFolder() + getName();
        }
        return getParentFolder() + '/' + getName();
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public boolean isDirectory() {
        // Node types 1 and 2 count as directories; every other type value is treated as a file.
        int i = this.type;
        return i == 1 || i == 2;
    }

    /**
     * Exposes the node handle copied by the factory; it is not one of the RemoteFileInfo
     * overrides.
     */
    public final long getHandle() {
        return this.handle;
    }
}
