/*
 * Holds four FileTime values and a size, and implements both FileQueryableInformation and
 * FileSettableInformation, so the same type can serve as either kind of file information.
 */
package app.core;

import com.hierynomus.msdtyp.FileTime;
import com.hierynomus.msfscc.fileinformation.FileQueryableInformation;
import com.hierynomus.msfscc.fileinformation.FileSettableInformation;

public class FileTimeQuad implements FileQueryableInformation, FileSettableInformation {
    public static final FileTime ZERO;
    public static final FileTime MINUS_ONE;

    static {
        ZERO = new FileTime(0L);
        MINUS_ONE = new FileTime(-1L);
    }

    public final FileTime creationTime;
    public final FileTime lastAccessTime;
    public final FileTime lastWriteTime;
    public final FileTime changeTime;

    /**
     * The only non-final field, so size can be reassigned after construction while the four
     * timestamps stay fixed.
     */
    public long size;
    /**
     * Arguments are stored as given, with no null checks, in parameter order.
     */
    public FileTimeQuad(FileTime creationTime, FileTime lastAccessTime, FileTime lastWriteTime, FileTime changeTime, long size) {
        this.creationTime = creationTime;
        this.lastAccessTime = lastAccessTime;
        this.lastWriteTime = lastWriteTime;
        this.changeTime = changeTime;
        this.size = size;
    }

    public FileTime getChangeTime() {
        return changeTime;
    }

    public FileTime getCreationTime() {
        return creationTime;
    }

    public long getSize() {
        return size;
    }

    public FileTime getLastAccessTime() {
        return lastAccessTime;
    }

    public FileTime getLastWriteTime() {
        return lastWriteTime;
    }
}
