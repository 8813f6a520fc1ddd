/*
 * Groups ready-made Bouncy Castle primitives into two holder kinds, so a caller gets a whole set
 * from one constructor call. Every field is final and built when the holder is created, so each
 * holder owns its own digest and cipher objects.
 */
package app.core;

public abstract class CipherHolders
{
    static class StreamCipherSet extends CipherHolders
    {
        /**
         * SHAKE128 is an extendable-output function, so the caller chooses how many output bytes
         * to draw rather than getting a fixed length.
         */
        public final org.bouncycastle.crypto.Xof hasher=new org.bouncycastle.crypto.digests.SHAKEDigest(128);
        public final org.bouncycastle.crypto.digests.SHA3Digest shortCipher=new org.bouncycastle.crypto.digests.SHA3Digest(256);
        public final org.bouncycastle.crypto.digests.SHA3Digest longCipher=new org.bouncycastle.crypto.digests.SHA3Digest(512);

        public StreamCipherSet()
        {
        }
    }

    static class DigestCipherSet extends CipherHolders
    {
        public final org.bouncycastle.crypto.digests.SHA256Digest random=new org.bouncycastle.crypto.digests.SHA256Digest();
        public final org.bouncycastle.crypto.digests.SHA512Digest digest=new org.bouncycastle.crypto.digests.SHA512Digest();
        /**
         * SIC is Bouncy Castle's counter mode, which turns the AES block engine into a stream
         * cipher; it must be initialised with a key and IV before any bytes are processed.
         */
        public final org.bouncycastle.crypto.StreamCipher cipher=org.bouncycastle.crypto.modes.SICBlockCipher.newInstance(org.bouncycastle.crypto.engines.AESEngine.newInstance());

        public DigestCipherSet()
        {
        }
    }
}
