/*
 * Describes one Box file or folder as a RemoteFileInfo by copying name, size, times, type and
 * SHA-1 out of a Box SDK item, along with the path of its parent folder. Paths are built by
 * joining the parent path and the normalized name. A single shared root entry stands for the top
 * folder.
 */
package com.cylenex.box;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;

import java.util.Date;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.RemoteFileInfo;
import app.core.TextNormalizer;

public final class BoxEntry extends RemoteFileInfo {
    /**
     * Shared root with id "0", an empty name and parent "/", so getPath returns "/" and
     * isDirectory is true.
     */
    private static final BoxEntry ROOT = new BoxEntry("0", "", "/", "folder");
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private String id;
    private String name;
    private String parentPath;
    private String sha1;
    private long size;
    private long timeContentModified;
    private long timeModified;
    private String type;

    /**
     * Builds an entry from a listed item. The name passes through TextNormalizer first, and a
     * missing size or modification date becomes 0.
     */
    public BoxEntry(String parentPath, BoxItem boxItem) {
        Intrinsics.checkNotNullParameter(parentPath, "parentPath");
        Intrinsics.checkNotNullParameter(boxItem, "item");
        this.name = "";
        this.parentPath = "";
        this.id = boxItem.getId();
        TextNormalizer textNormalizer = TextNormalizer.INSTANCE;
        String itemName = boxItem.getName();
        Intrinsics.checkNotNullExpressionValue(itemName, "getName(...)");
        this.name = textNormalizer.normalize(itemName);
        this.parentPath = parentPath;
        this.size = boxItem.getSize() == null ? 0 : boxItem.getSize().longValue();
        this.type = boxItem.getType();
        Date modifiedAt = boxItem.getModifiedAt();
        this.timeModified = modifiedAt != null ? modifiedAt.getTime() : 0;
        // Only files carry a content time and sha1; folders keep 0 and a null hash.
        if (boxItem instanceof BoxFile) {
            BoxFile boxFile = (BoxFile) boxItem;
            Date contentModifiedAt = boxFile.getContentModifiedAt();
            this.timeContentModified = contentModifiedAt != null ? contentModifiedAt.getTime() : 0;
            this.sha1 = boxFile.getSha1();
        }
        boxItem.getPathCollection();
    }

    private BoxEntry(String id, String name, String parentPath, String type) {
        this.id = id;
        this.name = name;
        this.parentPath = parentPath;
        this.type = type;
    }

    /**
     * Returns the one shared ROOT instance on every call; the class has no setters, so sharing it
     * exposes no changes.
     */
    public static final BoxEntry createRoot() {
        return Companion.getROOT();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getHash() {
        return this.sha1;
    }

    @Override
    public long getModifiedTime() {
        return this.timeModified;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    public long getContentModifiedTime() {
        return this.timeContentModified;
    }

    @Override
    public boolean isDirectory() {
        // A directory only when the Box type string is exactly "folder"; any other type, including
        // null, counts as a file.
        return Intrinsics.areEqual("folder", this.type);
    }

    @Override
    public String getPath() {
        // Avoids a doubled slash: parent "/" with name "a.txt" gives "/a.txt", while parent
        // "/Docs" gives "/Docs/a.txt".
        if (StringsKt.endsWith(this.parentPath, "/", false)) {
            return this.parentPath + getName();
        }
        return this.parentPath + "/" + getName();
    }

    @Override
    public String getParentFolder() {
        return this.parentPath;
    }

    public final String getId() {
        return this.id;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final BoxEntry getROOT() {
            return BoxEntry.ROOT;
        }
    }
}
