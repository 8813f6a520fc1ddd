package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaUser: the signed-in user of the local-folder MegaApiJava.
 */
public class MegaUser {
    private final String email;
    private final long handle;

    MegaUser(String email, long handle) {
        this.email = email;
        this.handle = handle;
    }

    public String getEmail() {
        return email;
    }

    public long getHandle() {
        return handle;
    }
}
