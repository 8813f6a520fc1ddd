/*
 * Null-tolerant helpers for character sequences. The CharSequence checks all go through length,
 * which counts null as zero, so null behaves like an empty input: isBlank and isEmpty return true,
 * and hasWhitespace returns false. toByte keeps a code point as one byte when it is printable
 * ASCII, in 0xA0 to 0xFF, or a tab. Anything else becomes '?' (0x3F).
 */
package app.core;

import java.util.Locale;

public abstract class CharSequences {
    public static boolean hasWhitespace(CharSequence cs) {
        int strLen = length(cs);
        if (strLen == 0) {
            return false;
        } else {
            for(int i = 0; i < strLen; ++i) {
                if (Character.isWhitespace(cs.charAt(i))) {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean isAscii(CharSequence cs) {
        int strLen = length(cs);

        for (int i = 0; i < strLen; i++) {
            // Any char above 127 fails, so null and empty input both return true.
            if (cs.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlank(CharSequence cs) {
        int strLen = length(cs);

        if (strLen == 0) {
            return true;
        } else {

            for (int i = 0; i < strLen; i++) {
                char ch = cs.charAt(i);
                if (Character.isWhitespace(ch) == false) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isEmpty(CharSequence cs) {
        return length(cs) == 0;
    }

    public static int length(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    public static String toLowerCaseRoot(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /**
     * For example, 0x41 gives 0x41, while 0x7F or 0x100 gives 0x3F.
     */
    public static byte toByte(final int codePoint) {
        return (codePoint >= 0x20 && codePoint <= 0x7E ||
                codePoint >= 0xA0 && codePoint <= 0xFF ||
                codePoint == 0x09) ? (byte) codePoint : 0x3F;
    }
}
