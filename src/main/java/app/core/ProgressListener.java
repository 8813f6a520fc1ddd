/*
 * Callers such as ProgressRequestBody pass cumulative totals, so listeners needn't add the values
 * up.
 */
package app.core;

/**
 * Told the running byte count of a transfer.
 */
public interface ProgressListener {
    void onProgress(long bytes);
}
