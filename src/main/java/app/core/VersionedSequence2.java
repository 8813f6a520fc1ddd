package app.core;

import org.bouncycastle.asn1.A;
import org.bouncycastle.asn1.b;

public class VersionedSequence2 extends Asn1Base implements QZ, X509Object {
    public org.bouncycastle.asn1.v sequence;
    public org.bouncycastle.asn1.l version;
    public org.bouncycastle.asn1.l serialNumber;
    public AlgorithmIdentifier2 signatureAlgorithm;
    public X500Name2 issuer;
    public Validity validity;
    public X500Name2 subject;
    public PublicKeyData subjectPublicKeyInfo;
    public Extensions2 extensions;
    public org.bouncycastle.asn1.b issuerUniqueId;
    public org.bouncycastle.asn1.b subjectUniqueId;

    /**
     * When element 0 is not an A, version defaults to 0 and offset -1 shifts each later index down
     * one. As a result, subjectPublicKeyInfo is element 5 instead of 6.
     */
    public VersionedSequence2(org.bouncycastle.asn1.v seq) {
        this.sequence = seq;

        int offset = 0;
        if (seq.y(0) instanceof A) {
            this.version = org.bouncycastle.asn1.l.w((A) seq.y(0), true);
        } else {
            offset -= 1;
            this.version = new org.bouncycastle.asn1.l(0L);
        }

        this.serialNumber = org.bouncycastle.asn1.l.v(seq.y(offset + 1));
        this.signatureAlgorithm = AlgorithmIdentifier2.getInstance(seq.y(offset + 2));
        this.issuer = X500Name2.getInstance(seq.y(offset + 3));
        this.validity = Validity.getInstance(seq.y(offset + 4));
        this.subject = X500Name2.getInstance(seq.y(offset + 5));
        this.subjectPublicKeyInfo = PublicKeyData.getInstance(seq.y(offset + 6));

        // Counts the elements after subjectPublicKeyInfo and reads them from the end backwards:
        // size 10 with a version gives 3, reading 9, 8, 7. Values other than 1, 2 and 3 are
        // skipped, and a repeated value keeps the lowest-index element.
        int extras = seq.size() - (offset + 6) - 1;
        while (extras > 0) {
            A derTagged = A.F(seq.y(offset + 6 + extras));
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

    /**
     * Null yields null, and an existing instance is returned as is.
     */
    public static VersionedSequence2 getInstance(Object obj) {
        if (obj instanceof VersionedSequence2) {
            return (VersionedSequence2) obj;
        }
        if (obj != null) {
            return new VersionedSequence2(org.bouncycastle.asn1.v.w(obj));
        }
        return null;
    }

    @Override
    public org.bouncycastle.asn1.s toASN1Primitive() {
        return this.sequence;
    }

    public X500Name2 getIssuer() {
        return this.issuer;
    }

    public X500Name2 getSubject() {
        return this.subject;
    }
}
