package app.core;

import java.util.Enumeration;

public class VersionedSequence extends Asn1Base implements Asn1Structure {
    public org.bouncycastle.asn1.p version;

    public AsnConvertible taggedValue;

    public boolean useDer;

    public static VersionedSequence getInstance(Object obj) {
        if (obj instanceof VersionedSequence) {
            return (VersionedSequence) obj;
        } else if (obj != null) {
            // Any other non-null object is first converted to a sequence; null yields null.
            return new VersionedSequence(org.bouncycastle.asn1.v.w(obj));
        }

        return null;
    }

    public VersionedSequence(org.bouncycastle.asn1.p version, AsnConvertible taggedValue) {
        useDer = true;
        this.version = version;
        this.taggedValue = taggedValue;
    }

    public VersionedSequence(org.bouncycastle.asn1.v seq) {
        useDer = true;
        Enumeration e = seq.z();

        // The first element must be the version; the tagged value is optional.
        version = (org.bouncycastle.asn1.p) e.nextElement();

        if (e.hasMoreElements()) {
            taggedValue = ((org.bouncycastle.asn1.A) e.nextElement()).D();
        }

        // Keeps the sequence class of the parsed input so toAsn1 re-encodes with the same class.
        useDer = seq instanceof org.bouncycastle.asn1.P;
    }

    @Override
    public org.bouncycastle.asn1.s toAsn1() {
        org.bouncycastle.asn1.d v = new org.bouncycastle.asn1.d(2);
        v.a(version);
        // Added only when present, so a version-only structure round-trips unchanged.
        if (taggedValue != null) {
            v.a(new org.bouncycastle.asn1.U(true, 0, taggedValue));
        }

        if (useDer) {
            return new org.bouncycastle.asn1.P(v);
        }

        return new org.bouncycastle.asn1.z0(v);
    }

    public AsnConvertible getTaggedValue() {
        return taggedValue;
    }

    public org.bouncycastle.asn1.p getVersion() {
        return version;
    }
}
