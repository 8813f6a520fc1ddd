/*
 * Holds three object identifiers for GOST 2012 key parameters: the curve, the digest and an
 * optional extra. The name-based constructor derives both curve and digest from one curve name
 * through the two static lookups and leaves extra null. The other constructors take the
 * identifiers directly.
 */
package app.core;

import java.security.spec.AlgorithmParameterSpec;

public class Gost2012ParameterSpec
    implements AlgorithmParameterSpec
{
    public final org.bouncycastle.asn1.ASN1ObjectIdentifier curve;
    public final org.bouncycastle.asn1.ASN1ObjectIdentifier digest;
    public final org.bouncycastle.asn1.ASN1ObjectIdentifier extra;

    public Gost2012ParameterSpec(String curveName)
    {
        this(curveForName(curveName), digestForName(curveName), null);
    }

    public Gost2012ParameterSpec(org.bouncycastle.asn1.ASN1ObjectIdentifier curve, org.bouncycastle.asn1.ASN1ObjectIdentifier digest)
    {
        this(curve, digest, null);
    }

    public Gost2012ParameterSpec(org.bouncycastle.asn1.ASN1ObjectIdentifier curve, org.bouncycastle.asn1.ASN1ObjectIdentifier digest, org.bouncycastle.asn1.ASN1ObjectIdentifier extra)
    {
        this.curve = curve;
        this.digest = digest;
        this.extra = extra;
    }

    /**
     * A match needs indexOf > 0, so a marker at the very start of the name doesn't count. "12-512"
     * is checked before "12-256", and it picks the 512-bit GOST 2012 digest; "12-256" picks the
     * 256-bit one. Any other name falls back to the CryptoPro GOST R 34.11-94 parameter set.
     */
    public static org.bouncycastle.asn1.ASN1ObjectIdentifier digestForName(String curveName)
    {
        if (curveName.indexOf("12-512") > 0)
        {
            return org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers.id_tc26_gost_3411_12_512;
        }
        else if (curveName.indexOf("12-256") > 0)
        {
            return org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers.id_tc26_gost_3411_12_256;
        }
        else
        {
            return org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers.gostR3411_94_CryptoProParamSet;
        }
    }

    /**
     * The lookup uses Bouncy Castle's table of GOST named curves.
     */
    public static org.bouncycastle.asn1.ASN1ObjectIdentifier curveForName(String curveName)
    {
        return org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves.getOID(curveName);
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getDigest()
    {
        return digest;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getExtra()
    {
        return extra;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getCurve()
    {
        return curve;
    }
}
