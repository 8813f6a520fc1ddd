/*
 * Multiplies and squares 16-word values by splitting each into 8-word halves and using three
 * half-size products instead of four.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

public abstract class FieldArithmetic {
    // Karatsuba-style product of two 16-word values into a 32-word result
    public static void multiply(int[] x, int[] y, int[] zz) {
        Nat256.mul(x, y, zz);
        Nat256.mul(x, 8, y, 8, zz, 16);
        int c8 = Nat256.addToEachOther(zz, 8, zz, 16);
        int carry = c8 + Nat256.addTo(zz, 24, zz, 16, c8 + Nat256.addTo(zz, 0, zz, 8, 0));
        int[] dx = Nat256.create();
        int[] dy = Nat256.create();
        // diff stores the absolute difference of the halves and reports whether it was
        // non-negative. Since xl*yh + xh*yl = xl*yl + xh*yh - (xh-xl)(yh-yl), differing signs add
        // the product and matching signs subtract it.
        boolean signsDiffer = Nat256.diff(x, 8, x, 0, dx, 0) != Nat256.diff(y, 8, y, 0, dy, 0);
        int[] product = Nat256.createExt();
        Nat256.mul(dx, dy, product);
        Nat.addWordAt(32, signsDiffer ? Nat.addTo(16, product, 0, zz, 8) + carry : carry + Nat.subFrom(16, product, 0, zz, 8), zz, 24);
    }

    public static void square(int[] x, int[] zz) {
        Nat256.square(x, zz);
        Nat256.square(x, 8, zz, 16);
        int c8 = Nat256.addToEachOther(zz, 8, zz, 16);
        int carry = c8 + Nat256.addTo(zz, 24, zz, 16, c8 + Nat256.addTo(zz, 0, zz, 8, 0));
        int[] dx = Nat256.create();
        Nat256.diff(x, 8, x, 0, dx, 0);
        int[] product = Nat256.createExt();
        Nat256.square(dx, product);
        // A squared difference is never negative, so it is always subtracted.
        Nat.addWordAt(32, carry + Nat.subFrom(16, product, 0, zz, 8), zz, 24);
    }
}
