/*
 * Declares one method for types that can render themselves as an ASN.1 primitive.
 */
package app.core;

public interface AsnConvertible {
    org.bouncycastle.asn1.ASN1Primitive toAsn1();
}
