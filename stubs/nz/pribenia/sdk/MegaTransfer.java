package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaTransfer: one upload or download of the local-folder
 * MegaApiJava.
 */
public class MegaTransfer {
    private final String fileName;
    volatile long transferredBytes;
    volatile boolean cancelled;

    MegaTransfer(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }
}
