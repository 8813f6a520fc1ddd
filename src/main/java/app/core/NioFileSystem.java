/*
 * Reads file metadata from the local file system through java.nio without following symbolic
 * links, and maps the basic attributes into a FileMetadata. A path whose attributes cannot be read
 * yields null instead of an exception. A timestamp of zero is reported as absent, and a link's
 * target is read and converted into a FilePath.
 */
package app.core;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import kotlin.jvm.internal.Intrinsics;

public class NioFileSystem extends FileSystemBase {
    /**
     * Only exactly 0 ms maps to null; any other value, negatives included, comes back boxed, so
     * 1000 ms gives 1000.
     */
    private final Long toMillisOrNull(FileTime fileTime) {
        Long millis = Long.valueOf(fileTime.toMillis());
        if (millis.longValue() != 0) {
            return millis;
        }
        return null;
    }

    @Override
    public FileMetadata metadata(FilePath filePath) throws IOException {
        Intrinsics.checkNotNullParameter(filePath, "path");
        // Converts to a java.nio path and defers all work to readMetadata.
        return readMetadata(filePath.toNioPath());
    }

    protected final FileMetadata readMetadata(Path path) throws IOException {
        Long createdAtMillis;
        Long lastModifiedAtMillis;
        Intrinsics.checkNotNullParameter(path, "nioPath");
        BasicFileAttributes basicFileAttributes = null;
        try {
            // NOFOLLOW_LINKS makes a link describe itself rather than its target, which is what
            // lets isSymbolicLink below be true.
            basicFileAttributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (FileSystemException e) {
            // the file does not exist or cannot be read
        }
        // A missing or unreadable path returns null; IOExceptions that are not FileSystemException
        // still propagate to the caller.
        if (basicFileAttributes == null) {
            return null;
        }
        // Reading the link target can throw its own IOException, which is not caught here.
        Path symbolicLink = basicFileAttributes.isSymbolicLink() ? Files.readSymbolicLink(path) : null;
        boolean isRegularFile = basicFileAttributes.isRegularFile();
        boolean isDirectory = basicFileAttributes.isDirectory();
        FilePath symlinkTarget = symbolicLink != null ? FilePath.Companion.toFilePath$default(FilePath.Companion, symbolicLink, false, 1, null) : null;
        // Size is passed for every kind of entry, directories and links included, exactly as the
        // attributes report it.
        Long size = Long.valueOf(basicFileAttributes.size());
        FileTime creationTime = basicFileAttributes.creationTime();
        if (creationTime != null) {
            createdAtMillis = toMillisOrNull(creationTime);
        } else {
            createdAtMillis = null;
        }
        FileTime lastModifiedTime = basicFileAttributes.lastModifiedTime();
        if (lastModifiedTime != null) {
            lastModifiedAtMillis = toMillisOrNull(lastModifiedTime);
        } else {
            lastModifiedAtMillis = null;
        }
        FileTime lastAccessTime = basicFileAttributes.lastAccessTime();
        return new FileMetadata(isRegularFile, isDirectory, symlinkTarget, size, createdAtMillis, lastModifiedAtMillis, lastAccessTime != null ? toMillisOrNull(lastAccessTime) : null, null, 128, null);
    }

    @Override
    public String toString() {
        return "NioSystemFileSystem";
    }
}
