/*
 * Does arithmetic on binary polynomials below degree 233, stored as four 64-bit words with the
 * lowest first, and keeps unreduced products in eight words. Addition is XOR. multiply and square
 * form an eight-word product, through multiplyExt's 59-bit limbs or through squareExpand, and
 * reduce folds it back using x^233 = x^74 + 1. invert and sqrt chain these calls.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.math.raw.Interleave;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

public abstract class Sect233Field
{
    private static final int T1 = 32;
    private static final int T2 = 117;
    private static final int T3 = 191;

    /**
     * XOR per word; z may be the same array as x or y.
     */
    public static void add(long[] x, long[] y, long[] z)
    {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
    }

    public static void addExt(long[] xx, long[] yy, long[] zz)
    {
        zz[0] = xx[0] ^ yy[0];
        zz[1] = xx[1] ^ yy[1];
        zz[2] = xx[2] ^ yy[2];
        zz[3] = xx[3] ^ yy[3];
        zz[4] = xx[4] ^ yy[4];
        zz[5] = xx[5] ^ yy[5];
        zz[6] = xx[6] ^ yy[6];
        zz[7] = xx[7] ^ yy[7];
    }

    public static void addOne(long[] x, long[] z)
    {
        z[0] = x[0] ^ 1L;
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
    }

    public static void addTo(long[] x, long[] z)
    {
        z[0] ^= x[0];
        z[1] ^= x[1];
        z[2] ^= x[2];
        z[3] ^= x[3];
    }

    /**
     * Converts into (233 + 63) / 64 = 4 words.
     */
    public static long[] fromBigInteger(BigInteger x)
    {
        return Nat.fromBigInteger64(233, x);
    }

    /**
     * Sums x^(4^i) for i from 0 to 116. z starts as x, and each of the 116 passes (i = 1, 3, ...,
     * 231) squares twice and adds x.
     */
    public static void sqrt(long[] x, long[] z)
    {
        long[] tt = Nat256.createExt64();
        Nat256.copy64(x, z);
        for (int i = 1; i < 233; i += 2)
        {
            squareExpand(z, tt);
            reduce(tt, z);
            squareExpand(z, tt);
            reduce(tt, z);
            addTo(x, z);
        }
    }

    /**
     * Raises x to 2^233 - 2, which for nonzero x in GF(2^233) is its inverse, and throws for zero.
     * Each multiply extends a run of one bits in the exponent through 2, 3, 6, 7, 14, 28, 29, 58,
     * 116 and 232 ones, and the last square appends a zero bit.
     */
    public static void invert(long[] x, long[] z)
    {
        if (Nat256.isZero64(x))
        {
            throw new IllegalStateException();
        }
        long[] t0 = Nat256.create64();
        long[] t1 = Nat256.create64();
        square(x, t0);
        multiply(t0, x, t0);
        square(t0, t0);
        multiply(t0, x, t0);
        squareN(t0, 3, t1);
        multiply(t1, t0, t1);
        square(t1, t1);
        multiply(t1, x, t1);
        squareN(t1, 7, t0);
        multiply(t0, t1, t0);
        squareN(t0, 14, t1);
        multiply(t1, t0, t1);
        square(t1, t1);
        multiply(t1, x, t1);
        squareN(t1, 29, t0);
        multiply(t0, t1, t0);
        squareN(t0, 58, t1);
        multiply(t1, t0, t1);
        squareN(t1, 116, t0);
        multiply(t0, t1, t0);
        square(t0, z);
    }

    /**
     * Uses two levels of Karatsuba over 59-bit limbs: four limb products, then the products of the
     * pair sums (limbs 0+1 and 2+3), then the product of the half sums, merged by the xor loops
     * and the t terms. zz is built in 59-bit limbs and repacked by shiftDown, and it must start
     * zeroed because every product is xored in.
     */
    public static void multiplyExt(long[] x, long[] y, long[] zz)
    {
        long[] u0 = new long[4], u1 = new long[4];
        splitHigh(x, u0);
        splitHigh(y, u1);
        long[] v3 = new long[8];
        multiplyWindow(v3, u0[0], u1[0], zz, 0);
        multiplyWindow(v3, u0[1], u1[1], zz, 1);
        multiplyWindow(v3, u0[2], u1[2], zz, 2);
        multiplyWindow(v3, u0[3], u1[3], zz, 3);
        for (int i = 5; i > 0; --i)
        {
            zz[i] ^= zz[i - 1];
        }
        multiplyWindow(v3, u0[0] ^ u0[1], u1[0] ^ u1[1], zz, 1);
        multiplyWindow(v3, u0[2] ^ u0[3], u1[2] ^ u1[3], zz, 3);
        for (int i = 7; i > 1; --i)
        {
            zz[i] ^= zz[i - 2];
        }
        long u01_0 = u0[0] ^ u0[2], u01_1 = u0[1] ^ u0[3];
        long u01_01 = u1[0] ^ u1[2], u01_11 = u1[1] ^ u1[3];
        multiplyWindow(v3, u01_0 ^ u01_1, u01_01 ^ u01_11, zz, 3);
        long[] t = new long[3];
        multiplyWindow(v3, u01_0, u01_01, t, 0);
        multiplyWindow(v3, u01_1, u01_11, t, 1);
        long t0 = t[0], t1 = t[1], t2 = t[2];
        zz[2] ^= t0;
        zz[3] ^= t0 ^ t1;
        zz[4] ^= t1 ^ t2;
        zz[5] ^= t2;
        shiftDown(zz);
    }

    public static void multiplyAddToExt(long[] x, long[] y, long[] zz)
    {
        long[] aa = Nat256.createExt64();
        multiplyExt(x, y, aa);
        addExt(zz, aa, zz);
    }

    public static void multiply(long[] x, long[] y, long[] z)
    {
        long[] tt = Nat256.createExt64();
        multiplyExt(x, y, tt);
        reduce(tt, z);
    }

    /**
     * Forms the carry-less product of y and u, each under 59 bits, from a table of u times each
     * 3-bit value; v[0] stays zero only because callers pass a fresh array. The low six bits of y
     * seed c, then six bits per step from bit 54 down to bit 6. Bits pushed past 63 gather in k,
     * since g >>> -jj is g >>> (64 - jj). z[j] takes the low 59 product bits and z[j + 1] the
     * rest.
     */
    public static void multiplyWindow(long[] v, long y, long u, long[] z, int j)
    {
        long k = 0L;
        v[1] = u;
        v[3] = (v[2] = u << 1) ^ u;
        v[5] = (v[4] = u << 2) ^ u;
        v[7] = (v[6] = v[3] << 1) ^ u;
        long c = v[(int)y & 7];
        c ^= v[(int)(y >>> 3) & 7] << 3;
        for (int jj = 54;;)
        {
            int k1 = (int)(y >>> jj);
            long g = v[k1 & 7] ^ v[(k1 >>> 3) & 7] << 3;
            c ^= g << jj;
            k ^= g >>> -jj;
            if ((jj -= 6) <= 0)
            {
                break;
            }
        }
        z[j    ] ^= c & 0x07FFFFFFFFFFFFFFL;
        z[j + 1] ^= c >>> 59 ^ k << 5;
    }

    /**
     * Each bit at position p >= 233 is added back at p - 233 and p - 159; for example, x7 >>> 41
     * puts bit 448 + k at 215 + k. Bits 233 to 255 still in x3 are then folded in at bits 0 and 74
     * via t, and word 3 is cut to 41 bits.
     */
    public static void reduce(long[] x, long[] z)
    {
        long x0    = x[0], x1    = x[1], x2    = x[2], x3    = x[3];
        long x4    = x[4], x5    = x[5], x6    = x[6], x7    = x[7];

        x5 ^= (x7 >>> 31);
        x4 ^= (x7 >>> 41) ^ (x7 << 33) ^ (x6 >>> 31);
        x3 ^= (x7 << 23) ^ (x6 >>> 41) ^ (x6 << 33) ^ (x5 >>> 31);
        x2 ^= (x6 << 23) ^ (x5 >>> 41) ^ (x5 << 33) ^ (x4 >>> 31);
        x1 ^= (x5 << 23) ^ (x4 >>> 41) ^ (x4 << 33);
        x0 ^= (x4 << 23);

        long t = x3 >>> 41;
        z[0] = x0 ^ t;
        z[1] = x1 ^ (t << 10);
        z[2] = x2;
        z[3] = x3 & 0x1FFFFFFFFFFL;
    }

    /**
     * Packs eight 59-bit limbs, limb i at bit 59 * i, into contiguous 64-bit words in place; each
     * limb moves down 5 bits more than the one before.
     */
    public static void shiftDown(long[] z)
    {
        long z0    = z[0], z1    = z[1], z2    = z[2], z3    = z[3];
        long z4    = z[4], z5    = z[5], z6    = z[6], z7    = z[7];
        z0         ^= z1 << 59;
        z[0]       = z0; 
        z[1]       = (z1 >>> 5) ^ (z2 << 54);
        z[2]       = (z2 >>> 10) ^ (z3 << 49);
        z[3]       = (z3 >>> 15) ^ (z4 << 44);
        z[4]       = (z4 >>> 20) ^ (z5 << 39);
        z[5]       = (z5 >>> 25) ^ (z6 << 34);
        z[6]       = (z6 >>> 30) ^ (z7 << 29);
        z[7]       = (z7 >>> 35);
    }

    /**
     * Cuts x into 59-bit limbs starting at bits 0, 59, 118 and 177. The top limb is not masked,
     * and for x under 2^233 it holds 56 bits.
     */
    public static void splitHigh(long[] x, long[] z)
    {
        long x0    = x[0], x1    = x[1], x2    = x[2], x3    = x[3];
                                        z[0]      = x0 & 0x07FFFFFFFFFFFFFFL;
        z[1]      = ((x0 >>> 59) ^ (x1 << 5)) & 0x07FFFFFFFFFFFFFFL;
        z[2]      = ((x1 >>> 54) ^ (x2 << 10)) & 0x07FFFFFFFFFFFFFFL;
        z[3]      = ((x2 >>> 49) ^ (x3 << 15));
    }

    public static void squareRoot(long[] x, long[] z)
    {
        // split into even and odd bits, then fold the odd half back in
        long u0, u1;
        u0 = Interleave.unshuffle(x[0]);
        u1 = Interleave.unshuffle(x[1]);
        long e0 = (u0 & 0x00000000FFFFFFFFL) | (u1 << 32);
        long c0 = (u0 >>> 32) | (u1 & 0xFFFFFFFF00000000L);
        u0 = Interleave.unshuffle(x[2]);
        u1 = Interleave.unshuffle(x[3]);
        long e1 = (u0 & 0x00000000FFFFFFFFL) | (u1 << 32);
        long c1 = (u0 >>> 32) | (u1 & 0xFFFFFFFF00000000L);
        long c2 = c1 >>> 27;
        c1 ^= (c0 >>> 27) | (c1 << 37);
        c0 ^= (c0 << 37);
        long[] tt = Nat256.createExt64();
        int[] shifts = { T1, T2, T3 };
        for (int i = 0; i < shifts.length; ++i)
        {
            // Each offset gives a word index and a bit shift: 32 gives word 0 and shift 32, 117
            // gives word 1 and shift 53, 191 gives word 2 and shift 63. None has shift 0, which
            // the >>> -s terms need.
            int w = shifts[i] >>> 6, s = shifts[i] & 63;
            tt[w    ] ^= (c0 << s);
            tt[w + 1] ^= (c1 << s) | (c0 >>> -s);
            tt[w + 2] ^= (c2 << s) | (c1 >>> -s);
            tt[w + 3] ^= (c2 >>> -s);
        }
        reduce(tt, z);
        z[0] ^= e0;
        z[1] ^= e1;
    }

    public static void square(long[] x, long[] z)
    {
        long[] tt = Nat256.createExt64();
        squareExpand(x, tt);
        reduce(tt, z);
    }

    public static void squareAddToExt(long[] x, long[] zz)
    {
        long[] tt = Nat256.createExt64();
        squareExpand(x, tt);
        addExt(zz, tt, zz);
    }

    /**
     * Squares n times; an n below 1 still squares once, because the first reduce runs before n is
     * checked.
     */
    public static void squareN(long[] x, int n, long[] z)
    {
        long[] tt = Nat256.createExt64();
        squareExpand(x, tt);
        for (;;)
        {
            reduce(tt, z);
            if (--n <= 0)
            {
                break;
            }
            squareExpand(z, tt);
        }
    }

    /**
     * Supplies the unreduced eight-word square that square and squareN pass to reduce.
     */
    public static void squareExpand(long[] x, long[] z)
    {
        MortonCodes.splitAll(x, 0, 4, z, 0);
    }

    /**
     * Returns bit 0 xor bit 159 of x, where bit 159 is bit 31 of word 2.
     */
    public static int testBit0(long[] x)
    {
        return (int)(x[0] ^ (x[2] >>> 31)) & 1;
    }
}
