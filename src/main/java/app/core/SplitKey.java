package app.core;

public class SplitKey extends KeyParameters {
    public final byte[] payload;
    public final byte[] tag;

    /**
     * bArr must be at least 32 bytes long so that the split point bArr.length - 32 is not
     * negative.
     */
    public SplitKey(KeyFormat keyFormat, byte[] bArr) {
        super(false, keyFormat);
        // the last 32 bytes are kept apart from the rest
        this.payload = ByteArrays.copyOfRange(bArr, 0, bArr.length - 32);
        this.tag = ByteArrays.copyOfRange(bArr, bArr.length - 32, bArr.length);
    }

    public SplitKey(KeyFormat keyFormat, byte[] bArr, byte[] bArr2) {
        super(false, keyFormat);
        this.payload = ByteArrays.copy(bArr);
        this.tag = ByteArrays.copy(bArr2);
    }

    public static byte[] concatBytes(byte[] bArr, byte[] bArr2) {
        return ByteArrays.concatenate(bArr, bArr2);
    }

    /**
     * Payload comes before the tag, the same order the single-array constructor splits.
     */
    public byte[] getEncoded() {
        return concatBytes(this.payload, this.tag);
    }
}
