/*
 * Hands out PEM decryptors that share one password. createDecryptorFactory captures the password
 * array and get builds a decryptor per algorithm. decrypt passes input, password, algorithm and
 * salt to PemCrypto.crypt with the current crypto helper.
 */
package app.core;

import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PasswordException;
import org.bouncycastle.util.io.pem.map.fZwFhgpWVx;

public class PemDecryptorProvider
{
    public CryptoHelper provider = new DefaultCryptoHelper();

    public PemDecryptorSource createDecryptorFactory(final char[] password)
    {
        return new DecryptorFactory(this, password);
    }

    /**
     * Changes the helper in place and returns this; decryptors made earlier also use the new
     * helper, since they read it through getProvider each time decrypt runs.
     */
    public PemDecryptorProvider withProvider(String providerName)
    {
        provider = new NamedCryptoHelper(providerName);

        return this;
    }

    public class DecryptorFactory
        implements PemDecryptorSource
    {
        public final PemDecryptorProvider provider;
        public final char[] password;

        public DecryptorFactory(PemDecryptorProvider provider, char[] password)
        {
            this.provider = provider;
            // The array is stored as given, not copied, so the caller's later changes to it show
            // up in later decrypt calls.
            this.password = password;
        }

        @Override
        public PemDecryptor get(final String algorithm)
        {
            return new PasswordDecryptor(this, algorithm);
        }

        public class PasswordDecryptor
            implements PemDecryptor
        {
            public final DecryptorFactory factory;
            public final String algorithm;

            public PasswordDecryptor(DecryptorFactory f, String algorithm)
            {
                factory = f;
                this.algorithm = algorithm;
            }

            @Override
            public byte[] decrypt(byte[] input, byte[] salt)
                throws PEMException
            {
                // A null password fails with PasswordException before any decryption work.
                if (factory.password == null)
                {
                    throw new PasswordException(fZwFhgpWVx.wZphdwXGMKjKBr);
                }

                return PemCrypto.crypt(false, PemDecryptorProvider.getProvider(factory.provider), input, factory.password, algorithm, salt);
            }
        }
    }

    public static CryptoHelper getProvider(PemDecryptorProvider p)
    {
        return p.provider;
    }
}
