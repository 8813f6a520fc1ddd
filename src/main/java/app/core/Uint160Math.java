/*
 * Fixed-size unsigned arithmetic on 160-bit values held in int[5], with double-width products in
 * int[10]. Each word is masked with 0xFFFFFFFFL into a long, so bit 31 counts as a value bit, and
 * the high half of that long becomes the carry into the next word. Results go into arrays the
 * caller supplies, and carries or borrows come back as return values. The multiply-add helpers
 * hand a carry that runs past the words they touch to Nat.incAt.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.math.raw.Nat;

/**
 * Arithmetic on 160-bit unsigned integers held as five 32-bit words, least significant word first.
 */
public abstract class Uint160Math {
    /**
     * Returns the carry out of word 4, which is 0 or 1. r may be the same array as a or b, because
     * each word is read before it is written.
     */
    public static int add(int[] a, int[] b, int[] r) {
        long sum0 = (a[0] & 0xFFFFFFFFL) + (b[0] & 0xFFFFFFFFL);
        r[0] = (int) sum0;
        long sum1 = (a[1] & 0xFFFFFFFFL) + (b[1] & 0xFFFFFFFFL) + (sum0 >>> 32);
        r[1] = (int) sum1;
        long sum2 = (a[2] & 0xFFFFFFFFL) + (b[2] & 0xFFFFFFFFL) + (sum1 >>> 32);
        r[2] = (int) sum2;
        long sum3 = (a[3] & 0xFFFFFFFFL) + (b[3] & 0xFFFFFFFFL) + (sum2 >>> 32);
        r[3] = (int) sum3;
        long sum4 = (a[4] & 0xFFFFFFFFL) + (b[4] & 0xFFFFFFFFL) + (sum3 >>> 32);
        r[4] = (int) sum4;
        return (int) (sum4 >>> 32);
    }

    /**
     * Sets r to a + b + r and returns the carry, which can reach 2. For example, three words of
     * 0xFFFFFFFF sum to 0x2FFFFFFFD, which stores 0xFFFFFFFD and carries 2.
     */
    public static int addThree(int[] a, int[] b, int[] r) {
        long sum0 = (a[0] & 0xFFFFFFFFL) + (b[0] & 0xFFFFFFFFL) + (r[0] & 0xFFFFFFFFL);
        r[0] = (int) sum0;
        long sum1 = (a[1] & 0xFFFFFFFFL) + (b[1] & 0xFFFFFFFFL) + (r[1] & 0xFFFFFFFFL) + (sum0 >>> 32);
        r[1] = (int) sum1;
        long sum2 = (a[2] & 0xFFFFFFFFL) + (b[2] & 0xFFFFFFFFL) + (r[2] & 0xFFFFFFFFL) + (sum1 >>> 32);
        r[2] = (int) sum2;
        long sum3 = (a[3] & 0xFFFFFFFFL) + (b[3] & 0xFFFFFFFFL) + (r[3] & 0xFFFFFFFFL) + (sum2 >>> 32);
        r[3] = (int) sum3;
        long sum4 = (a[4] & 0xFFFFFFFFL) + (b[4] & 0xFFFFFFFFL) + (r[4] & 0xFFFFFFFFL) + (sum3 >>> 32);
        r[4] = (int) sum4;
        return (int) (sum4 >>> 32);
    }

    /**
     * Copies exactly five words, so each offset needs five valid slots from that point.
     */
    public static void copyRange(int[] src, int srcOff, int[] dst, int dstOff) {
        dst[dstOff] = src[srcOff];
        dst[dstOff + 1] = src[srcOff + 1];
        dst[dstOff + 2] = src[srcOff + 2];
        dst[dstOff + 3] = src[srcOff + 3];
        dst[dstOff + 4] = src[srcOff + 4];
    }

    public static int[] create() {
        return new int[5];
    }

    public static int[] createWide() {
        return new int[2 * 5];
    }

