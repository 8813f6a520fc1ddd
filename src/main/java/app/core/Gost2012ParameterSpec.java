package app.core;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Holds curve, digest and an optional extra identifier. The shorter constructors leave extra null.
 */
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

    public static org.bouncycastle.asn1.ASN1ObjectIdentifier digestForName(String curveName)
    {
        // Matches only when the marker appears after position 0. The 512 check runs first, and
        // names containing neither marker get the default digest.
        if (curveName.indexOf("12-512") > 0)
        {
            return Gost2012Oids.DIGEST_512;
        }
        else if (curveName.indexOf("12-256") > 0)
        {
            return Gost2012Oids.DIGEST_256;
        }
        else
        {
            return CommonOids.DEFAULT_DIGEST;
        }
    }

    public static org.bouncycastle.asn1.ASN1ObjectIdentifier curveForName(String curveName)
    {
        return CurveTable.byName(curveName);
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
