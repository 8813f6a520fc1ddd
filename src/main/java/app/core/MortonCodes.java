/*
 * Bit-interleaving helpers that spread the bits of a value onto alternate positions, or gather
 * alternate positions back together, using mask-and-shift steps or BitOps2 delta swaps.
 */
package app.core;

public abstract class MortonCodes {
    /**
     * Moves bit i of the low 16 bits to bit 2i by doubling the gaps in four masked steps; 3
     * (binary 11) becomes 5 (binary 101).
     */
    public static int spreadBits(int v) {
        v &= 0xFFFF; // only lower 16 bits used
        v = (v | (v << 8)) & 0x00FF00FF;
        v = (v | (v << 4)) & 0x0F0F0F0F;
        v = (v | (v << 2)) & 0x33333333;
        v = (v | (v << 1)) & 0x55555555;
        return v;
    }

    /**
     * The four swaps interleave the low and high 16 bits, with the low bits landing on even
     * positions; the low word of the result holds the spread low half and the high word the spread
     * high half, so 0x00010001 gives 0x0000000100000001.
     */
    public static long spreadBitsLong(int v) {
        v = BitOps2.swapBitGroupsInt(v, 0x0000FF00, 8);
        v = BitOps2.swapBitGroupsInt(v, 0x00F000F0, 4);
        v = BitOps2.swapBitGroupsInt(v, 0x0C0C0C0C, 2);
        v = BitOps2.swapBitGroupsInt(v, 0x22222222, 1);
        long res = v & 0x55555555L;
        res = res | ((v >>> 1 & 0x55555555L) << 32);
        return res;
    }

    /**
     * Applies the same interleave on 64 bits: out[offset] gets the low 32 bits spread onto even
     * positions and out[offset + 1] gets the high 32 bits; input 1 gives {1, 0}.
     */
    public static void splitEvenOdd(long v, long[] out, int offset) {
        v = BitOps2.swapBitGroupsLong(v, 0xFFFF0000L, 16);
        v = BitOps2.swapBitGroupsLong(v, 0x0000FF000000FF00L, 8);
        v = BitOps2.swapBitGroupsLong(v, 0x00F000F000F000F0L, 4);
        v = BitOps2.swapBitGroupsLong(v, 0x0C0C0C0C0C0C0C0CL, 2);
        v = BitOps2.swapBitGroupsLong(v, 0x2222222222222222L, 1);

        out[offset] = v & 0x5555555555555555L;
        out[offset + 1] = v >>> 1 & 0x5555555555555555L;
    }

    /**
     * Writes two words per input, so out needs 2 * len slots starting at outOffset.
     */
    public static void splitAll(long[] v, int fromIdx, int len, long[] out, int outOffset) {
        for(int k = 0; k < len; ++k) {
            long l = v[fromIdx + k];
            MortonCodes.splitEvenOdd(l, out, outOffset);
            outOffset += 2;
        }

    }

    /**
     * Puts the spread bits on odd positions and reverses the order, high half first; input 1 gives
     * {0, 2}.
     */
    public static void splitOddEven(long v, long[] out, int offset) {
        v = BitOps2.swapBitGroupsLong(v, 0xFFFF0000L, 16);
        v = BitOps2.swapBitGroupsLong(v, 0x0000FF000000FF00L, 8);
        v = BitOps2.swapBitGroupsLong(v, 0x00F000F000F000F0L, 4);
        v = BitOps2.swapBitGroupsLong(v, 0x0C0C0C0C0C0C0C0CL, 2);
        v = BitOps2.swapBitGroupsLong(v, 0x2222222222222222L, 1);

        out[offset] = v & 0xAAAAAAAAAAAAAAAAL;
        out[offset + 1] = (v << 1) & 0xAAAAAAAAAAAAAAAAL;
    }

    /**
     * 8-bit version of spreadBits: 0xFF becomes 0x5555.
     */
    public static int spreadByteBits(int v) {
        v &= 0xFF; // only lower 8 bits used
        v = (v | (v << 4)) & 0x0F0F;
        v = (v | (v << 2)) & 0x3333;
        v = (v | (v << 1)) & 0x5555;
        return v;
    }

    /**
     * Four delta swaps with offsets 7, 14, 4 and 8; input 2 (bit 1) moves to bit 8 and then to bit
     * 4, giving 16.
     */
    public static int compactBits(int v) {
        v = BitOps2.swapBitGroupsInt(v, 0x00AA00AA, 7);
        v = BitOps2.swapBitGroupsInt(v, 0x0000CCCC, 14);
        v = BitOps2.swapBitGroupsInt(v, 0x00F000F0, 4);
        v = BitOps2.swapBitGroupsInt(v, 0x0000FF00, 8);
        return v;
    }

    /**
     * Runs the 64-bit interleave swaps in reverse order, which undoes them: even bits gather into
     * the low 32 bits and odd bits into the high 32, so 3 becomes 0x100000001.
     */
    public static long compactBitsLong(long v) {
        v = BitOps2.swapBitGroupsLong(v, 0x2222222222222222L, 1);
        v = BitOps2.swapBitGroupsLong(v, 0x0C0C0C0C0C0C0C0CL, 2);
        v = BitOps2.swapBitGroupsLong(v, 0x00F000F000F000F0L, 4);
        v = BitOps2.swapBitGroupsLong(v, 0x0000FF000000FF00L, 8);
        v = BitOps2.swapBitGroupsLong(v, 0xFFFF0000L, 16);
        return v;
    }
}
