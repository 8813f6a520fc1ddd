package app.core;

public class KeyPairSequence extends Asn1Base {
   public org.bouncycastle.asn1.p algorithm;
   public org.bouncycastle.asn1.q parameters;

   /**
    * Element 0 is read as the algorithm and element 1 as the parameters. Either cast throws
    * ClassCastException if that element has another type.
    */
   public KeyPairSequence(org.bouncycastle.asn1.v sequence) {
      this.algorithm = (org.bouncycastle.asn1.p)sequence.y(0);
      this.parameters = (org.bouncycastle.asn1.q)sequence.y(1);
   }

   /**
    * Returns the same instance if obj already is one, null for null, and otherwise parses obj as a
    * sequence.
    */
   public static KeyPairSequence fromObject(Object obj) {
      if (obj instanceof KeyPairSequence) {
         return (KeyPairSequence)obj;
      } else {
         return obj != null ? new KeyPairSequence(org.bouncycastle.asn1.v.w(obj)) : null;
      }
   }

   public static KeyPairSequence fromTagged(org.bouncycastle.asn1.A tagged, boolean explicit) {
      return fromObject(org.bouncycastle.asn1.v.x(tagged, explicit));
   }

   @Override
   public org.bouncycastle.asn1.s toPrimitive() {
      // Writes the algorithm first, the same order the constructor reads.
      return new org.bouncycastle.asn1.m0(this.algorithm, this.parameters);
   }

   public org.bouncycastle.asn1.q getParameters() {
      return this.parameters;
   }

   public org.bouncycastle.asn1.p getAlgorithm() {
      return this.algorithm;
   }
}
