/*
 * Bundles a key parameter, an int sequence value, a payload and optional extra bytes as
 * BouncyCastle CipherParameters. Both byte arrays are copied on the way in and on the way out
 * through the getters, so a caller's later changes do not reach the stored copies.
 */
package app.core;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Arrays;

public class KeyExchangeResult implements CipherParameters {
    public KeyParameter keyType;
    public byte[] payload;
    public int sequence;
    public byte[] extraData;

    public KeyExchangeResult(KeyParameter ivType, int blk, byte[] iv) {
        // The three-argument form leaves extraData null, since Arrays.clone keeps null as null, so
        // getExtraData then returns null.
        this (ivType, blk, iv, null);
    }
    public KeyExchangeResult(KeyParameter ivType, int blk, byte[] iv, byte[] mdac) {
        this.keyType = ivType;
        this.payload = Arrays.clone(iv);
        this.sequence = blk;
        this.extraData = Arrays.clone(mdac);
    }


    public byte[] getExtraData() {
        return Arrays.clone(extraData);
    }

    public KeyParameter getKeyType() {
        return keyType;
    }

    public int getSequence() {
        return this.sequence;
    }

    public byte[] getPayload() {
        return Arrays.clone(this.payload);
    }
}
