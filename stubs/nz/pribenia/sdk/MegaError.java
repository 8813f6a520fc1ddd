package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaError (the SDK is native and not served): the result code of a
 * request or transfer of the local-folder MegaApiJava, with its text.
 */
public class MegaError {
    /**
     * Only a subset of the SDK's codes is defined here, so others, such as API_EARGS (-2), fall
     * through to the default "Error -2" text.
     */
    public static final int API_OK = 0;
    public static final int API_EINTERNAL = -1;
    public static final int API_EFAILED = -7;
    public static final int API_ENOENT = -9;
    public static final int API_EACCESS = -11;
    public static final int API_EEXIST = -12;
    public static final int API_EINCOMPLETE = -13;
    public static final int API_EKEY = -14;
    public static final int API_ESID = -15;
    public static final int API_EBLOCKED = -16;
    public static final int API_EOVERQUOTA = -17;
    public static final int API_EWRITE = -20;
    public static final int API_EMFAREQUIRED = -26;

    private final int errorCode;

    MegaError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        switch (errorCode) {
            case API_OK: return "No error";
            case API_EINTERNAL: return "Internal error";
            case API_EFAILED: return "Failed permanently";
            case API_ENOENT: return "Not found";
            case API_EACCESS: return "Access denied";
            case API_EEXIST: return "Already exists";
            case API_EINCOMPLETE: return "Incomplete";
            case API_EKEY: return "Invalid key/Decryption error";
            case API_ESID: return "Bad session ID";
            case API_EBLOCKED: return "Blocked";
            case API_EOVERQUOTA: return "Over quota";
            case API_EWRITE: return "Write error";
            case API_EMFAREQUIRED: return "Multi-factor authentication required";
            default: return "Error " + errorCode;
        }
    }
}
