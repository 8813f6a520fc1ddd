/*
 * Applies Unicode NFC normalization, optionally followed by lowercasing in the default locale, so
 * the lowercase result varies with the device locale, as with "I" under Turkish rules.
 */
package app.core;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Unicode NFC normalization helpers.
 */
public final class TextNormalizer {
    /**
     * A shared instance; the class holds no state, so it can be used from any caller.
     */
    public static final TextNormalizer INSTANCE = new TextNormalizer();

    public final String normalizeLowerCase(String receiver) {
        String str = Normalizer.normalize(receiver, Normalizer.Form.NFC);
        Locale l = Locale.getDefault();
        String s = str.toLowerCase(l);
        return s;
    }

    public final String normalize(String str) {
        String str2 = Normalizer.normalize(str, Normalizer.Form.NFC);
        return str2;
    }
}
