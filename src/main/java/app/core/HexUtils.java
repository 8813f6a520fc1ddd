/*
 * Formats byte arrays as lowercase two-digit hex, each byte followed by a space.
 */
package app.core;

public abstract class HexUtils {
    public static String toHexString(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }
    /**
     * Covers indexes start inclusive to end exclusive; start equal to end yields an empty string.
     */
    public static String toHexRange(byte[] bytes, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append(String.format("%02x ", bytes[i]));
        }
        return sb.toString();
    }
}
