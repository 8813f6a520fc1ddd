/*
 * Collects string resource ids from R under plain constant names, each equal to its R field.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class Strings {
    public static final int cancel = R.string.cancel;
    public static final int folderNotFound = R.string.folderNotFound;
    public static final int notConnected = R.string.notConnected;
    public static final int syncBusy = R.string.syncBusy;
    public static final int upgrade = R.string.upgrade;
}
