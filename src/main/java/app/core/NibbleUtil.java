package app.core;

/**
 * Utility methods for working with nibbles.
 *
 */
public abstract class NibbleUtil {
    /**
     * Calculate the value of the least significant nibble in {@code byte1}.
     *
     * @param byte1 the byte from which we read
     *
     * @return an {@code int} value that lies between 0 and 15 inclusive
     */
    public static int lowNibble(int byte1) {
        // Drops the upper bits, including any sign. For example, 0xAB gives 0xB (11).
        return byte1 & 0x0F;
    }
}
