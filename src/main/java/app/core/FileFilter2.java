package app.core;

/**
 * Filter for StorageFile.listFiles3.
 */
public interface FileFilter2 {

    boolean accept(StorageFile file);
}
