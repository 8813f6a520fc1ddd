package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaAccountDetails: the quota of a user of the local-folder
 * MegaApiJava, in bytes.
 */
public class MegaAccountDetails {
    private final long storageMax;
    private final long storageUsed;

    MegaAccountDetails(long storageMax, long storageUsed) {
        this.storageMax = storageMax;
        this.storageUsed = storageUsed;
    }

    public long getStorageMax() {
        return storageMax;
    }

    public long getStorageUsed() {
        return storageUsed;
    }
}
