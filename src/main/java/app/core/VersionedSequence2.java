/*
 * Parses an ASN.1 sequence laid out in the field order of an X.509 certificate body. That order is
 * an optional version, then serial number, signature algorithm, issuer, validity, subject and
 * public key info, then optional tagged fields. The constructor stores the original sequence, and
 * toASN1Primitive returns it unchanged, so encoding reproduces the input rather than being rebuilt
 * from the fields.
 */
package app.core;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1BitString;

public class VersionedSequence2 extends org.bouncycastle.asn1.ASN1Object implements QZ, X509Object {
    public org.bouncycastle.asn1.ASN1Sequence sequence;
    public org.bouncycastle.asn1.ASN1Integer version;
    public org.bouncycastle.asn1.ASN1Integer serialNumber;
    public AlgorithmIdentifier2 signatureAlgorithm;
    public X500Name2 issuer;
    public Validity validity;
    public X500Name2 subject;
    public PublicKeyData subjectPublicKeyInfo;
    public Extensions2 extensions;
    public org.bouncycastle.asn1.ASN1BitString issuerUniqueId;
    public org.bouncycastle.asn1.ASN1BitString subjectUniqueId;

    public VersionedSequence2(org.bouncycastle.asn1.ASN1Sequence seq) {
        this.sequence = seq;

        int offset = 0;
        // When the first element is not an A, there is no version. The offset becomes -1, so the
        // serial number is read from index 0 and the version defaults to 0.
        if (seq.getObjectAt(0) instanceof A) {
            this.version = org.bouncycastle.asn1.ASN1Integer.getInstance((A) seq.getObjectAt(0), true);
        } else {
            offset -= 1;
            this.version = new org.bouncycastle.asn1.ASN1Integer(0L);
        }

        this.serialNumber = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(offset + 1));
        this.signatureAlgorithm = AlgorithmIdentifier2.getInstance(seq.getObjectAt(offset + 2));
        this.issuer = X500Name2.getInstance(seq.getObjectAt(offset + 3));
        this.validity = Validity.getInstance(seq.getObjectAt(offset + 4));
        this.subject = X500Name2.getInstance(seq.getObjectAt(offset + 5));
        this.subjectPublicKeyInfo = PublicKeyData.getInstance(seq.getObjectAt(offset + 6));

        // Counts the elements after the public key info, which are then read from last to first.
        // For example, 10 elements with a version give 10 - 6 - 1 = 3, so indices 9, 8 and 7 are
        // read.
        int extras = seq.size() - (offset + 6) - 1;
        while (extras > 0) {
            A derTagged = A.F(seq.getObjectAt(offset + 6 + extras));
            // The value from L() picks the field: 1 sets issuerUniqueId, 2 sets subjectUniqueId
            // and 3 sets extensions; any other value is skipped.
            switch (derTagged.L()) {
                case 1:
                    this.issuerUniqueId = b.x(derTagged, false);
                    break;
                case 2:
                    this.subjectUniqueId = b.x(derTagged, false);
                    break;
                case 3:
                    this.extensions = Extensions2.getInstance(derTagged);
            }
            extras -= 1;
        }
    }

    public static VersionedSequence2 getInstance(Object obj) {
        if (obj instanceof VersionedSequence2) {
            return (VersionedSequence2) obj;
        }
        if (obj != null) {
            return new VersionedSequence2(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        return this.sequence;
    }

    public X500Name2 getIssuer() {
        return this.issuer;
    }

    public X500Name2 getSubject() {
        return this.subject;
    }
}
