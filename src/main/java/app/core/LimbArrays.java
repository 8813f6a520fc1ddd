/*
 * Static helpers that create, copy, compare, test and convert these limb arrays. The copy,
 * compare, test and conversion methods all index positions 0 through 8 directly (offset by xOff
 * and zOff in the first copy), so any array shorter than nine elements throws
 * ArrayIndexOutOfBoundsException.
 */
package app.core;

import java.math.BigInteger;

// Values held as nine 64-bit limbs, least significant limb first.
public abstract class LimbArrays {
    public static void copyLimbs(long[] x, int xOff, long[] z, int zOff) {
        z[zOff + 0] = x[xOff + 0];
        z[zOff + 1] = x[xOff + 1];
        z[zOff + 2] = x[xOff + 2];
        z[zOff + 3] = x[xOff + 3];
        z[zOff + 4] = x[xOff + 4];
        z[zOff + 5] = x[xOff + 5];
        z[zOff + 6] = x[xOff + 6];
        z[zOff + 7] = x[xOff + 7];
        z[zOff + 8] = x[xOff + 8];
    }

    public static void copyLimbs(long[] x, long[] z) {
        z[0] = x[0];
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
        z[4] = x[4];
        z[5] = x[5];
        z[6] = x[6];
        z[7] = x[7];
        z[8] = x[8];
    }

    public static long[] newLimbs() {
        return new long[9];
    }

    /**
     * Returns a zeroed array of twice the nine-limb length.
     */
    public static long[] newWideLimbs() {
        return new long[18];
    }

    public static boolean equalLimbs(final long[] x, final long[] y) {
        for (int i = 8; i >= 0; --i) {
            if (x[i] != y[i])
                return false;
        }
        return true;
    }

    public static boolean isOne(final long[] x) {
        if (x[0] != 1)
            return false;
        for (int i = 1; i < 9; ++i) {
            if (x[i] != 0)
                return false;
        }
        return true;
    }

    public static boolean isZero(final long[] x) {
        for (int i = 0; i < 9; ++i) {
            if (x[i] != 0)
                return false;
        }
        return true;
    }

    public static BigInteger toBigInteger(final long[] x) {
        // Nine limbs of eight bytes each fill 72 bytes; limb i is written at offset (8 - i) * 8,
        // so limb 0 fills bytes 64 to 71 and limb 8 fills bytes 0 to 7.
        final byte[] bs = new byte[72];
        for (int i = 0; i < 9; ++i) {
            final long xi = x[i];
            // A zero limb is skipped because the new byte array already holds zeros there.
            if (xi != 0L) {
                ByteConverters.writeLongBE(xi, bs, (8 - i) << 3);
            }
        }
        // Signum 1 keeps the result non-negative even when the top bit of limb 8 is set.
        return new BigInteger(1, bs);
    }
}
