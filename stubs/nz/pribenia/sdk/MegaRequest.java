package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaRequest: what a request of the local-folder MegaApiJava hands
 * back to its listeners.
 */
public class MegaRequest {
    MegaAccountDetails accountDetails;
    String text;

    public MegaAccountDetails getMegaAccountDetails() {
        return accountDetails;
    }

    public String getText() {
        return text;
    }

    /**
     * Requests are answered from a local folder, so no bytes are transferred for them.
     */
    public long getTotalBytes() {
        // Always zero here, unlike the SDK, which reports progress for requests.
        return 0;
    }

    public long getTransferredBytes() {
        return 0;
    }
}
