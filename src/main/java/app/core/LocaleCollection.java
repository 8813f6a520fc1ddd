/*
 * Declares indexed Locale access, size and emptiness checks, and a language tag.
 */
package app.core;

import java.util.Locale;

interface LocaleCollection {
    String getLanguageTag();

    Locale get(int i);

    Object getValue();

    boolean isEmpty();

    int size();
}
