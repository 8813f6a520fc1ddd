package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaShare: the access levels MegaApiJava.getAccess answers.
 */
public class MegaShare {
    /**
     * Lacks the SDK's ACCESS_UNKNOWN (-1).
     */
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_READWRITE = 1;
    public static final int ACCESS_FULL = 2;
    public static final int ACCESS_OWNER = 3;
}
