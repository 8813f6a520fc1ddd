/*
 * Models an ASN.1 SEQUENCE of INTEGER version 0 followed by an inner SEQUENCE, built from an
 * object identifier, an AlgorithmIdentifier and an implicitly tagged [0] element. It is either
 * parsed from an encoded sequence or assembled from its three parts, and in both cases only the
 * inner sequence is kept; toASN1Primitive adds the version back on output. The accessors read
 * fixed positions in that inner sequence.
 */
package app.core;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class VersionedInfo
    extends org.bouncycastle.asn1.ASN1Object
{

    public org.bouncycastle.asn1.ASN1Sequence    sequence;

    /**
     * Returns an existing instance unchanged, parses anything else that is not null as a sequence,
     * and maps null to null.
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
            return new VersionedInfo(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public VersionedInfo(
        org.bouncycastle.asn1.ASN1Sequence _seq)
    {
        // The first element must be the INTEGER 0; any other value throws, and a non-integer fails
        // the cast.
        if (!((org.bouncycastle.asn1.ASN1Integer) _seq.getObjectAt(0)).hasValue(0))
        {
            throw new IllegalArgumentException("sequence not version 0");
        }
        // Only the second element is kept, as a SEQUENCE; any later elements are ignored.
        sequence = org.bouncycastle.asn1.ASN1Sequence.getInstance(_seq.getObjectAt(1));
    }

    public VersionedInfo(
        org.bouncycastle.asn1.ASN1ObjectIdentifier oid,
        AlgorithmIdentifier algId,
        org.bouncycastle.asn1.ASN1Encodable  obj)
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector(3);
        v.add(oid);
        v.add(algId.toASN1Primitive());
        // The false flag makes the [0] tag implicit, which getDistributionPointName relies on when
        // decoding it.
        v.add(new org.bouncycastle.asn1.BERTaggedObject(false, 0, obj));
        sequence = new org.bouncycastle.asn1.BERSequence(v);
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        // Output always carries version 0 ahead of the stored inner sequence.
        return new org.bouncycastle.asn1.BERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{new org.bouncycastle.asn1.ASN1Integer(0L), sequence});
    }

    public org.bouncycastle.asn1.ASN1OctetString getDistributionPointName()
    {
        // A size of 3 means the tagged third element is present; it is read back as an implicitly
        // tagged octet string.
        if (sequence.size() == 3)
        {
            return org.bouncycastle.asn1.ASN1OctetString.getInstance(org.bouncycastle.asn1.ASN1TaggedObject.getInstance(sequence.getObjectAt(2)), false);
        }
        return null;
    }

    public AlgorithmIdentifier getAlgorithm()
    {
        return AlgorithmIdentifier.getInstance(sequence.getObjectAt(1));
    }
}
