/*
 * Gathers sixteen array resource ids as public int constants copied from R.array, set once when
 * the class is initialized.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class ArrayIds {
    /**
     * Entries and Values arrays come in named pairs here; code that maps a chosen entry to its
     * value by position depends on both resources keeping the same order and length.
     */
    public static final int autosyncIntervalEntries = R.array.autosyncIntervalEntries;
    public static final int autosyncIntervalValues = R.array.autosyncIntervalValues;
    public static final int encryptionTypes = R.array.encryptionTypes;
    public static final int fileSizeLimitLabels = R.array.fileSizeLimitLabels;
    public static final int fileSizeLimitValues = R.array.fileSizeLimitValues;
    public static final int maxFileSizeEntries = R.array.maxFileSizeEntries;
    public static final int maxFileSizeValues = R.array.maxFileSizeValues;
    public static final int networkTypeLabels = R.array.networkTypeLabels;
    public static final int pathTypes = R.array.pathTypes;
    public static final int readOnlySyncMethodLabels = R.array.readOnlySyncMethodLabels;
    public static final int sftp_auth_methods = R.array.sftp_auth_methods;
    public static final int sftp_path_types = R.array.sftp_path_types;
    public static final int syncIntervalLabels = R.array.syncIntervalLabels;
    public static final int syncIntervalValues = R.array.syncIntervalValues;
    public static final int syncMethodLabels = R.array.syncMethodLabels;
    public static final int waitBeforeDeleteLabels = R.array.waitBeforeDeleteLabels;
}
