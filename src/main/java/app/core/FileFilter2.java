package app.core;

/**
 * Filter for StorageFile.listFiles.
 */
public interface FileFilter2 {

    boolean accept(StorageFile file);
}
