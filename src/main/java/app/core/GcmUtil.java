/*
 * Static helpers for 128-bit blocks held either as 16 bytes or as two longs. They convert between
 * the two forms, XOR blocks, and compare two blocks without an early exit. They also multiply
 * blocks with carry-less 64-bit products whose 256-bit result is folded back to 128 bits.
 * multiplyBlocks ties them together: bytes to longs, multiply, then longs back to bytes.
 */
package app.core;

public abstract class GcmUtil
{
    /**
     * Always reads all 16 byte pairs and ORs their XORs; returns -1 (all bits set) when the blocks
     * match and 0 when any byte differs.
     */
    public static byte constantTimeEquals(byte[] a, byte[] b) {
        int x = 0;
        for (int i = 0; i < 16; i++) {
            byte xor = (byte)(a[i] ^ b[i]);
            x |= xor;
        }
        // Keeps bit 0 while shifting, so x becomes non-negative yet stays non-zero exactly when a
        // byte differed. Example: x 0 gives (0 - 1) >> 31 = -1; x 1 gives 0 >> 31 = 0.
        x = (x >>> 1) | (x & 1);

        return (byte)((x - 1) >> 31);
    }

    public static void longsToBytes(long[] x, byte[] z) {
        ByteConverters.writeLongArrayRangeBE(x, 0, 2, z, 0);
    }

    public static void bytesToLongs(byte[] x, long[] z) {
        ByteConverters.readLongArrayRangeBE(x, 0, z, 0, 2);
    }

    public static long[] toLongs(byte[] bytes) {
        long[] longs = new long[2];
        bytesToLongs(bytes, longs);
        return longs;
    }

    public static void copyBlock(byte[] x, byte[] z) {
        for (int i = 0; i < 16; i++) {
            z[i] = x[i];
        }
    }

    public static void copyLongs(long[] x, long[] z) {
        z[0] = x[0];
        z[1] = x[1];
    }

    /**
     * Shifts v0:v1 left one bit. If v0's top bit was set, the constant is XORed into v0 first and
     * the low bit of z[1] is set, since -mask is then 1 and otherwise 0.
     */
    public static void mulX(long[] v, long[] z) {
        long v0 = v[0];
        long v1 = v[1];
        long mask = v0 >> 63;
        z[0] = ((v0 ^ (0xE100000000000000L & mask)) << 1) | (v1 >>> 63);
        z[1] = (v1 << 1) | -mask;
    }

    // Carry-less multiplication of two 64-bit words using interleaved bit masks
    public static long multiplyNibbles(long x, long y) {
        // Each operand is split by bit index mod 4 into four masked groups; rN gathers the
        // products whose group indices sum to N mod 4, and the final masks keep from each rN only
        // its own group's bits. Only the low 64 bits survive, as long multiplication wraps.
        long r0 = (x & 0x1111111111111111L) * (y & 0x1111111111111111L)
            ^ (x & 0x2222222222222222L) * (y & 0x8888888888888888L)
            ^ (x & 0x4444444444444444L) * (y & 0x4444444444444444L)
            ^ (x & 0x8888888888888888L) * (y & 0x2222222222222222L);
        long r1 = (x & 0x1111111111111111L) * (y & 0x2222222222222222L)
            ^ (x & 0x2222222222222222L) * (y & 0x1111111111111111L)
            ^ (x & 0x4444444444444444L) * (y & 0x8888888888888888L)
            ^ (x & 0x8888888888888888L) * (y & 0x4444444444444444L);
        long r2 = (x & 0x1111111111111111L) * (y & 0x4444444444444444L)
            ^ (x & 0x2222222222222222L) * (y & 0x2222222222222222L)
            ^ (x & 0x4444444444444444L) * (y & 0x1111111111111111L)
            ^ (x & 0x8888888888888888L) * (y & 0x8888888888888888L);
        long r3 = (x & 0x1111111111111111L) * (y & 0x8888888888888888L)
            ^ (x & 0x2222222222222222L) * (y & 0x4444444444444444L)
            ^ (x & 0x4444444444444444L) * (y & 0x2222222222222222L)
            ^ (x & 0x8888888888888888L) * (y & 0x1111111111111111L);
        return (r0 & 0x1111111111111111L)
            | (r1 & 0x2222222222222222L)
            | (r2 & 0x4444444444444444L)
            | (r3 & 0x8888888888888888L);
    }

    /**
     * Overwrites x with x times z; z is only read, because toLongs builds fresh arrays.
     */
    public static void multiplyBlocks(byte[] x, byte[] z) {
        long[] result = toLongs(x);
        multiply(result, toLongs(z));
        longsToBytes(result, x);
    }

