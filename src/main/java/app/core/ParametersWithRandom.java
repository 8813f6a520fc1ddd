package app.core;

import java.security.SecureRandom;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.CipherParameters;

/**
 * Pairs cipher parameters with the random source to use with them.
 */
public class ParametersWithRandom implements CipherParameters
{
    public SecureRandom random;
    public CipherParameters parameters;

    public ParametersWithRandom(CipherParameters parameters, SecureRandom random)
    {
        // The random source goes through CryptoServicesRegistrar.getSecureRandom and is not stored as given. The
        // parameters are kept exactly as passed.
        this.random = CryptoServicesRegistrar.getSecureRandom(random);
        this.parameters = parameters;
    }

    public SecureRandom getRandom()
    {
        return this.random;
    }

    public CipherParameters getParameters()
    {
        return this.parameters;
    }
}
