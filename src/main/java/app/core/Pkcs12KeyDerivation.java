package app.core;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.util.DigestFactory;

/**
 * Derives key bytes from a MAC keyed with the password. Each output block XORs iterationCount
 * successive MAC values.
 */
public class Pkcs12KeyDerivation
    extends PBEParametersGenerator
{
    public Mac digest;

    public byte[] buffer;

    public Pkcs12KeyDerivation()
    {
        this(DigestFactory.createSHA1());
    }

    public Pkcs12KeyDerivation(Digest digest)
    {
        this.digest = new HMac(digest);
        this.buffer = new byte[this.digest.getMacSize()];
    }

    private void iterate(
        byte[] key,
        int size,
        byte[] salt,
        byte[] out,
        int outOff)
    {
        if (size == 0)
        {
            throw new IllegalArgumentException("iteration count must be at least 1.");
        }
        
        // The first MAC input is the salt followed by the 4-byte block counter. Later rounds feed
        // back only the previous MAC.
        if (salt != null)
        {
            digest.update(salt, 0, salt.length);
        }

        digest.update(key, 0, key.length);

        digest.doFinal(buffer, 0);

        System.arraycopy(buffer, 0, out, outOff, buffer.length);

        for (int i = 1; i < size; i++)
        {
            digest.update(buffer, 0, buffer.length);
            digest.doFinal(buffer, 0);

            for (int j = 0; j != buffer.length; j++)
            {
                out[outOff + j] ^= buffer[j];
            }
        }
    }

    private byte[] deriveKeyBytes(int size)
    {
        byte[] salt;

        // The block count rounds up. 40 bytes with a 32-byte MAC gives 2 blocks and 64 bytes, and
        // callers take the first 40.
        int len = (size + digest.getMacSize() - 1) / digest.getMacSize();
        
        salt = new byte[4];

        byte[] digestBytes = new byte[len * digest.getMacSize()];

        KeyParameter param = new KeyParameter(password);

        digest.init(param);

        int off = 0;

        for (int i = 1; i <= len; i++)
        {
            int pos = 3;

            // Big-endian increment with carry before each block, so the first block uses counter
            // 00 00 00 01.
            while (++salt[pos] == 0)
            {
                pos--;
            }

            iterate(salt, iterationCount, this.salt, digestBytes, off);

            off += digest.getMacSize();
        }

        return digestBytes;
    }

    /**
     * generate a key parameter for use with a MAC derived from the password,
     * salt, and iteration count we are currently initialised with.
     *
     * @param keySize the size of the key we want (in bits)
     * @return a KeyParams object representing the key.
     */
    @Override
    public CipherParameters generateDerivedMacParameters(int keySize)
    {
        return generateDerivedParameters(keySize);
    }

    /**
     * generate a key parameter derived from the password, salt, and iteration
     * count we are currently initialised with.
     *
     * @param keySize the size of the key we want (in bits)
     * @return a KeyParams object representing the key.
     */
    @Override
    public CipherParameters generateDerivedParameters(
        int keySize)
    {
        // Sizes arrive in bits, so 256 becomes 32 bytes and any bits past a whole byte are
        // dropped.
        keySize = keySize / 8;
        byte[] key = deriveKeyBytes(keySize);

        return new KeyParameter(key, 0, keySize);
    }

    @Override
    public CipherParameters generateDerivedParameters(
        int keySize,
        int ivSize)
    {
        keySize = keySize / 8;
        ivSize = ivSize / 8;

        byte[] keyAndIV = deriveKeyBytes(keySize + ivSize);

        // Key and IV come from one derived stream, with the key bytes first and the IV bytes right
        // after.
        return new ParametersWithIV(new KeyParameter(keyAndIV, 0, keySize), keyAndIV, keySize, ivSize);
    }
}
