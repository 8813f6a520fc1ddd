/*
 * Pairs two integer settings, a bit length and a rate in bytes, with the primitive each subclass
 * needs: one subclass holds an AES-based counter-mode cipher, the other two SHAKE digests.
 */
package app.core;

import org.bouncycastle.crypto.digests.SHAKEDigest;
import org.bouncycastle.crypto.modes.CTRModeCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;

public abstract class SpongeSpec
{
    public final int bitLength;
    public final int rateBytes;

    public SpongeSpec(int bitLength, int rateBytes)
    {
        this.bitLength = bitLength;
        this.rateBytes = rateBytes;
    }

    static class SpongeSpec64 extends SpongeSpec
    {
        public final CTRModeCipher cipher;

        public SpongeSpec64()
        {
            super(64, 64);

            // Wraps a new AES engine in SIC counter mode; no key is set here, so the cipher must
            // be initialized before use.
            cipher = SICBlockCipher.newInstance(org.bouncycastle.crypto.engines.AESEngine.newInstance());
        }
    }

    static class SpongeSpec168 extends SpongeSpec
    {
        public final SHAKEDigest state128, state256;

        public SpongeSpec168()
        {
            super(168, 136);

            // Two independent SHAKE digests with 128-bit and 256-bit strength, each keeping its
            // own state.
            this.state128    = new SHAKEDigest(128);
            this.state256   = new SHAKEDigest(256);
        }
    }
}