    public static void multiply(long[] z, long[] y) {
        long z0 = z[0];
        long z1 = z[1];
        long y0 = y[0];
        long y1 = y[1];

        // Three Karatsuba-style products (z0y0, z1y1 and the product of the XOR sums) are each
        // taken twice: directly for the low bits, and on bit-reversed operands reversed back for
        // the high bits.
        long z0Rev = BitUtils.reverseBits(z0);
        long z1Rev = BitUtils.reverseBits(z1);
        long y0Rev = BitUtils.reverseBits(y0);
        long y1Rev = BitUtils.reverseBits(y1);

        long h0 = BitUtils.reverseBits(multiplyNibbles(z0Rev, y0Rev));
        long h1 = multiplyNibbles(z0, y0) << 1;
        long h2 = BitUtils.reverseBits(multiplyNibbles(z1Rev, y1Rev));
        long z1y1 = multiplyNibbles(z1, y1);
        long h3 = z1y1 << 1;

        long h4 = BitUtils.reverseBits(multiplyNibbles(z0Rev ^ z1Rev, y0Rev ^ y1Rev));
        long h5 = multiplyNibbles(z0 ^ z1, y0 ^ y1) << 1;

        // This line and the two stores fold the 256-bit product into 128 bits with right shifts 1,
        // 2, 7 and left shifts 63, 62, 57; the result replaces z.
        long mid = h5 ^ (h2 ^ h1 ^ h3) ^ ((z1y1 << 63) ^ (z1y1 << 58));

        z[0] = h0 ^ ((mid >>> 7) ^ ((mid >>> 1) ^ mid ^ (mid >>> 2)));
        z[1] = (mid << 57) ^ ((mid << 63) ^ (mid << 62))
            ^ (h4 ^ (h1 ^ h0 ^ h2) ^ (h3 ^ (h3 >>> 1) ^ (h3 >>> 2) ^ (h3 >>> 7)));
    }

    /**
     * Shifts right by 7 bits and folds the seven bits pushed out of x1, held in carry, back into
     * y[0] with shifts by 0, 1, 2 and 7.
     */
    public static void multiplyXInverse(long[] z, long[] y) {
        long x0 = z[0];
        long x1 = z[1];
        long carry = x1 << 57;

        y[0] = (carry >>> 7) ^ ((x0 >>> 7) ^ carry ^ (carry >>> 1) ^ (carry >>> 2));
        y[1] = (x0 << 57) | (x1 >>> 7);
    }

    public static long[] one() {
        return new long[]{ Long.MIN_VALUE, 0L };
    }

    /**
     * Spreads x into four words with MortonCodes.splitOddEven, then folds words 2 and 3 into words
     * 0 and 1 using multiply's shift pattern.
     */
    public static void reduce(long[] x, long[] z) {
        long[] aa = new long[4];
        MortonCodes.splitOddEven(x[0], aa, 0);
        MortonCodes.splitOddEven(x[1], aa, 2);

        long a0 = aa[0];
        long a1 = aa[1];
        long a2 = aa[2];
        long a3 = aa[3];

        long t0 = a2 ^ ((a3 << 57) ^ ((a3 << 63) ^ (a3 << 62)));

        z[0] = a0 ^ ((t0 >>> 1) ^ t0 ^ (t0 >>> 2) ^ (t0 >>> 7));
        z[1] = a1 ^ ((a3 >>> 1) ^ a3 ^ (a3 >>> 2) ^ (a3 >>> 7))
            ^ ((t0 << 57) ^ ((t0 << 63) ^ (t0 << 62)));
    }

    public static void xorBytes(byte[] z, int zOff, byte[] x, int xOff, int len) {
        while (--len >= 0) {
            z[zOff + len] ^= x[xOff + len];
        }
    }

    /**
     * Four bytes per pass and i reaches 15 before the test, so exactly 16 bytes are processed;
     * each array needs 16 bytes past its offset. The xorInPlace methods below share this layout.
     */
    public static void xorBlocks(byte[] a, int aOff, byte[] b, int bOff, byte[] c, int cOff) {
        int i = 0;
        do {
            c[cOff + i] = (byte)(a[aOff + i] ^ b[bOff + i]);
            i++;
            c[cOff + i] = (byte)(a[aOff + i] ^ b[bOff + i]);
            i++;
            c[cOff + i] = (byte)(a[aOff + i] ^ b[bOff + i]);
            i++;
            c[cOff + i] = (byte)(a[aOff + i] ^ b[bOff + i]);
        } while (++i < 16);
    }

    public static void xorInPlace(byte[] z, byte[] x) {
        int i = 0;
        do {
            z[i] ^= x[i];
            ++i;
            z[i] ^= x[i];
            ++i;
            z[i] ^= x[i];
            ++i;
            z[i] ^= x[i];
        } while (++i < 16);
    }

    public static void xorInPlaceAt(byte[] z, byte[] x, int xOff) {
        int i = 0;
        do {
            z[i] ^= x[xOff + i];
            ++i;
            z[i] ^= x[xOff + i];
            ++i;
            z[i] ^= x[xOff + i];
            ++i;
            z[i] ^= x[xOff + i];
        } while (++i < 16);
    }

    public static void xorInPlaceRange(byte[] z, byte[] x, int xOff, int len) {
        while (--len >= 0) {
            z[len] ^= x[xOff + len];
        }
    }

    public static void xorLongs(long[] a, long[] b, long[] c) {
        c[0] = a[0] ^ b[0];
        c[1] = a[1] ^ b[1];
    }
}
