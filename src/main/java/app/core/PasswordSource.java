package app.core;

/**
 * Supplies passwords for keys.
 */
public interface PasswordSource {
    boolean hasPassword(PasswordKey password);

    /**
     * Retrieves the password for a key.
     *
     * @param key identifier of the password.
     * @return password characters.
     */
    char[] getPassword(PasswordKey key);
}
