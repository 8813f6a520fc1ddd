/*
 * Holds shared parser instances and offers static decimal parsing that delegates to rangeParser;
 * the whole-sequence overload passes 0 and charSequence.length() as the bounds.
 */
package app.core;

import java.math.BigDecimal;

public abstract class DecimalParsers {
    public static final PlainDecimalParser plainParser = new PlainDecimalParser();
    public static final ScientificDecimalParser scientificParser = new ScientificDecimalParser();
    public static final RangeDecimalParser rangeParser = new RangeDecimalParser();

    public static BigDecimal parse(CharSequence charSequence) {
        // A null charSequence fails here on length() before any parser runs.
        return parse(charSequence, 0, charSequence.length());
    }

    public static BigDecimal parse(CharSequence charSequence, int i, int i2) {
        return rangeParser.parse(charSequence, i, i2);
    }
}
