package app.core;

import com.google.common.base.Preconditions;
import java.util.Arrays;

/** Utility methods for converting bytes to/from hex encodings. */
public abstract class HexUtils2 {

  private static final String HEX_DIGITS = "0123456789abcdef";
  public static final char[] HEX_CHARS = createHexChars();
  public static final byte[] HEX_VALUES = createHexValues();

  /**
   * 128 entries indexed by ASCII code; -1 marks non-hex characters and only lowercase digits map,
   * e.g. values['a'] = 10, values['A'] = -1.
   */
  public static byte[] createHexValues() {
    byte[] values = new byte[128];
    Arrays.fill(values, (byte) -1);
    for (int i = 0; i < HEX_DIGITS.length(); i++) {
      char c = HEX_DIGITS.charAt(i);
      values[c] = (byte) i;
    }
    return values;
  }

  public static char[] createHexChars() {
    // 512 chars: index i holds the high-nibble digit, index i | 256 the low one; for 0xA7,
    // chars[0xA7] = 'a' and chars[0x1A7] = '7'.
    char[] chars = new char[2 << Byte.SIZE];
    for (int i = 0; i < (1 << Byte.SIZE); i++) {
      chars[i] = HEX_DIGITS.charAt(i >>> 4);
      chars[i | (1 << Byte.SIZE)] = HEX_DIGITS.charAt(i & 15);
    }
    return chars;
  }

  public static void appendHexByte(byte b, char[] out, int outOffset) {
    // Masking keeps negative bytes in 0..255 so the table index never goes negative.
    int i = 0xff & b;
    out[outOffset] = HEX_CHARS[i];
    out[outOffset + 1] = HEX_CHARS[i | (1 << Byte.SIZE)];
  }

  /**
   * Writes the first {@code 2 * Long.BYTES} chars corresponding to the binary encoding of {@code l}
   * in hexadecimal, starting at {@code outOffset} in {@code out}.
   */
  public static void writeLongAsHex(long l, char[] out, int outOffset) {
    // Writes 16 chars, most significant byte first; out needs room up to outOffset + 16.
    appendHexByte((byte) ((l >> 56) & 0xffL), out, outOffset);
    appendHexByte((byte) ((l >> 48) & 0xffL), out, outOffset + 2);
    appendHexByte((byte) ((l >> 40) & 0xffL), out, outOffset + 4);
    appendHexByte((byte) ((l >> 32) & 0xffL), out, outOffset + 6);
    appendHexByte((byte) ((l >> 24) & 0xffL), out, outOffset + 8);
    appendHexByte((byte) ((l >> 16) & 0xffL), out, outOffset + 10);
    appendHexByte((byte) ((l >> 8) & 0xffL), out, outOffset + 12);
    appendHexByte((byte) (l & 0xffL), out, outOffset + 14);
  }

  /**
   * Writes a 64 bit long into the 8 bytes in the byte array in big endian (MSB first) order.
   *
   * @param v The 64 bit long to be written
   * @param data A byte array in big endian.
   * @param offset The offset within the array to write the value to.
   */
  public static void writeLongBigEndian(long v, byte[] data, int offset) {
    // Requires room for 8 bytes; for v = 0x0102, data[offset + 6] = 01 and data[offset + 7] = 02,
    // the rest 00.
    Preconditions.checkArgument(data.length >= offset + 8, "array too small");
    data[offset + 7] = (byte) (v & 0xff);
    data[offset + 6] = (byte) ((v >> 8) & 0xff);
    data[offset + 5] = (byte) ((v >> 16) & 0xff);
    data[offset + 4] = (byte) ((v >> 24) & 0xff);
    data[offset + 3] = (byte) ((v >> 32) & 0xff);
    data[offset + 2] = (byte) ((v >> 40) & 0xff);
    data[offset + 1] = (byte) ((v >> 48) & 0xff);
    data[offset + 0] = (byte) ((v >> 56) & 0xff);
  }

}
