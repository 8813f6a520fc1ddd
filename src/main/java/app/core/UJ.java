/*
 * Holds shared parser instances; parseDouble passes a CharSequence's full range to
 * parseDoubleRange, which reinterprets the long from doubleParser.f as a double's raw bits.
 */
package app.core;

public abstract class UJ {
    public static final RJ intParser = new RJ();
    public static final SJ longParser = new SJ();
    public static final TJ doubleParser = new TJ();

    public static double parseDouble(CharSequence charSequence) {
        return parseDoubleRange(charSequence, 0, charSequence.length());
    }

    public static double parseDoubleRange(CharSequence charSequence, int i, int i2) {
        return Double.longBitsToDouble(doubleParser.f(charSequence, i, i2));
    }
}
