/*
 * An ASN.1 SEQUENCE of an object identifier followed by an optional value under explicit context
 * tag 0. It is either parsed from a sequence or built from its parts. toASN1Primitive encodes it
 * back, and useDer picks the output class: true emits a BER sequence, false a DL sequence.
 */
package app.core;

import java.util.Enumeration;

public class VersionedSequence extends org.bouncycastle.asn1.ASN1Object implements org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {
    public org.bouncycastle.asn1.ASN1ObjectIdentifier version;

    public org.bouncycastle.asn1.ASN1Encodable taggedValue;

    public boolean useDer;

    public static VersionedSequence getInstance(Object obj) {
        // Returns an existing instance unchanged and null for null; anything else is first
        // converted by ASN1Sequence.getInstance.
        if (obj instanceof VersionedSequence) {
            return (VersionedSequence) obj;
        } else if (obj != null) {
            return new VersionedSequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public VersionedSequence(org.bouncycastle.asn1.ASN1ObjectIdentifier version, org.bouncycastle.asn1.ASN1Encodable taggedValue) {
        // Built from parts, the value is later encoded as a BER sequence.
        useDer = true;
        this.version = version;
        this.taggedValue = taggedValue;
    }

    public VersionedSequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        useDer = true;
        Enumeration e = seq.getObjects();

        // The first element must be an OID and any second must be a tagged object, or the casts
        // throw ClassCastException. Only the object inside the tag is kept, so its tag number is
        // not checked.
        version = (org.bouncycastle.asn1.ASN1ObjectIdentifier) e.nextElement();

        if (e.hasMoreElements()) {
            taggedValue = ((org.bouncycastle.asn1.ASN1TaggedObject) e.nextElement()).getBaseObject();
        }

        // Keeps the sequence class of the parsed input so toASN1Primitive re-encodes with the same class.
        useDer = seq instanceof org.bouncycastle.asn1.BERSequence;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector(2);
        v.add(version);
        if (taggedValue != null) {
            // Re-wraps the value as explicit tag 0, the shape the parsing constructor unwraps; a
            // null value gives a one-element sequence.
            v.add(new org.bouncycastle.asn1.BERTaggedObject(true, 0, taggedValue));
        }

        if (useDer) {
            return new org.bouncycastle.asn1.BERSequence(v);
        }

        return new org.bouncycastle.asn1.DLSequence(v);
    }

    public org.bouncycastle.asn1.ASN1Encodable getTaggedValue() {
        return taggedValue;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getVersion() {
        return version;
    }
}
