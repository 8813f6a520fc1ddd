/*
 * Arithmetic in the binary field GF(2^113) with reduction polynomial t^113 + t^9 + 1. Each element
 * is two 64-bit words, with 49 bits used in the second, and unreduced products take four words.
 * Addition is word-wise XOR. multiply splits operands into 57-bit halves and combines three
 * multiplyWord products, reduce folds the upper words back to two, and squareN, halfTrace and
 * invert are chains of these. Scratch arrays are allocated inside each call, so calls share no
 * state.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat128;

public abstract class Gf2m113Field
{
    public static void addTwoWords(long[] x, long[] y, long[] z)
    {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
    }
    
    public static void addFourWords(long[] xx, long[] yy, long[] zz)
    {
        zz[0] = xx[0] ^ yy[0];
        zz[1] = xx[1] ^ yy[1];
        zz[2] = xx[2] ^ yy[2];
        zz[3] = xx[3] ^ yy[3];
    }
    
    public static void addOne(long[] x, long[] z)
    {
        // Adding 1 in characteristic 2 flips only bit 0; the upper word is copied unchanged.
        z[0] = x[0] ^ 1L;
        z[1] = x[1];
    }
    
    public static void addInPlace(long[] x, long[] z)
    {
        z[0] ^= x[0];
        z[1] ^= x[1];
    }
    
    public static long[] fromBigInteger(BigInteger x)
    {
        return Nat.fromBigInteger64(113, x);
    }

    public static void halfTrace(long[] x, long[] z)
    {
        long[] tt = Nat128.createExt64();
        Nat128.copy64(x, z);
        // Runs for i = 1, 3, ..., 111, which is 56 passes. Each pass squares z twice and adds x,
        // building x + x^4 + x^16 + ... + x^(4^56).
        for (int i = 1; i < 113; i += 2)
        {
            square(z, tt);
            reduce(tt, z);
            square(z, tt);
            reduce(tt, z);
            addInPlace(x, z);
        }
    }

    public static void invert(long[] x, long[] z)
    {
        // Zero has no inverse, so it is rejected with IllegalStateException.
        if (Nat128.isZero64(x))
        {
            throw new IllegalStateException();
        }

        long[] t0 = Nat128.create64();
        long[] t1 = Nat128.create64();

        // Itoh–Tsujii chain: the exponent grows as 2^2−1, 2^3−1, 2^6−1, 2^7−1, 2^14−1, 2^28−1,
        // 2^56−1, 2^112−1, and the final square gives x^(2^113−2), which is x^−1 in this field.
        squareReduce(x, t0);
        multiplyReduce(t0, x, t0);

        squareReduce(t0, t0);
        multiplyReduce(t0, x, t0);

        squareN(t0, 3, t1);
        multiplyReduce(t1, t0, t1);

        squareReduce(t1, t1);
        multiplyReduce(t1, x, t1);

        squareN(t1, 7, t0);
        multiplyReduce(t0, t1, t0);

        squareN(t0, 14, t1);
        multiplyReduce(t1, t0, t1);

        squareN(t1, 28, t0);
        multiplyReduce(t0, t1, t0);

        squareN(t0, 56, t1);
        multiplyReduce(t1, t0, t1);

        squareReduce(t1, z);
    }

    public static void multiplyReduce(long[] x, long[] y, long[] z)
    {
        // Eight words because multiply also uses this array as multiplyWord's lookup table; only
        // the first four end up holding the product.
        long[] tt = new long[8];
        multiply(x, y, tt);
        reduce(tt, z);
    }

    public static void multiplyAddToExt(long[] x, long[] y, long[] zz)
    {
        long[] tt = new long[8];
        multiply(x, y, tt);
        // Adds the unreduced product into the four-word accumulator, so several products can be
        // summed before one reduce.
        addFourWords(zz, tt, zz);
    }
    
    public static void reduce(long[] xx, long[] z)
    {
        long x0 = xx[0], x1 = xx[1], x2 = xx[2], x3 = xx[3];

        // Folds with t^113 = t^9 + 1. Bit 192+b of word 3 moves to 79+b and 88+b, that is shifts
        // of 15 and 24 into word 1 and 49 and 40 into word 2. Word 2 is then folded the same way
        // into words 0 and 1.
        x2 ^= x3 >>> 40 ^ x3 >>> 49;
        x1 ^= (x3 << 15 ^ x3 << 24) ^ (x2 >>> 40 ^ x2 >>> 49);

        // Bits of word 1 at 49 and above (positions 113..127) fold into word 0 at their offset and
        // 9 bits higher, leaving word 1 with exactly 49 bits.
        long t = x1 >>> 49;
        z[0] = x0 ^ (x2 << 15 ^ x2 << 24) ^ t ^ t << 9;
        z[1] = 0x1FFFFFFFFFFFFL & x1;
    }

    public static void expand(long[] x, long[] z)
    {
        long u0 = MortonCodes.compactBitsLong(x[0]);
        long u1 = MortonCodes.compactBitsLong(x[1]);

        long odd = u0 >>> 32 | u1 & ~0xFFFFFFFFL;

        z[0] = odd << 57 ^ (0xFFFFFFFFL & u0 | u1 << 32) ^ odd << 5;
        z[1] = odd >>> 59 ^ odd >>> 7;
    }

    public static void squareReduce(long[] x, long[] z)
    {
        long[] tt = Nat128.createExt64();
        square(x, tt);
        reduce(tt, z);
    }

    public static void squareAddTo(long[] x, long[] zz)
    {
        long[] tt = Nat128.createExt64();
        square(x, tt);
        addFourWords(zz, tt, zz);
    }

    /**
     * Always squares at least once: n = 3 yields x^8, and n of 0 or less still yields x^2 because
     * the count is checked after the first reduce.
     */
    public static void squareN(long[] x, int n, long[] z)
    {
        long[] tt = Nat128.createExt64();
        square(x, tt);
        do
        {
            reduce(tt, z);
            if (--n <= 0)
            {
                return;
            }
            square(z, tt);
        }
        while (true);
    }
    
    public static int lowBit(long[] x)
    {
        return (int)x[0] & 1;
    }
    
    // zz also serves as the scratch lookup table for multiplyWord, so it needs 8 words
    public static void multiply(long[] x, long[] y, long[] zz)
    {
        long x0 = x[0];
        // Splits each 113-bit operand into 57-bit halves (bits 0..56 and 57..113) so each half
        // fits multiplyWord.
        long x1 = (x[1] << 7 ^ x0 >>> 57) & 0x1FFFFFFFFFFFFFFL;
        x0 &= 0x1FFFFFFFFFFFFFFL;
        long y0 = y[0];
        long y1 = (y0 >>> 57 ^ y[1] << 7) & 0x1FFFFFFFFFFFFFFL;
        y0 &= 0x1FFFFFFFFFFFFFFL;
        
        long[] products = new long[6];
        // Karatsuba: three products x0·y0, x1·y1 and (x0^x1)(y0^y1) replace four, and the middle
        // term is the third product XOR the other two.
        multiplyWord(zz, x0, y0, products, 0);
        multiplyWord(zz, x1, y1, products, 2);
        multiplyWord(zz, x0 ^ x1, y0 ^ y1, products, 4);

        long r = products[1] ^ products[2];
        long z0 = products[0];
        long z3 = products[3];
        long z1 = products[4] ^ z0 ^ r;
        long z2 = r ^ (products[5] ^ z3);

        // The 57-bit limbs z0..z3 are repacked into 64-bit words at bit offsets 0, 57, 114 and
        // 171.
        zz[0] = z0 ^ z1 << 57;
        zz[1] = z1 >>> 7 ^ z2 << 50;
        zz[2] = z2 >>> 14 ^ z3 << 43;
        zz[3] = z3 >>> 21;
    }
    
    // u holds the multiples of y by 0..7 as a lookup table
    public static void multiplyWord(long[] u, long x, long y, long[] z, int zOff)
    {
        // Entries are carry-less multiples, so u[3] = 2y ^ y and u[6] = 2·u[3]; u[i] is y times
        // the polynomial whose bits are i.
        u[1] = y;
        long u3 = u[3] = (u[2] = y << 1) ^ y;
        u[5] = (u[4] = y << 2) ^ y;
        u[7] = (u[6] = u3 << 1) ^ y;

        long g = u[(int)x & 7];
        long h = 0L;
        int k = 48;
        do
        {
            // Consumes x nine bits at a time from bit 48 down (k = 48, 39, ..., 3). g2 >>> -k
            // shifts by 64 − k and catches the bits of g2 << k that overflow g into h.
            int j = (int)(x >>> k);
            long g2 = u[j & 7]
                    ^ u[j >>> 3 & 7] << 3
                    ^ u[j >>> 6 & 7] << 6;
            g ^= g2 << k;
            h ^= g2 >>> -k;
            k -= 9;
        }
        while (k > 0);

        z[zOff] = 0x1FFFFFFFFFFFFFFL & g;
        // y << 7 >> 63 is all ones exactly when bit 56 of y is set, so the masked x bits enter
        // only then. The low 57 bits go to z[zOff] and the rest, shifted, to z[zOff + 1].
        z[zOff + 1] = ((x & 0x100804020100800L & y << 7 >> 63) >>> 8 ^ h) << 7 ^ g >>> 57;
    }
    
    public static void square(long[] x, long[] zz)
    {
        // Leaves the unreduced square in the four-word zz; callers follow with reduce.
        MortonCodes.splitAll(x, 0, 2, zz, 0);
    }
}
