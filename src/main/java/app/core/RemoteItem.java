package app.core;

/**
 * A file or folder on a remote storage.
 */
public interface RemoteItem {
}
