/*
 * Kyber key parameters whose encoding is split into a payload and a trailing 32-byte tag. One
 * constructor splits an encoded array, and the other copies two parts given separately. getEncoded
 * joins them again, so passing its output to the splitting constructor restores both parts.
 */
package app.core;

import org.bouncycastle.pqc.crypto.crystals.kyber.KyberKeyParameters;
import org.bouncycastle.pqc.crypto.crystals.kyber.KyberParameters;
import org.bouncycastle.util.Arrays;

public class SplitKey extends KyberKeyParameters {
    public final byte[] payload;
    public final byte[] tag;

    public SplitKey(KyberParameters keyFormat, byte[] bArr) {
        // false marks these parameters to the superclass as a public key.
        super(false, keyFormat);
        // the last 32 bytes are kept apart from the rest
        this.payload = Arrays.copyOfRange(bArr, 0, bArr.length - 32);
        this.tag = Arrays.copyOfRange(bArr, bArr.length - 32, bArr.length);
    }

    public SplitKey(KyberParameters keyFormat, byte[] bArr, byte[] bArr2) {
        super(false, keyFormat);
        // Both arrays are cloned, so later changes to the caller's arrays do not reach this key.
        this.payload = Arrays.clone(bArr);
        this.tag = Arrays.clone(bArr2);
    }

    public static byte[] concatBytes(byte[] bArr, byte[] bArr2) {
        return Arrays.concatenate(bArr, bArr2);
    }

    public byte[] getEncoded() {
        return concatBytes(this.payload, this.tag);
    }
}
