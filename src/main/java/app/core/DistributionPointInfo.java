/*
 * Parses and re-encodes an ASN.1 sequence of at most three elements: an optional untagged issuer,
 * then implicitly tagged entries with tag 0 for the distribution point name and tag 1 for reason
 * flags. getInstance accepts an existing instance, anything ASN1Sequence.getInstance can read, or
 * null, which yields null. toASN1Primitive writes the fields present in the same order and with
 * the same tags that the constructor reads.
 */
package app.core;

import com.microsoft.identity.common.java.telemetry.adapter.Zrs.WDtQXXeoZxgPNC;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ReasonFlags;

public class DistributionPointInfo extends org.bouncycastle.asn1.ASN1Object {
    public DistributionPointName   distributionPoint;
    public ReasonFlags             reasons;
    public IssuerName              issuer;

    public static DistributionPointInfo getInstance(
        final Object obj) {
        if (obj instanceof DistributionPointInfo) {
            return (DistributionPointInfo)obj;
        } else if (obj != null) {
            return new DistributionPointInfo(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public static DistributionPointInfo getInstance(
        final org.bouncycastle.asn1.ASN1TaggedObject obj,
        final boolean explicit) {
        return getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj, explicit));
    }

    public DistributionPointInfo(final org.bouncycastle.asn1.ASN1Sequence seq) {
        // More than three elements cannot fit issuer, tag 0 and tag 1, so larger sequences are
        // rejected at once.
        if (seq.size() > 3) {
            throw new IllegalArgumentException(WDtQXXeoZxgPNC.SYbi + seq.size());
        }

        // The first element is read before the loop, so the sequence must contain at least one
        // element.
        org.bouncycastle.asn1.ASN1Encodable e = seq.getObjectAt(0);

        int i = 0;

        // An untagged first element is the issuer; the rest are tagged.
        if (!(e instanceof org.bouncycastle.asn1.ASN1TaggedObject)) {
            this.issuer = IssuerName.getInstance(seq.getObjectAt(0));
            i++;
        }

        // Example: [issuer, [0] name] sets issuer, so i becomes 1 and the loop parses only the tag
        // 0 entry; a repeated tag overwrites the earlier value.
        while (i != seq.size()) {
            org.bouncycastle.asn1.ASN1TaggedObject t = org.bouncycastle.asn1.ASN1TaggedObject.getInstance(seq.getObjectAt(i));

            if (t.getTagNo() == 0) {
                this.distributionPoint = DistributionPointName.getInstance(t, false);
            } else if (t.getTagNo() == 1) {
                this.reasons = ReasonFlags.getInstance(t, false);
            } else {
                // Any tag other than 0 or 1, or an untagged element after the first, makes the
                // whole sequence invalid.
                throw new IllegalArgumentException("Bad tag number: " + t.getTagNo());
            }

            i++;
        }
    }

    /**
     * @return the distributionPoint
     */
    public DistributionPointName getDistributionPoint() {
        return distributionPoint;
    }

    /**
     * @return the issuer
     */
    public IssuerName getIssuer() {
        return issuer;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        // Absent fields are skipped, and tagging is implicit (false) to match the getInstance(t,
        // false) calls in the constructor.
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector(3);

        if (this.issuer != null) {
            v.add(this.issuer);
        }

        if (distributionPoint != null) {
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 0, distributionPoint));
        }

        if (reasons != null) {
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 1, reasons));
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
