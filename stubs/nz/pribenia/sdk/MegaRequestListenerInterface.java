package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaRequestListenerInterface. A listener that only watches start,
 * update and temporary errors (as the project's MegaRequestListener and MegaRequestErrorLogger do)
 * leaves onRequestFinish as it is.
 */
public interface MegaRequestListenerInterface {
    void onRequestStart(MegaApiJava api, MegaRequest request);

    void onRequestUpdate(MegaApiJava api, MegaRequest request);

    /**
     * Empty default here, whereas the SDK requires implementing it.
     */
    default void onRequestFinish(MegaApiJava api, MegaRequest request, MegaError e) {
    }

    void onRequestTemporaryError(MegaApiJava api, MegaRequest request, MegaError e);
}
