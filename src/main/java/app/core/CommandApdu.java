/*
 * Holds the fields of a smart-card command APDU: class, instruction, two parameters, data and the
 * expected response length Le. The int constructors check that each header value fits in a byte
 * before storing it.
 */
package app.core;

import java.util.Arrays;

public class CommandApdu {
   public final byte cla;
   public final byte ins;
   public final byte p1;
   public final byte p2;
   public final byte[] data;
   public final int le;

   public CommandApdu(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) {
      this.cla = cla;
      this.ins = ins;
      this.p1 = p1;
      this.p2 = p2;
      byte[] bytes = data;
      // Null data is stored as an empty array, so getData never returns null.
      if (data == null) {
         bytes = new byte[0];
      }

      this.data = bytes;
      this.le = le;
   }

   /**
    * Le defaults to 0 when not given.
    */
   public CommandApdu(int cla, int ins, int p1, int p2, byte[] data) {
      this(cla, ins, p1, p2, data, 0);
   }

   public CommandApdu(int cla, int ins, int p1, int p2, byte[] data, int le) {
      this(toByte(cla, "CLA"), toByte(ins, "INS"), toByte(p1, "P1"), toByte(p2, "P2"), data, le);
   }

   /**
    * Accepts -128..255, so both signed and unsigned byte forms work; 0xA4 (164) becomes byte -92,
    * while 256 throws.
    */
   public static byte toByte(int value, String name) {
      if (value <= 255 && value >= -128) {
         return (byte) value;
      } else {
         throw new IllegalArgumentException("Invalid value for " + name + ", must fit in a byte");
      }
   }

   public byte getCla() {
      return this.cla;
   }

   public byte[] getData() {
      byte[] data = this.data;
      // Returns a copy, so changing the returned array does not change this command.
      return Arrays.copyOf(data, data.length);
   }

   public byte getIns() {
      return this.ins;
   }

   public int getLe() {
      return this.le;
   }

   public byte getP1() {
      return this.p1;
   }

   public byte getP2() {
      return this.p2;
   }
}
