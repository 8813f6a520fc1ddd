/*
 * Holds an ASN.1 structure made of a version that must be 0, five byte arrays (encKey, iv, tag,
 * salt, mac) and an optional Xb extras value. It is built either from these values or from a
 * positional ASN1Sequence. toASN1Primitive writes the same order back as a DER sequence, so
 * parsing and encoding round-trip. The byte arrays pass through ByteArrays.clone both when stored
 * and when returned by the getters.
 */
package app.core;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.io.pem.map.fZwFhgpWVx;

public class EncodedKeyBundle extends org.bouncycastle.asn1.ASN1Object
{
    public int          version;
    public byte[]          encKey;
    public byte[]          iv;
    public byte[]          tag;
    public byte[]          salt;
    public byte[]          mac;
    public Xb extras;

    /**
     * The version is checked before any array is stored, so a non-zero version throws
     * IllegalArgumentException with the fZwFhgpWVx message and no state is kept.
     */
    public EncodedKeyBundle(int version, byte[] encKey, byte[] iv, byte[] tag, byte[] salt, byte[] mac, Xb extras)
    {
        this.version = version;
        if (version != 0)
        {
            throw new IllegalArgumentException(fZwFhgpWVx.jPTSlONgXnOVfg);
        }

        this.encKey = ByteArrays.clone(encKey);

        this.iv = ByteArrays.clone(iv);
        this.tag = ByteArrays.clone(tag);

        this.salt = ByteArrays.clone(salt);

        this.mac = ByteArrays.clone(mac);

        this.extras = extras;
    }

    /**
     * Reads by position: element 0 is the version and 1 to 5 are the octet strings. extras is read
     * only when the sequence has exactly 7 elements, so a 6-element sequence leaves extras null.
     */
    public EncodedKeyBundle(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        this.version = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(0)).D();
        if (this.version != 0)
        {
            throw new IllegalArgumentException("unrecognized version");
        }
        encKey = ByteArrays.clone(org.bouncycastle.asn1.ASN1OctetString.getInstance(seq.getObjectAt(1)).x());
        iv = ByteArrays.clone(org.bouncycastle.asn1.ASN1OctetString.getInstance(seq.getObjectAt(2)).x());
        tag = ByteArrays.clone(org.bouncycastle.asn1.ASN1OctetString.getInstance(seq.getObjectAt(3)).x());
        salt = ByteArrays.clone(org.bouncycastle.asn1.ASN1OctetString.getInstance(seq.getObjectAt(4)).x());
        mac = ByteArrays.clone(org.bouncycastle.asn1.ASN1OctetString.getInstance(seq.getObjectAt(5)).x());
        if (seq.size() == 7)
        {
            extras = Xb.j(seq.getObjectAt(6));
        }
    }

    /**
     * Returns an existing instance unchanged, parses anything else as an ASN1Sequence, and maps
     * null to null.
     */
    public static EncodedKeyBundle getInstance(Object obj)
    {
        if (obj instanceof EncodedKeyBundle)
        {
            return (EncodedKeyBundle)obj;
        }
        else if (obj != null)
        {
            return new EncodedKeyBundle(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        // version
        v.add(new org.bouncycastle.asn1.ASN1Integer(version));

        // others
        v.add(new i0(encKey));
        v.add(new i0(iv));
        v.add(new i0(tag));
        v.add(new i0(salt));
        v.add(new i0(mac));

        // Leaving extras out yields 6 elements, which the parsing constructor reads back as no
        // extras.
        if (extras != null)
        {
            v.add(new Xb(extras.k()));
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public byte[] getSalt() {
        return ByteArrays.clone(salt);
    }

    public byte[] getIv() {
        return ByteArrays.clone(iv);
    }

    public byte[] getEncKey() {
        return ByteArrays.clone(encKey);
    }

    public byte[] getTag() {
        return ByteArrays.clone(tag);
    }

    public byte[] getMac() {
        return ByteArrays.clone(mac);
    }
}
