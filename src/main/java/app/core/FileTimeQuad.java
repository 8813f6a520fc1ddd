package app.core;

/**
 * Holds four timestamps that are fixed at construction. Only size is mutable, and it is public, so
 * its value can change after the object is shared.
 */
public class FileTimeQuad implements Uw, Ww {
    public static final dx ZERO;
    public static final dx MINUS_ONE;

    static {
        ZERO = new dx(0L);
        MINUS_ONE = new dx(-1L);
    }

    public final dx creationTime;
    public final dx lastAccessTime;
    public final dx lastWriteTime;
    public final dx changeTime;

    /**
     * Unlike the timestamps, size is not final, so callers may reassign it directly.
     */
    public long size;
    public FileTimeQuad(dx creationTime, dx lastAccessTime, dx lastWriteTime, dx changeTime, long size) {
        this.creationTime = creationTime;
        this.lastAccessTime = lastAccessTime;
        this.lastWriteTime = lastWriteTime;
        this.changeTime = changeTime;
        this.size = size;
    }

    public dx getChangeTime() {
        return changeTime;
    }

    public dx getCreationTime() {
        return creationTime;
    }

    public long getSize() {
        return size;
    }

    public dx getLastAccessTime() {
        return lastAccessTime;
    }

    public dx getLastWriteTime() {
        return lastWriteTime;
    }
}
