/*
 * Lets a caller keep only the files for which accept returns true.
 */
package app.core;

/**
 * Filter for StorageFile.listFiles.
 */
public interface StorageFileFilter {

    boolean accept(StorageFile file);
}
