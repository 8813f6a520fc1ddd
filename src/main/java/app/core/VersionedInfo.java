package app.core;

public class VersionedInfo
    extends Asn1Base
{

    public org.bouncycastle.asn1.v    sequence;

    /**
     * Returns the same instance as is, parses anything else non-null as a sequence, and returns
     * null for null.
     */
    public static VersionedInfo getInstance(
        Object  obj)
    {
        if (obj instanceof VersionedInfo)
        {
            return (VersionedInfo)obj;
        }
        else if (obj != null)
        {
            return new VersionedInfo(org.bouncycastle.asn1.v.w(obj));
        }

        return null;
    }

    public VersionedInfo(
        org.bouncycastle.asn1.v _seq)
    {
        // Element 0 must be the version 0 value, otherwise rejected; element 1 becomes the stored
        // inner sequence.
        if (!((org.bouncycastle.asn1.l) _seq.y(0)).z(0))
        {
            throw new IllegalArgumentException("sequence not version 0");
        }
        sequence = org.bouncycastle.asn1.v.w(_seq.y(1));
    }

    public VersionedInfo(
        org.bouncycastle.asn1.p oid,
        AlgorithmId algId,
        AsnConvertible  obj)
    {
        // Builds three elements: oid, algorithm, then obj tagged 0.
        org.bouncycastle.asn1.d v = new org.bouncycastle.asn1.d(3);
        v.a(oid);
        v.a(algId.toASN1Primitive());
        v.a(new org.bouncycastle.asn1.U(false, 0, obj));
        sequence = new org.bouncycastle.asn1.P(v);
    }

    @Override
    public org.bouncycastle.asn1.s toASN1Primitive()
    {
        // Writes version 0 before the sequence, the layout the parsing constructor reads.
        return new org.bouncycastle.asn1.P(new org.bouncycastle.asn1.l(0L), sequence);
    }

    public org.bouncycastle.asn1.q getDistributionPointName()
    {
        // Only the three-element form carries element 2; otherwise null.
        if (sequence.size() == 3)
        {
            return org.bouncycastle.asn1.q.w(org.bouncycastle.asn1.A.F(sequence.y(2)), false);
        }
        return null;
    }

    public AlgorithmId getAlgorithm()
    {
        return AlgorithmId.getInstance(sequence.y(1));
    }
}
