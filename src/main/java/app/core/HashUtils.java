/*
 * Helpers for equality and hash combining that tolerate null.
 */
package app.core;

public abstract class HashUtils {

    public static boolean equalsNullSafe(Object obj, Object obj2) {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    public static boolean arrayEquals(Object[] objArr, Object[] objArr2) {
        // Two null arrays are equal; one null array, or a difference in length, makes them
        // unequal; otherwise elements are compared pairwise with equalsNullSafe.
        if (objArr == null) {
            return objArr2 == null;
        }
        if (objArr2 == null || objArr.length != objArr2.length) {
            return false;
        }
        for (int i = 0; i < objArr.length; i++) {
            if (!equalsNullSafe(objArr[i], objArr2[i])) {
                return false;
            }
        }
        return true;
    }

    public static int combineHash(int i, int i2) {
        // Multiplies by 37 and adds, wrapping on int overflow; for example, combineHash(17, 5) is
        // 17*37+5 = 634.
        return (i * 37) + i2;
    }

    public static int appendHash(int i, Object obj) {
        // A null object contributes 0.
        return combineHash(i, obj != null ? obj.hashCode() : 0);
    }
}
