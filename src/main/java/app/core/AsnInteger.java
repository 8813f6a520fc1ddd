package app.core;

import java.math.BigInteger;

public class AsnInteger extends Asn1Base {
    public org.bouncycastle.asn1.e value;

    public AsnInteger(org.bouncycastle.asn1.e value) {
        this.value = value;
    }

    /**
     * Returns the argument itself if it is already an AsnInteger and null for null; anything else
     * is wrapped.
     */
    public static AsnInteger getInstance(Object obj) {
        if (obj instanceof AsnInteger) {
            return (AsnInteger) obj;
        }
        if (obj != null) {
            return new AsnInteger(org.bouncycastle.asn1.e.v(obj));
        }
        return null;
    }

    @Override
    public org.bouncycastle.asn1.s toPrimitive() {
        return this.value;
    }

    public int getIntValue() {
        return this.value.y();
    }

    public BigInteger getBigIntegerValue() {
        return this.value.x();
    }
}
