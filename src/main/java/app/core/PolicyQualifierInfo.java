/*
 * Parses and re-encodes an ASN.1 sequence of exactly two elements: a policy identifier OID
 * followed by an arbitrary qualifier. getInstance returns an existing instance, parses anything
 * ASN1Sequence.getInstance accepts, or returns null for null.
 */
package app.core;

public class PolicyQualifierInfo extends org.bouncycastle.asn1.ASN1Object {
    public org.bouncycastle.asn1.ASN1ObjectIdentifier policyIdentifier;
    public org.bouncycastle.asn1.ASN1Encodable        qualifier;

    public static PolicyQualifierInfo getInstance(Object obj) {
        if (obj instanceof PolicyQualifierInfo) {
            return (PolicyQualifierInfo)obj;
        } else if (obj != null) {
            return new PolicyQualifierInfo(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public PolicyQualifierInfo(org.bouncycastle.asn1.ASN1Sequence seq) {
        // Both one-element and three-element sequences are rejected, since each position has a
        // fixed meaning.
        if (seq.size() != 2) {
            throw new IllegalArgumentException(
                    "Bad sequence size: " + seq.size());
        }

        policyIdentifier = org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        // The qualifier is stored as given, with no check on its type.
        qualifier = seq.getObjectAt(1);
    }

    /**
     * Returns an encodable representation of this instance.
     *
     * @return a <code>ASN1Primitive</code> value
     */
    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        // Re-encodes in the same identifier-then-qualifier order the constructor reads.
        return new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{policyIdentifier, qualifier});
    }

    @Override
    public String toString() {
        return "PolicyQualifierInfo[" + policyIdentifier + ", " + qualifier + "]";
    }

}
