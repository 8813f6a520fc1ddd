/*
 * Holds a SecureRandom and an int size. The constructor passes the given random through
 * CryptoServicesRegistrar.getSecureRandom, which supplies the registrar's default source when null
 * is given.
 */
package app.core;

import java.security.SecureRandom;

public class SecureRandomHolder {
    public SecureRandom random;
    public int size;

    public SecureRandomHolder(SecureRandom secureRandom, int size) {
        this.random = org.bouncycastle.crypto.CryptoServicesRegistrar.getSecureRandom(secureRandom);
        this.size = size;
    }

    public SecureRandom getRandom() {
        return this.random;
    }

    public int getSize() {
        return this.size;
    }
}
