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
    public final p algorithm;
    public final org.bouncycastle.asn1.ASN1Encodable              parameters;

    public AlgorithmIdentifier(
         v seq)
    {
        // Reads the algorithm from element 0 and the parameters from element 1.
        algorithm = p.A(seq.y(0));
        parameters = A.F(seq.y(1)).D();
    }

    public static AlgorithmIdentifier getInstance(
         Object obj)
    {
        // An existing instance is returned as is; null input yields null, and anything else is
        // converted and parsed.
        if (obj instanceof AlgorithmIdentifier)
        {
            return (AlgorithmIdentifier)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmIdentifier(v.w(obj));
        }

        return null;
    }

    @Override
    public s toASN1Primitive()
    {
        return new m0(algorithm, new p0(true, 0, parameters));
    }

    public p getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.ASN1Encodable getParameters()
    {
        return parameters;
    }
}
