/*
 * A callback interface that reports whether a password exists for a key resource and returns its
 * characters.
 */
package app.core;

import net.schmizz.sshj.userauth.password.Resource;

/**
 * Supplies passwords for keys.
 */
public interface PasswordSource {
    boolean hasPassword(Resource password);

    /**
     * Retrieves the password for a key.
     *
     * @param key identifier of the password.
     * @return password characters.
     */
    char[] getPassword(Resource key);
}
