/*
 * Callback for the byte-level progress of one transfer, called with running totals as bytes move.
 */
package app.core;

/**
 * Receives the progress of a transfer: the bytes just moved, the total so far, the total to move
 * (-1 when unknown) and the file's path.
 */
public interface TransferListener {
    void onProgress(long progressRate, long totalTransferredSoFar, long totalToTransfer, String filePath);
}
