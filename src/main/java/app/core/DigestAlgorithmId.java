/*
 * Holds an ASN.1 sequence of up to three object identifiers and converts between that sequence and
 * fields. The sequence constructor reads the first element, then decides whether a second element
 * may follow based on which GOST R 34.10-2012 256-bit parameter set the first names, and takes any
 * third element as-is. toASN1Primitive writes the fields back in the same order.
 */
package app.core;

public class DigestAlgorithmId extends org.bouncycastle.asn1.ASN1Object {
    public org.bouncycastle.asn1.ASN1ObjectIdentifier digestAlgorithm;
    public org.bouncycastle.asn1.ASN1ObjectIdentifier digestParams;
    public org.bouncycastle.asn1.ASN1ObjectIdentifier optionalParams;

    /**
     * Two-OID form; optionalParams stays null, so encoding yields at most two elements.
     */
    public DigestAlgorithmId(org.bouncycastle.asn1.ASN1ObjectIdentifier pVar, org.bouncycastle.asn1.ASN1ObjectIdentifier pVar2) {
        this.digestAlgorithm = pVar;
        this.digestParams = pVar2;
        this.optionalParams = null;
    }

    public DigestAlgorithmId(org.bouncycastle.asn1.ASN1ObjectIdentifier pVar, org.bouncycastle.asn1.ASN1ObjectIdentifier pVar2, org.bouncycastle.asn1.ASN1ObjectIdentifier pVar3) {
        this.digestAlgorithm = pVar;
        this.digestParams = pVar2;
        this.optionalParams = pVar3;
    }

    /**
     * Element 0 is required: an empty sequence makes getObjectAt(0) throw, and a non-OID there
     * makes getInstance throw.
     */
    public DigestAlgorithmId(org.bouncycastle.asn1.ASN1Sequence vVar) {
        this.digestAlgorithm = org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(vVar.getObjectAt(0));
        org.bouncycastle.asn1.ASN1ObjectIdentifier pVarA = this.digestAlgorithm;
        org.bouncycastle.asn1.ASN1ObjectIdentifier pVar = org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers.id_tc26_gost_3410_12_256_paramSetA;
        // For 256-bit set A, a second element, when present, is read as the digest parameters.
        if (pVarA.equals(pVar)) {
            if (vVar.size() > 1) {
                this.digestParams = org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(vVar.getObjectAt(1));
            }
        } else {
            org.bouncycastle.asn1.ASN1ObjectIdentifier pVar2 = this.digestAlgorithm;
            org.bouncycastle.asn1.ASN1ObjectIdentifier pVar3 = org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers.id_tc26_gost_3410_12_256_paramSet.branch("2");
            // For 256-bit sets B, C and D (.2 to .4), a second element is rejected rather than ignored.
            if (pVar2.equals(pVar3) || this.digestAlgorithm.equals(org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers.id_tc26_gost_3410_12_256_paramSet.branch("3")) || this.digestAlgorithm.equals(org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers.id_tc26_gost_3410_12_256_paramSet.branch("4"))) {
                if (vVar.size() > 1) {
                    throw new IllegalArgumentException("digestParamSet expected to be absent");
                }
            } else if (vVar.size() > 1) {
                this.digestParams = org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(vVar.getObjectAt(1));
            }
        }
        // The third element is cast directly rather than passed through getInstance, so a non-OID
        // there throws ClassCastException; elements past the third are ignored.
        if (vVar.size() > 2) {
            this.optionalParams = (org.bouncycastle.asn1.ASN1ObjectIdentifier) vVar.getObjectAt(2);
        }
    }

    /**
     * Returns null for null and the same object for an existing instance; anything else is parsed
     * as a sequence, which throws for objects that are not one.
     */
    public static DigestAlgorithmId getInstance(Object obj) {
        if (obj instanceof DigestAlgorithmId) {
            return (DigestAlgorithmId) obj;
        }
        if (obj != null) {
            return new DigestAlgorithmId(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override // app.core.Asn1Base
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        // Capacity 3 matches the most elements written. Null fields are skipped rather than
        // encoded as placeholders, so only position tells a decoder which field is which: when
        // digestParams is null, optionalParams lands second and is read back as the second
        // element.
        org.bouncycastle.asn1.ASN1EncodableVector dVar = new org.bouncycastle.asn1.ASN1EncodableVector(3);
        dVar.add(this.digestAlgorithm);
        org.bouncycastle.asn1.ASN1ObjectIdentifier pVar = this.digestParams;
        if (pVar != null) {
            dVar.add(pVar);
        }
        org.bouncycastle.asn1.ASN1ObjectIdentifier pVar2 = this.optionalParams;
        if (pVar2 != null) {
            dVar.add(pVar2);
        }
        return new org.bouncycastle.asn1.DERSequence(dVar);
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getDigestParams() {
        return this.digestParams;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getOptionalParams() {
        return this.optionalParams;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getDigestAlgorithm() {
        return this.digestAlgorithm;
    }
}
