package app.core;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Holds curve, digest and an optional extra identifier. The shorter constructors leave extra null.
 */
public class Gost2012ParameterSpec
    implements AlgorithmParameterSpec
{
    public final org.bouncycastle.asn1.p curve;
    public final org.bouncycastle.asn1.p digest;
    public final org.bouncycastle.asn1.p extra;

    public Gost2012ParameterSpec(String curveName)
    {
        this(curveForName(curveName), digestForName(curveName), null);
    }

    public Gost2012ParameterSpec(org.bouncycastle.asn1.p curve, org.bouncycastle.asn1.p digest)
    {
        this(curve, digest, null);
    }

    public Gost2012ParameterSpec(org.bouncycastle.asn1.p curve, org.bouncycastle.asn1.p digest, org.bouncycastle.asn1.p extra)
    {
        this.curve = curve;
        this.digest = digest;
        this.extra = extra;
    }

    public static org.bouncycastle.asn1.p digestForName(String curveName)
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

    public static org.bouncycastle.asn1.p curveForName(String curveName)
    {
        return CurveTable.byName(curveName);
    }

    public org.bouncycastle.asn1.p getDigest()
    {
        return digest;
    }

    public org.bouncycastle.asn1.p getExtra()
    {
        return extra;
    }

    public org.bouncycastle.asn1.p getCurve()
    {
        return curve;
    }
}
