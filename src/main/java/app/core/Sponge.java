/*
 * Produces key-derived output streams from two SHAKE sponges. Each absorbKey call resets its
 * digest and absorbs a key plus a 16-bit counter, and the matching feed call then squeezes output
 * bytes into a buffer. absorbKey must therefore precede feed for each stream.
 */
package app.core;

import org.bouncycastle.crypto.digests.SHAKEDigest;

public abstract class Sponge {
    public final int blockBytesA;
    public final int blockBytes;

    /**
     * Holds per-stream block sizes in bytes; DualSponge passes 168 and 136, the standard SHAKE128
     * and SHAKE256 rates.
     */
    public Sponge(int blockBytesA, int blockBytes) {
        this.blockBytesA = blockBytesA;
        this.blockBytes = blockBytes;
    }

    abstract void absorbKeyA(byte[] key, short zero);
    abstract void feedA(byte[] buffer, int start, int count);
    abstract void absorbKeyB(byte[] key, short zero);
    abstract void feedB(byte[] buffer, int start, int count);

    @SuppressWarnings("unused")
    static class DualSponge extends Sponge {
        public final SHAKEDigest digestA = new SHAKEDigest(128);
        public final SHAKEDigest digestB = new SHAKEDigest(256);

        public DualSponge() {
            super(168, 136);
        }

        // Resets the digest, then absorbs the key followed by the counter in little-endian order.
        private void absorbWithCounter(SHAKEDigest digest, byte[] key, short counter) {
            digest.reset();
            // Low byte first: counter 0x0102 becomes {0x02, 0x01}, absorbed after the whole key.
            byte[] zeroBytes = { (byte) counter, (byte) (counter >> 8) };
            digest.update(key, 0, key.length);
            digest.update(zeroBytes, 0, 2);
        }

        @Override
        void absorbKeyA(byte[] key, short zero) {
            absorbWithCounter(digestA, key, zero);
        }

        @Override
        void feedA(byte[] buffer, int start, int count) {
            // Repeated feed calls continue squeezing from the same state until the next absorbKeyA
            // resets it.
            digestA.doOutput(buffer, start, count);
        }

        @Override
        void absorbKeyB(byte[] key, short zero) {
            absorbWithCounter(digestB, key, zero);
        }

        @Override
        void feedB(byte[] buffer, int start, int count) {
            digestB.doOutput(buffer, start, count);
        }
    }
}
