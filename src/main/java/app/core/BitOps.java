/*
 * Static wrappers over Integer bit operations, plus an int boxing helper.
 */
package app.core;

public abstract class BitOps {
    /**
     * Returns 32 for zero input.
     */
    public static final int leadingZeros(int value) {
        return Integer.numberOfLeadingZeros(value);
    }

    public static final int trailingZeros(int value) {
        return Integer.numberOfTrailingZeros(value);
    }

    /**
     * Only the low five bits of bitCount count, so a rotation by 33 equals a rotation by 1.
     */
    public static final int rotateLeftBits(int value, int bitCount) {
        return Integer.rotateLeft(value, bitCount);
    }

    public static final int rotateRightBits(int value, int bitCount) {
        return Integer.rotateRight(value, bitCount);
    }

    public static Integer box(int value) {
        return value;
    }
}
