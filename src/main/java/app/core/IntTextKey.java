/*
 * Map key pairing an int code with text that compares by character content rather than by
 * CharSequence type.
 */
package app.core;

import java.util.Arrays;

public class IntTextKey {
    public final int code;
    public final CharSequence text;

    public IntTextKey(int code, CharSequence text) {
        this.code = code;
        this.text = text;
    }

    public static String toStringOrNull(CharSequence text) {
        return text != null ? text.toString() : null;
    }

    /**
     * Compares string forms, so code 3 with "a" equals code 3 with a StringBuilder holding "a",
     * and two null texts match.
     */
    private boolean sameText(CharSequence text) {
        String t1 = toStringOrNull(this.text);
        String t2 = toStringOrNull(text);
        return (t1 == null && t2 == null) || (t1 != null && t1.equals(t2));
    }

    int getCode() { return code; }
    CharSequence getText() { return text; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof IntTextKey)) return false;
        IntTextKey other = (IntTextKey) o;
        return (code == other.code && sameText(other.text));
    }

    @Override
    public int hashCode() {
        // Hashes the same string form as sameText, so keys that are equal always hash the same.
        return Arrays.hashCode(new Object[] {code, toStringOrNull(text)});
    }
}
