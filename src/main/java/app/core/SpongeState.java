/*
 * Wraps SHA3 and SHAKE digests behind byte-array operations for fixed hashes, extendable output
 * and streamed squeezing, with each subclass fixing a rate. SpongeImpl sets the rate to 168, which
 * matches the SHAKE128 block size in bytes. It uses SHA3-512 and SHA3-256 for the fixed hashes,
 * SHAKE256 for one-shot outputs that fill the whole out array, and SHAKE128 for streaming.
 * absorbWithPadding must run before squeezeBlock, and each later squeezeBlock call draws further
 * output from the same SHAKE128 state.
 */
package app.core;

import org.bouncycastle.crypto.digests.SHA3Digest;
import org.bouncycastle.crypto.digests.SHAKEDigest;

/**
 * Hash and extendable-output operations over byte arrays, with a fixed rate.
 */
public abstract class SpongeState
{
    abstract void squeezeFinal(byte[] s, byte[] c);

    abstract void squeezeFinalOffset(byte[] s, byte[] c, int n_start);

    abstract void absorbFinal(byte[] s, byte[] n);

    abstract void absorbWithSuffix(byte[] s, byte[] n, byte suffix);

    abstract void absorbWithPadding(byte[] s, byte n1, byte n2);

    abstract void squeezeBlock(byte[] s, int off, int len);

    public final int rate;

    public SpongeState(int rate)
    {
        this.rate = rate;
    }

    static class SpongeImpl
        extends SpongeState
    {
        public final SHAKEDigest buffer128 = new SHAKEDigest(128);
        public final SHAKEDigest buffer256 = new SHAKEDigest(256);
        public final SHA3Digest digest256 = new SHA3Digest(256);
        public final SHA3Digest digest512 = new SHA3Digest(512);

        public SpongeImpl()
        {
            super(168);
        }

        @Override
        void squeezeFinal(byte[] out, byte[] s)
        {
            digest512.update(s, 0, s.length);
            digest512.doFinal(out, 0);
        }

        @Override
        void squeezeFinalOffset(byte[] out, byte[] s, int n_start)
        {
            digest256.update(s, 0, s.length);
            // Writes the 32-byte SHA3-256 digest into out starting at n_start, so out needs at
            // least n_start + 32 bytes.
            digest256.doFinal(out, n_start);
        }

        @Override
        void absorbFinal(byte[] out, byte[] n)
        {
            buffer256.update(n, 0, n.length);
            buffer256.doFinal(out, 0, out.length);
        }

        @Override
        void absorbWithSuffix(byte[] out, byte[] n, byte suffix)
        {
            byte[] tmp = new byte[n.length + 1];
            System.arraycopy(n, 0, tmp, 0, n.length);
            // The suffix byte is appended after the input and hashed together with it as one
            // message.
            tmp[n.length] = suffix;
            buffer256.update(tmp, 0, tmp.length);
            buffer256.doFinal(out, 0, out.length);
        }

        @Override
        void absorbWithPadding(byte[] n, byte n1, byte n2)
        {
            // The reset discards any earlier absorb or squeeze, so each call starts a new output
            // stream.
            buffer128.reset();

            byte[] tmp = new byte[n.length + 2];

            System.arraycopy(n, 0, tmp, 0, n.length);
            tmp[n.length] = n1;
            tmp[n.length + 1] = n2;

            buffer128.update(tmp, 0, n.length + 2);
        }

        @Override
        void squeezeBlock(byte[] output, int offset, int toSqueeze)
        {
            buffer128.doOutput(output, offset, toSqueeze);
        }
    }
}
