/*
 * ASN.1 value pairing an algorithm object identifier with its parameters, encoded as a two-element
 * DER SEQUENCE and rebuilt from anything ASN1Sequence.getInstance accepts.
 */
package app.core;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class AlgorithmSequence extends org.bouncycastle.asn1.ASN1Object {
   public ASN1ObjectIdentifier algorithm;
   public org.bouncycastle.asn1.ASN1Encodable parameters;

   public AlgorithmSequence(ASN1ObjectIdentifier algorithm, org.bouncycastle.asn1.ASN1Encodable parameters) {
      this.algorithm = algorithm;
      this.parameters = parameters;
   }

   /**
    * Expects the OID first and the parameters second; a non-OID first element fails the cast, and
    * extra elements are ignored.
    */
   public AlgorithmSequence(ASN1Sequence seq) {
      this.algorithm = (ASN1ObjectIdentifier)seq.getObjectAt(0);
      this.parameters = seq.getObjectAt(1);
   }

   /**
    * Returns an existing instance unchanged, parses any other non-null input, and rejects null.
    */
   public static AlgorithmSequence getInstance(Object o) {
      if (o instanceof AlgorithmSequence) {
         return (AlgorithmSequence)o;
      } else if (o != null) {
         return new AlgorithmSequence(ASN1Sequence.getInstance(o));
      } else {
         throw new IllegalArgumentException("null value in getInstance()");
      }
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{this.algorithm, this.parameters});
   }

   public ASN1ObjectIdentifier getAlgorithm() {
      return this.algorithm;
   }

   public org.bouncycastle.asn1.ASN1Encodable getParameters() {
      return this.parameters;
   }
}
