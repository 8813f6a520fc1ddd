/*
 * Holds a shared ASN.1 object identifier constant for GSS negotiation.
 */
package app.core;

import com.hierynomus.asn1.types.primitive.ASN1ObjectIdentifier;

public abstract class GssOids {
    // SPNEGO mechanism OID
    public static final ASN1ObjectIdentifier spnegoOid = new ASN1ObjectIdentifier("1.3.6.1.5.5.2");
}
