package app.core;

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
        public final WrappedCipher cipher;

        public SpongeSpec64()
        {
            // Both lengths are fixed per subclass; callers read the public fields.
            super(64, 64);

            cipher = CipherFactory.wrap(org.bouncycastle.crypto.engines.AESEngine.newInstance());
        }
    }

    static class SpongeSpec168 extends SpongeSpec
    {
        public final SpongeDigest state128, state256;

        public SpongeSpec168()
        {
            // Builds two digests, of sizes 128 and 256, once per instance.
            super(168, 136);

            this.state128    = new SpongeDigest(128);
            this.state256   = new SpongeDigest(256);
        }
    }
}
