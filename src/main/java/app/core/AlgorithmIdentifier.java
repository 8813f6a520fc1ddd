/*
 * Models an ASN.1 structure made of an object identifier followed by parameters inside an explicit
 * tag. It converts between that encoded sequence and its two fields: getInstance decodes, and
 * toASN1Primitive re-encodes as a DER sequence.
 */
package app.core;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class AlgorithmIdentifier
    extends org.bouncycastle.asn1.ASN1Object
{
    public final ASN1ObjectIdentifier algorithm;
    public final org.bouncycastle.asn1.ASN1Encodable              parameters;

    public AlgorithmIdentifier(
         ASN1Sequence seq)
    {
        algorithm = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        // The second element must be a tagged object. Its tag number is not checked, and only the
        // inner object of the explicit tag is kept.
        parameters = ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getExplicitBaseObject();
    }

    public static AlgorithmIdentifier getInstance(
         Object obj)
    {
        if (obj instanceof AlgorithmIdentifier)
        {
            return (AlgorithmIdentifier)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmIdentifier(ASN1Sequence.getInstance(obj));
        }

        // Null input gives null rather than an exception.
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Parameters are always written under explicit context tag 0.
        return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {algorithm, new DERTaggedObject(true, 0, parameters)});
    }

    public ASN1ObjectIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.ASN1Encodable getParameters()
    {
        return parameters;
    }
}
