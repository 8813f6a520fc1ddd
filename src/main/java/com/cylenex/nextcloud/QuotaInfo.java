/*
 * Plain holder of used and available byte counts, kept in public writable fields that the getters
 * only read.
 */
package com.cylenex.nextcloud;

/**
 * Quota of a WebDAV folder, in bytes. A value the server did not report stays -1.
 */
public class QuotaInfo {
    public long usedBytes = -1;
    public long availableBytes = -1;

    public long getUsed() {
        return usedBytes;
    }

    public long getAvailable() {
        return availableBytes;
    }
}
