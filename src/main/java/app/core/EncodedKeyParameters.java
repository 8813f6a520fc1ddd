/*
 * Holds key bytes with a domain and a true flag, passing them through ByteArrays.clone both when
 * stored and when returned.
 */
package app.core;

public class EncodedKeyParameters extends AsymmetricKeyBase {
   public byte[] encodedKey;

   public EncodedKeyParameters(KeyDomain domain, byte[] encoded) {
      super(true, domain);
      this.encodedKey = ByteArrays.clone(encoded);
   }

   public byte[] getEncoded() {
      return ByteArrays.clone(this.encodedKey);
   }
}
