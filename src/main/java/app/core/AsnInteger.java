/*
 * Wraps a BouncyCastle ASN.1 ENUMERATED as an ASN.1 object. getInstance turns any non-null input
 * into that wrapper, encoding returns the wrapped ENUMERATED unchanged, and the number can be read
 * as an int or a BigInteger.
 */
package app.core;

import java.math.BigInteger;

public class AsnInteger extends org.bouncycastle.asn1.ASN1Object {
    public org.bouncycastle.asn1.ASN1Enumerated value;

    public AsnInteger(org.bouncycastle.asn1.ASN1Enumerated value) {
        this.value = value;
    }

    public static AsnInteger getInstance(Object obj) {
        if (obj instanceof AsnInteger) {
            return (AsnInteger) obj;
        }
        // Null input yields null; any other object is parsed by ASN1Enumerated.getInstance.
        if (obj != null) {
            return new AsnInteger(org.bouncycastle.asn1.ASN1Enumerated.getInstance(obj));
        }
        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        return this.value;
    }

    public int getIntValue() {
        // Exact conversion: fails instead of truncating when the value is outside the int range.
        return this.value.intValueExact();
    }

    public BigInteger getBigIntegerValue() {
        return this.value.getValue();
    }
}
