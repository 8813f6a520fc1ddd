package app.core;

/**
 * Sequence of exactly two elements: a policy object identifier followed by a qualifier of any
 * type.
 */
public class PolicyQualifierInfo extends Asn1Base {
    public org.bouncycastle.asn1.p policyIdentifier;
    public AsnConvertible        qualifier;

    public static PolicyQualifierInfo getInstance(Object obj) {
        if (obj instanceof PolicyQualifierInfo) {
            return (PolicyQualifierInfo)obj;
        } else if (obj != null) {
            return new PolicyQualifierInfo(org.bouncycastle.asn1.v.w(obj));
        }

        return null;
    }

    public PolicyQualifierInfo(org.bouncycastle.asn1.v seq) {
        // Any other element count is rejected, including an empty sequence.
        if (seq.size() != 2) {
            throw new IllegalArgumentException(
                    "Bad sequence size: " + seq.size());
        }

        policyIdentifier = org.bouncycastle.asn1.p.A(seq.y(0));
        // The qualifier is kept unparsed, exactly as it appears in the sequence.
        qualifier = seq.y(1);
    }

    /**
     * Returns an encodable representation of this instance.
     *
     * @return a <code>ASN1Primitive</code> value
     */
    @Override
    public org.bouncycastle.asn1.s toASN1Primitive() {
        return new org.bouncycastle.asn1.m0(policyIdentifier, qualifier);
    }

    @Override
    public String toString() {
        return "PolicyQualifierInfo[" + policyIdentifier + ", " + qualifier + "]";
    }

}
