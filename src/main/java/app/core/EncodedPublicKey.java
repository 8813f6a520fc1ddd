/*
 * Builds a key point from an encoding exactly two coordinates long by splitting it into x and y
 * halves, and joins them back together in getEncoded.
 */
package app.core;

public class EncodedPublicKey extends PointKeyBase {
   public final KeyPoint point;

   public EncodedPublicKey(PointKeyDomain domain, byte[] encoded) {
      super(false, domain);
      int coordinateSize = domain.getCoordinateSize();
      int length = encoded.length;
      int expected = coordinateSize * 2;
      // Example: a coordinate size of 32 needs 64 bytes, where bytes 0–31 become x and bytes 32–63
      // become y; any other length throws.
      if (length == expected) {
         this.point = new KeyPoint(ByteArrays.copyOfRange(encoded, 0, coordinateSize), ByteArrays.copyOfRange(encoded, coordinateSize, expected));
      } else {
         throw new IllegalArgumentException("public key encoding does not match parameters");
      }
   }

   public byte[] getEncoded() {
      KeyPoint point = this.point;
      return ByteArrays.concatenate(point.x, point.y);
   }
}
