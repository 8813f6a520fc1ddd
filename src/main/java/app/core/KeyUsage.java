/*
 * Wraps the bit string of an X.509 key usage extension. getInstance(Extensions) takes the parsed
 * key usage value and passes it to getInstance(Object), which returns an existing instance, wraps
 * a bit string, or returns null for null.
 */
package app.core;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

public class KeyUsage extends org.bouncycastle.asn1.ASN1Object {
    public final org.bouncycastle.asn1.ASN1BitString bits;

    public static KeyUsage getInstance(Extensions obj) {
        return getInstance(Extensions.getExtensionParsedValue(obj, Extension.keyUsage));
    }

    public static KeyUsage getInstance(Object obj)
    {
        if (obj instanceof KeyUsage)
        {
            return (KeyUsage)obj;
        }
        if (obj != null)
        {
            return new KeyUsage(org.bouncycastle.asn1.ASN1BitString.getInstance(obj));
        }
        return null;
    }

    public KeyUsage(org.bouncycastle.asn1.ASN1BitString bits) {
        this.bits = bits;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        // The stored bit string is returned as the encoding itself, with no wrapping.
        return bits;
    }
}
