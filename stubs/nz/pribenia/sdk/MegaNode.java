package nz.pribenia.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the MEGA SDK's MegaNode: a snapshot of one file or folder of the local-folder
 * cloud (see MegaApiJava). Times are in seconds, as the SDK gives them.
 */
public class MegaNode {
    /**
     * Unlike the SDK, this stub defines neither TYPE_UNKNOWN (-1) nor type 3.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_ROOT = 2;
    public static final int TYPE_RUBBISH = 4;

    final File file;
    private final int type;
    private final long handle;
    private final boolean inShare;
    private final long size;
    private final long modificationTime;
    private final long creationTime;

    MegaNode(File file, int type, long handle, boolean inShare) {
        this.file = file;
        this.type = type;
        this.handle = handle;
        this.inShare = inShare;
        size = file.isFile() ? file.length() : 0;
        modificationTime = file.lastModified() / 1000;
        long created;
        try {
            created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().to(TimeUnit.SECONDS);
        } catch (IOException e) {
            created = modificationTime;
        }
        creationTime = created;
    }

    /**
     * The cloud drive's root has no name of its own, so paths below it read "/a/b".
     */
    public String getName() {
        return type == TYPE_ROOT ? "" : file.getName();
    }

    public long getHandle() {
        return handle;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isFile() {
        return type == TYPE_FILE;
    }

    public boolean isFolder() {
        return type != TYPE_FILE;
    }

    public boolean isInShare() {
        return inShare;
    }
}