    public static boolean equal(int[] a, int[] b) {
        for (int i = 4; i >= 0; --i) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static int[] fromBigInteger(BigInteger value) {
        // Rejecting negative values and values over 160 bits means the five words always hold the
        // value exactly.
        if (value.signum() < 0 || value.bitLength() > 160) {
            throw new IllegalArgumentException();
        }
        int[] r = create();
        for (int i = 0; i < 5; ++i) {
            r[i] = value.intValue();
            value = value.shiftRight(32);
        }
        return r;
    }

    /**
     * Returns bit number bit (0 is least significant) as 0 or 1. Indices outside 0..159, including
     * negative ones, give 0 because their word index falls outside the array. For example, bit 37
     * reads word 1 shifted right by 5.
     */
    public static int getBit(int[] x, int bit) {
        int word;
        if (bit == 0) {
            word = x[0];
        } else {
            int wordIndex = bit >> 5;
            if (wordIndex < 0 || wordIndex >= 5) {
                return 0;
            }
            word = x[wordIndex] >>> (bit & 0x1F);
        }
        return word & 1;
    }

    public static boolean greaterOrEqual(int[] x, int[] y) {
        for (int i = 4; i >= 0; --i) {
            // Flipping the sign bit turns unsigned order into signed order. 0x80000000 becomes 0
            // and 1 becomes 0x80000001, which is negative, so the first compares as greater.
            int x_i = x[i] ^ Integer.MIN_VALUE;
            int y_i = y[i] ^ Integer.MIN_VALUE;
            if (x_i < y_i) {
                return false;
            }
            if (x_i > y_i) {
                return true;
            }
        }
        return true;
    }

    public static boolean isOne(int[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 5; ++i) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(int[] x) {
        for (int i = 0; i < 5; ++i) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the full 320-bit product into zz[0..9] row by row. zz must be a separate array,
     * because the first row writes zz[0..5] before x[1..4] are read.
     */
    public static void multiply(int[] x, int[] y, int[] zz) {
        long y_0 = y[0] & 0xFFFFFFFFL;
        long y_1 = y[1] & 0xFFFFFFFFL;
        long y_2 = y[2] & 0xFFFFFFFFL;
        long y_3 = y[3] & 0xFFFFFFFFL;
        long y_4 = y[4] & 0xFFFFFFFFL;
        long c;

        {
            // The first row sets zz[0..5] without reading them, so whatever zz held before does
            // not matter.
            long x_0 = x[0] & 0xFFFFFFFFL;
            c = x_0 * y_0;
            zz[0] = (int) c;
            c >>>= 32;
            // A word product plus a word plus a carry is at most 2^64 - 1, so read as unsigned the
            // long loses no bits.
            c += x_0 * y_1;
            zz[1] = (int) c;
            c >>>= 32;
            c += x_0 * y_2;
            zz[2] = (int) c;
            c >>>= 32;
            c += x_0 * y_3;
            zz[3] = (int) c;
            c >>>= 32;
            c += x_0 * y_4;
            zz[4] = (int) c;
            c >>>= 32;
            zz[5] = (int) c;
        }
        for (int i = 1; i < 5; ++i) {
            long x_i = x[i] & 0xFFFFFFFFL;

            // Row i adds x[i]*y into zz starting at word i and sets word i+5 from its last carry.
            // That word is still unused, because the rows before reached only word i+4.
            c = x_i * y_0 + (zz[i + 0] & 0xFFFFFFFFL);
            zz[i + 0] = (int) c;
            c >>>= 32;
            c += x_i * y_1 + (zz[i + 1] & 0xFFFFFFFFL);
            zz[i + 1] = (int) c;
            c >>>= 32;
            c += x_i * y_2 + (zz[i + 2] & 0xFFFFFFFFL);
            zz[i + 2] = (int) c;
            c >>>= 32;
            c += x_i * y_3 + (zz[i + 3] & 0xFFFFFFFFL);
            zz[i + 3] = (int) c;
            c >>>= 32;
            c += x_i * y_4 + (zz[i + 4] & 0xFFFFFFFFL);
            zz[i + 4] = (int) c;
            c >>>= 32;
            zz[i + 5] = (int) c;
        }
    }

    /**
     * Writes z + (y + 2^32)*x into five words of w. Each step adds y*x[k] plus x[k-1], which is
     * the 2^32*x term moved up one word. The returned long is the sixth word: the last carry plus
     * x[4].
     */
    public static long mulAdd(int y, int[] x, int xOff, int[] z, int zOff, int[] w, int wOff) {
        long c = 0;
        long y_long = y & 0xFFFFFFFFL;

        c += y_long * (x[xOff + 0] & 0xFFFFFFFFL) + (z[zOff + 0] & 0xFFFFFFFFL);
        w[wOff + 0] = (int) c;
        c >>>= 32;
        c += y_long * (x[xOff + 1] & 0xFFFFFFFFL) + (x[xOff + 0] & 0xFFFFFFFFL) +
            (z[zOff + 1] & 0xFFFFFFFFL);
        w[wOff + 1] = (int) c;
        c >>>= 32;
        c += y_long * (x[xOff + 2] & 0xFFFFFFFFL) + (x[xOff + 1] & 0xFFFFFFFFL) +
            (z[zOff + 2] & 0xFFFFFFFFL);
        w[wOff + 2] = (int) c;
        c >>>= 32;
        c += y_long * (x[xOff + 3] & 0xFFFFFFFFL) + (x[xOff + 2] & 0xFFFFFFFFL) +
            (z[zOff + 3] & 0xFFFFFFFFL);
        w[wOff + 3] = (int) c;
        c >>>= 32;
        c += y_long * (x[xOff + 4] & 0xFFFFFFFFL) + (x[xOff + 3] & 0xFFFFFFFFL) +
            (z[zOff + 4] & 0xFFFFFFFFL);
        w[wOff + 4] = (int) c;
        c >>>= 32;
        c += (x[xOff + 4] & 0xFFFFFFFFL);
        return c;
    }

    /**
     * Adds (y + 2^32)*x to the five words of z at zOff, with x split into two 32-bit halves. A
     * carry left after word 3 goes to Nat.incAt from word 4, and its result is
     * returned. Otherwise the result is 0.
     */
    public static int multiplyAddLong(int y, long x, int[] z, int zOff) {
        long c = 0;
        long y_long = y & 0xFFFFFFFFL;
        long x_0 = x & 0xFFFFFFFFL;
        long x_1 = x >>> 32;

        c += y_long * x_0 + (z[zOff + 0] & 0xFFFFFFFFL);
        z[zOff + 0] = (int) c;
        c >>>= 32;
        // x_0 is added again one word up and x_1 two words up; together these form the 2^32*x part
        // of the sum.
        c += y_long * x_1 + x_0 + (z[zOff + 1] & 0xFFFFFFFFL);
        z[zOff + 1] = (int) c;
        c >>>= 32;
        c += x_1 + (z[zOff + 2] & 0xFFFFFFFFL);
        z[zOff + 2] = (int) c;
        c >>>= 32;
        c += (z[zOff + 3] & 0xFFFFFFFFL);
        z[zOff + 3] = (int) c;
        c >>>= 32;
        return (c == 0) ? 0 : Nat.incAt(5, z, zOff, 4);
    }

    /**
     * Adds (x + 2^32)*y to z: y*x goes into word 0 and y itself into word 1. A carry out of word 2
     * is passed on from word 3 by Nat.incAt, whose result is returned; otherwise 0 is returned.
     */
    public static int mulAddWord(int x, int y, int[] z, int zOff) {
        long c = 0;
        long y_long = y & 0xFFFFFFFFL;

        c += y_long * (x & 0xFFFFFFFFL) + (z[zOff + 0] & 0xFFFFFFFFL);
        z[zOff + 0] = (int) c;
        c >>>= 32;
        c += y_long + (z[zOff + 1] & 0xFFFFFFFFL);
        z[zOff + 1] = (int) c;
        c >>>= 32;
        c += (z[zOff + 2] & 0xFFFFFFFFL);
        z[zOff + 2] = (int) c;
        c >>>= 32;
        return (c == 0) ? 0 : Nat.incAt(5, z, zOff, 3);
    }

    /**
     * Adds x*y to the ten words already in zz and returns the carry out of word 9. Unlike in
     * multiply, zz[i+5] already holds data, so each row's top carry a is added to it through the
     * running c. c then carries into the next row's top word.
     */
    public static int multiplyAccumulate(int[] x, int[] y, int[] zz) {
        long c = 0;
        long y_0 = y[0] & 0xFFFFFFFFL;
        long y_1 = y[1] & 0xFFFFFFFFL;
        long y_2 = y[2] & 0xFFFFFFFFL;
        long y_3 = y[3] & 0xFFFFFFFFL;
        long y_4 = y[4] & 0xFFFFFFFFL;

        for (int i = 0; i < 5; ++i) {
            long x_i = x[i] & 0xFFFFFFFFL;

            long a = x_i * y_0 + (zz[i + 0] & 0xFFFFFFFFL);
            zz[i + 0] = (int) a;
            a >>>= 32;
            a += x_i * y_1 + (zz[i + 1] & 0xFFFFFFFFL);
            zz[i + 1] = (int) a;
            a >>>= 32;
            a += x_i * y_2 + (zz[i + 2] & 0xFFFFFFFFL);
            zz[i + 2] = (int) a;
            a >>>= 32;
            a += x_i * y_3 + (zz[i + 3] & 0xFFFFFFFFL);
            zz[i + 3] = (int) a;
            a >>>= 32;
            a += x_i * y_4 + (zz[i + 4] & 0xFFFFFFFFL);
            zz[i + 4] = (int) a;
            a >>>= 32;
            c += a + (zz[i + 5] & 0xFFFFFFFFL);
            zz[i + 5] = (int) c;
            c >>>= 32;
        }

        return (int) c;
    }

    /**
     * Adds the 64-bit product x*y into words 0 and 1. A carry beyond them is passed on from word 2
     * by Nat.incAt, whose result is returned; otherwise 0 is returned.
     */
    public static int mulAddTwo(int x, int y, int[] z, int zOff) {
        long c = 0;
        long x_long = x & 0xFFFFFFFFL;
        long y_long = y & 0xFFFFFFFFL;

        c += y_long * x_long + (z[zOff + 0] & 0xFFFFFFFFL);
        z[zOff + 0] = (int) c;
        c >>>= 32;
        c += (z[zOff + 1] & 0xFFFFFFFFL);
        z[zOff + 1] = (int) c;
        c >>>= 32;
        return (c == 0) ? 0 : Nat.incAt(5, z, zOff, 2);
    }

    /**
     * Computes x^2 as the sum of the word squares plus twice the cross products. The halved
     * squares are stored first and the cross products added to them; then every word is doubled by
     * shifting it left one bit and taking in the top bit of the word below. All ten words are
     * overwritten.
     */
    public static void square(int[] x, int[] zz) {
        long x_0 = x[0] & 0xFFFFFFFFL;
        int c = 0;
        int j = 10;
        // Halved squares of words 4..1; the bit shifted out is carried into the next lower pair
        for (int i = 4; i > 0; --i) {
            long xVal = x[i] & 0xFFFFFFFFL;
            long p = xVal * xVal;
            zz[--j] = (c << 31) | (int) (p >>> 33);
            zz[--j] = (int) (p >>> 1);
            c = (int) p;
        }

        long p = x_0 * x_0;
        // The square of word 0 is not halved. Word 0 keeps its low 32 bits directly, and bit 32 is
        // put back as the low bit of word 1 after doubling.
        zz[0] = (int) p;
        long x_1 = x[1] & 0xFFFFFFFFL;
        long zz_1 = ((p >>> 33) | ((c << 31) & 0xFFFFFFFFL)) + x_1 * x_0;
        int w1 = (int) zz_1;
        zz[1] = (w1 << 1) | ((int) (p >>> 32) & 1);

        long x_2 = x[2] & 0xFFFFFFFFL;
        long zz_2 = (zz[2] & 0xFFFFFFFFL) + (zz_1 >>> 32) + x_2 * x_0;
        int w2 = (int) zz_2;
        zz[2] = (w2 << 1) | (w1 >>> 31);
        long zz_3 = (zz[3] & 0xFFFFFFFFL) + (zz_2 >>> 32) + x_2 * x_1;
        long zz_4 = (zz[4] & 0xFFFFFFFFL) + (zz_3 >>> 32);

        long x_3 = x[3] & 0xFFFFFFFFL;
        long zz_5 = (zz[5] & 0xFFFFFFFFL) + (zz_4 >>> 32);
        long zz_6 = (zz[6] & 0xFFFFFFFFL) + (zz_5 >>> 32);
        zz_3 = (zz_3 & 0xFFFFFFFFL) + x_3 * x_0;
        int w3 = (int) zz_3;
        zz[3] = (w3 << 1) | (w2 >>> 31);
        zz_4 = (zz_4 & 0xFFFFFFFFL) + (zz_3 >>> 32) + x_3 * x_1;
        zz_5 = (zz_5 & 0xFFFFFFFFL) + (zz_4 >>> 32) + x_3 * x_2;
        zz_6 += zz_5 >>> 32;

        long x_4 = x[4] & 0xFFFFFFFFL;
        long zz_7 = (zz[7] & 0xFFFFFFFFL) + (zz_6 >>> 32);
        long zz_8 = (zz[8] & 0xFFFFFFFFL) + (zz_7 >>> 32);
        zz_4 = (zz_4 & 0xFFFFFFFFL) + x_4 * x_0;
        int w4 = (int) zz_4;
        zz[4] = (w4 << 1) | (w3 >>> 31);
        zz_5 = (zz_5 & 0xFFFFFFFFL) + (zz_4 >>> 32) + x_4 * x_1;
        zz_6 = (zz_6 & 0xFFFFFFFFL) + (zz_5 >>> 32) + x_4 * x_2;
        zz_7 = (zz_7 & 0xFFFFFFFFL) + (zz_6 >>> 32) + x_4 * x_3;
        zz_8 += zz_7 >>> 32;

        int w5 = (int) zz_5;
        zz[5] = (w5 << 1) | (w4 >>> 31);
        int w6 = (int) zz_6;
        zz[6] = (w6 << 1) | (w5 >>> 31);
        int w7 = (int) zz_7;
        zz[7] = (w7 << 1) | (w6 >>> 31);
        int w8 = (int) zz_8;
        zz[8] = (w8 << 1) | (w7 >>> 31);
        zz[9] = ((zz[9] + (int) (zz_8 >>> 32)) << 1) | (w8 >>> 31);
    }

    /**
     * Sets z = x - y and returns 0, or -1 if y is greater than x. The arithmetic shift keeps a
     * borrow in c as -1, which the next word then takes in. For example, x = 0 and y = 1 leave
     * every word 0xFFFFFFFF and return -1.
     */
    public static int subtract(int[] x, int[] y, int[] z) {
        long c = 0;

        c += (x[0] & 0xFFFFFFFFL) - (y[0] & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>= 32;
        c += (x[1] & 0xFFFFFFFFL) - (y[1] & 0xFFFFFFFFL);
        z[1] = (int) c;
        c >>= 32;
        c += (x[2] & 0xFFFFFFFFL) - (y[2] & 0xFFFFFFFFL);
        z[2] = (int) c;
        c >>= 32;
        c += (x[3] & 0xFFFFFFFFL) - (y[3] & 0xFFFFFFFFL);
        z[3] = (int) c;
        c >>= 32;
        c += (x[4] & 0xFFFFFFFFL) - (y[4] & 0xFFFFFFFFL);
        z[4] = (int) c;
        c >>= 32;
        return (int) c;
    }

    /**
     * Sets z to z - x, with the same borrow handling as subtract: it returns -1 on underflow and 0
     * otherwise.
     */
    public static int subtractInPlace(int[] x, int[] z) {
        long c = 0;

        c += (z[0] & 0xFFFFFFFFL) - (x[0] & 0xFFFFFFFFL);
        z[0] = (int) c;
        c >>= 32;
        c += (z[1] & 0xFFFFFFFFL) - (x[1] & 0xFFFFFFFFL);
        z[1] = (int) c;
        c >>= 32;
        c += (z[2] & 0xFFFFFFFFL) - (x[2] & 0xFFFFFFFFL);
        z[2] = (int) c;
        c >>= 32;
        c += (z[3] & 0xFFFFFFFFL) - (x[3] & 0xFFFFFFFFL);
        z[3] = (int) c;
        c >>= 32;
        c += (z[4] & 0xFFFFFFFFL) - (x[4] & 0xFFFFFFFFL);
        z[4] = (int) c;
        c >>= 32;
        return (int) c;
    }

    /**
     * Builds a 20-byte big-endian magnitude in which word i goes at byte offset (4 - i) * 4, so
     * word 4 comes first. Zero words are skipped because the new array is already zero, and signum
     * 1 keeps a set top bit from making the value negative.
     */
    public static BigInteger toBigInteger(int[] x) {
        byte[] bs = new byte[5 * 4];
        for (int i = 0; i < 5; ++i) {
            int x_i = x[i];
            if (x_i != 0) {
                ByteConverters.writeIntBE(x_i, bs, (4 - i) << 2);
            }
        }
        return new BigInteger(1, bs);
    }
}
