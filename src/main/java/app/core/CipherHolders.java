package app.core;

public abstract class CipherHolders
{
    /**
     * Each set builds its own instances when constructed. The fields are final and no two sets
     * share an instance.
     */
    static class StreamCipherSet extends CipherHolders
    {
        public final PE0 hasher=new bd0(128);
        public final Xc0 shortCipher=new Xc0(256);
        public final Xc0 longCipher=new Xc0(512);

        public StreamCipherSet()
        {
        }
    }

    static class DigestCipherSet extends CipherHolders
    {
        public final Uc0 random=new Uc0();
        public final Zc0 digest=new Zc0();
        public final zp0 cipher=cd0.h(org.bouncycastle.crypto.engines.AESEngine.newInstance());

        public DigestCipherSet()
        {
        }
    }
}
