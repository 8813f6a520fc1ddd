package app.core;

public abstract class FieldArithmetic {
    // Karatsuba-style product of two 16-word values into a 32-word result
    public static void multiply(int[] x, int[] y, int[] zz) {
        LongArrayOps.mul(x, y, zz);
        // Low halves go to zz[0..15] and high halves to zz[16..31].
        LongArrayOps.mulAt(x, 8, y, 8, zz, 16);
        int c8 = LongArrayOps.addToEachOther(zz, 8, zz, 16);
        int carry = c8 + LongArrayOps.addTo(zz, 24, zz, 16, c8 + LongArrayOps.addTo(zz, 0, zz, 8, 0));
        int[] dx = LongArrayOps.create();
        int[] dy = LongArrayOps.create();
        // The middle term is xL*yH + xH*yL = xL*yL + xH*yH - (xH-xL)*(yH-yL). When the two
        // differences have opposite signs, that product is negative, so its magnitude is added.
        boolean signsDiffer = LongArrayOps.diff(x, 8, x, 0, dx, 0) != LongArrayOps.diff(y, 8, y, 0, dy, 0);
        int[] product = LongArrayOps.createExt();
        LongArrayOps.mul(dx, dy, product);
        NatMulHelper.addWordAt(32, signsDiffer ? NatMulHelper.addTo(16, product, 0, zz, 8) + carry : carry + NatMulHelper.subFrom(16, product, 0, zz, 8), zz, 24);
    }

    public static void square(int[] x, int[] zz) {
        LongArrayOps.square(x, zz);
        LongArrayOps.squareAt(x, 8, zz, 16);
        int c8 = LongArrayOps.addToEachOther(zz, 8, zz, 16);
        int carry = c8 + LongArrayOps.addTo(zz, 24, zz, 16, c8 + LongArrayOps.addTo(zz, 0, zz, 8, 0));
        int[] dx = LongArrayOps.create();
        // The sign is ignored because a squared difference is never negative, so it is always
        // subtracted.
        LongArrayOps.diff(x, 8, x, 0, dx, 0);
        int[] product = LongArrayOps.createExt();
        LongArrayOps.square(dx, product);
        NatMulHelper.addWordAt(32, carry + NatMulHelper.subFrom(16, product, 0, zz, 8), zz, 24);
    }
}
