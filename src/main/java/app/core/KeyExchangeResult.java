package app.core;

public class KeyExchangeResult implements he {
    public KeyParams keyType;
    public byte[] payload;
    public int sequence;
    public byte[] extraData;

    public KeyExchangeResult(KeyParams ivType, int blk, byte[] iv) {
        this (ivType, blk, iv, null);
    }
    public KeyExchangeResult(KeyParams ivType, int blk, byte[] iv, byte[] mdac) {
        this.keyType = ivType;
        this.payload = ByteArrays.copy(iv);
        this.sequence = blk;
        this.extraData = ByteArrays.copy(mdac);
    }


    public byte[] getExtraData() {
        return ByteArrays.copy(extraData);
    }

    public KeyParams getKeyType() {
        return keyType;
    }

    public int getSequence() {
        return this.sequence;
    }

    public byte[] getPayload() {
        return ByteArrays.copy(this.payload);
    }
}
