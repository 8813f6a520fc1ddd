/*
 * Wraps a two-element ASN.1 sequence, an algorithm identifier followed by an octet string. It
 * reads the elements by position and writes them back out as a DER sequence in the same order.
 */
package app.core;

public class KeyPairSequence extends org.bouncycastle.asn1.ASN1Object {
   public org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm;
   public org.bouncycastle.asn1.ASN1OctetString parameters;

   public KeyPairSequence(org.bouncycastle.asn1.ASN1Sequence sequence) {
      // Element 0 must be an object identifier and element 1 an octet string; any other shape
      // fails the casts with ClassCastException.
      this.algorithm = (org.bouncycastle.asn1.ASN1ObjectIdentifier)sequence.getObjectAt(0);
      this.parameters = (org.bouncycastle.asn1.ASN1OctetString)sequence.getObjectAt(1);
   }

   public static KeyPairSequence fromObject(Object obj) {
      if (obj instanceof KeyPairSequence) {
         return (KeyPairSequence)obj;
      } else {
         // An existing instance is returned unchanged, null yields null, and anything else is
         // parsed through ASN1Sequence.getInstance first.
         return obj != null ? new KeyPairSequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj)) : null;
      }
   }

   public static KeyPairSequence fromTagged(org.bouncycastle.asn1.ASN1TaggedObject tagged, boolean explicit) {
      return fromObject(org.bouncycastle.asn1.ASN1Sequence.getInstance(tagged, explicit));
   }

   @Override
   public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
      return new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{this.algorithm, this.parameters});
   }

   public org.bouncycastle.asn1.ASN1OctetString getParameters() {
      return this.parameters;
   }

   public org.bouncycastle.asn1.ASN1ObjectIdentifier getAlgorithm() {
      return this.algorithm;
   }
}
