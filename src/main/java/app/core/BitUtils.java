/*
 * Thin wrappers over Long bit operations; for example, trailingZeros(0) is 64 and reverseBits(1)
 * is Long.MIN_VALUE.
 */
package app.core;

public abstract class BitUtils {

    public static int trailingZeros(long j) {
        return Long.numberOfTrailingZeros(j);
    }

    public static long reverseBits(long j) {
        return Long.reverse(j);
    }

    public static long rotateRight(long j, int i) {
        return Long.rotateRight(j, i);
    }
}
