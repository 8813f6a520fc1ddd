/*
 * Gives a JCA/JCE helper bound to a BouncyCastle provider. It uses the provider registered as "BC"
 * when that is a BouncyCastleProvider; otherwise it creates one instance lazily and caches it in a
 * static field.
 */
package app.core;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jcajce.util.ProviderJcaJceHelper;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BouncyCastleSupport extends ProviderJcaJceHelper {

    public static volatile Provider provider;

    public BouncyCastleSupport() {
        super(getProvider());
    }

    /**
     * Synchronized so that two first calls cannot each create and cache a different provider.
     */
    public static synchronized Provider getProvider() {
        final Provider p = Security.getProvider("BC");

        // Prefer the registered BC provider, otherwise reuse one cached instance
        return p instanceof BouncyCastleProvider ? p : (provider != null ? provider : (provider = new BouncyCastleProvider()));
    }

}
