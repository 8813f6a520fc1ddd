/*
 * Wraps an SDK node as a RemoteFile snapshot: create copies handle, name, size, time and type
 * once, and every getter then reads only those copies.
 */
package com.cylenex.mega;

import com.cylenex.autosync.sync.remote.RemoteFile;
import com.cylenex.autosync.sync.remote.RemoteSettings;

import nz.pribenia.sdk.MegaNode;

class MegaNodeFile extends RemoteFile {

    private String parentPath;
    private long handle;
    private long size;
    private long modifiedTime;
    private String name;
    private String fingerprint;
    private int nodeType;

    private MegaNodeFile() {
    }

    static MegaNodeFile create(String parentPath, MegaNode megaNode, String fingerprint) {
        MegaNodeFile rn = new MegaNodeFile();
        rn.handle = megaNode.getHandle();
        rn.name = megaNode.getName();
        rn.parentPath = parentPath;
        // Folders and other non-file nodes report size 0.
        rn.size = megaNode.isFile() ? megaNode.getSize() : 0;
        // A node time of 1700000000 is stored as 1700000000000, and getLastModified and
        // getModifiedTime both return this value.
        rn.modifiedTime = megaNode.getModificationTime() * 1000;
        rn.nodeType = megaNode.getType();
        // With size 2048 and fingerprint abc this gives 2048:abc; a non-file node or a null
        // fingerprint leaves it null.
        if (megaNode.isFile() && fingerprint != null) {
            rn.fingerprint = Long.toString(megaNode.getSize()) + ":" + fingerprint;
        } else {
            rn.fingerprint = null;
        }
        // incoming shares at the root get a prefix in their name
        if ("/".equals(parentPath) && megaNode.isInShare()) {
            rn.name = RemoteSettings.getInstance().getInSharePrefix() + ":" + rn.name;
        }
        return rn;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getLastModified() {
        return modifiedTime;
    }

    @Override
    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public String getPath() {
        // The slash is never doubled: parent / with name a.txt gives /a.txt, and parent /docs
        // gives /docs/a.txt; the name may carry the in-share prefix.
        return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isFolder() {
        return nodeType == MegaNode.TYPE_FOLDER;
    }

    long getHandle() {
        return handle;
    }

    @Override
    public String getParentPath() {
        return parentPath;
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
