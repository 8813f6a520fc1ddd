/*
 * Holds one Box file or folder as a sync RemoteFile, copying the values it needs from a BoxItem
 * when built, so its getters read only its own fields. Its path is joined from the parent path and
 * the name, and the Box id stays reachable inside the package.
 */
package com.cylenex.box;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.cylenex.autosync.sync.remote.RemoteFile;

import java.text.Normalizer;
import java.util.Date;

class BoxRemoteItem extends RemoteFile {
    private String id;
    private String name;
    private String parentPath;
    private long size;
    private String type;
    private long modifiedAt;
    private long contentModifiedAt;
    private String sha1;
    /**
     * Shared root item; its size and times keep their default 0 and sha1 stays null, since the
     * private constructor sets only id, name, parent and type.
     */
    static BoxRemoteItem ROOT_FOLDER = new BoxRemoteItem("0", "/", "/", "folder");

    BoxRemoteItem(String parentPath, BoxItem boxItem) {
        this.id = boxItem.getId();
        // NFC makes names that differ only in Unicode composition equal, e.g. "e" plus a combining
        // accent becomes the single character "é".
        this.name = Normalizer.normalize(boxItem.getName(), Normalizer.Form.NFC);
        this.parentPath = parentPath;
        // A missing size, like a missing modified date below, is stored as 0.
        this.size = (boxItem.getSize() == null ? 0 : boxItem.getSize());
        this.type = boxItem.getType();
        Date modifiedAtDate = boxItem.getModifiedAt();
        modifiedAt = (modifiedAtDate != null ? modifiedAtDate.getTime() : 0);
        // Only files carry a content time and SHA-1; for folders these stay 0 and null.
        if (boxItem instanceof BoxFile) {
            BoxFile file = (BoxFile) boxItem;
            Date contentModifiedDate = file.getContentModifiedAt();
            contentModifiedAt = (contentModifiedDate != null ? contentModifiedDate.getTime() : 0);
            sha1 = file.getSha1();
        }
        boxItem.y();
    }

    /**
     * Special instance for file item representing root folder (full Box)
     *
     * @param id         Box id ("0")
     * @param name       name ("/")
     * @param parentPath path ("/")
     * @param type       type ("folder")
     */
    private BoxRemoteItem(String id, String name, String parentPath, String type) {
        this.id = id;
        this.name = name;
        this.parentPath = parentPath;
        this.type = type;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getContentModifiedAt() {
        return contentModifiedAt;
    }

    @Override
    public String getSha1() {
        return sha1;
    }

    @Override
    public long getModifiedAt() {
        return modifiedAt;
    }

    @Override
    public String getPath() {
        // Avoids a doubled slash: parent "/" with name "a.txt" gives "/a.txt", while parent
        // "/docs" gives "/docs/a.txt".
        if (parentPath.endsWith("/"))
            return parentPath + name;
        else
            return parentPath + "/" + name;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isFolder() {
        return "folder".equals(type);
    }

    @Override
    public String getParentPath() {
        return parentPath;
    }

    String getId() {
        return id;
    }
}
