/*
 * Delta swaps: each method exchanges the bits under mask with the bits offset places higher, for
 * int or long.
 */
package app.core;

public abstract class BitOps2 {
    public static int swapBitGroupsInt(int v, int mask, int offset) {
        int t = (v ^ (v >>> offset)) & mask;
        v = v ^ t ^ (t << offset);
        return v;
    }

    public static long swapBitGroupsLong(long v, long mask, int offset) {
        long t = (v ^ (v >>> offset)) & mask;
        v = v ^ t ^ (t << offset);
        return v;
    }
}
