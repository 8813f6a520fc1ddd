/*
 * Passes false and the domain to its superclass, and routes the key bytes through ByteArrays.copy
 * both on construction and on every getEncoded call.
 */
package app.core;

public class EncodedKey extends AsymmetricKeyBase {
   public final byte[] encoded;

   public EncodedKey(KeyDomain domain, byte[] data) {
      super(false, domain);
      this.encoded = ByteArrays.copy(data);
   }

   public byte[] getEncoded() {
      return ByteArrays.copy(this.encoded);
   }
}
