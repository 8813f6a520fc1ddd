/*
 * Static string helpers: null-safe emptiness and blankness checks, plus a single-character join
 * and split that undo each other. With ',' as the separator, split("a,,b") gives ["a", "", "b"],
 * and join turns that list back into "a,,b".
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public abstract class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /**
     * Whitespace-only strings such as "  " count as blank, because they are trimmed before the
     * check.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static String join(List<String> parts, char separator) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < parts.size(); ++i) {
            if (i > 0) {
                builder.append(separator);
            }

            builder.append(parts.get(i));
        }

        return builder.toString();
    }

    public static List<String> split(String value, char separator) {
        List<String> parts = new ArrayList<>();

        int index;
        int start = 0;
        for(; (index = value.indexOf(separator, start)) != -1; start = index + 1) {
            parts.add(value.substring(start, index));
        }

        // The text after the last separator is always added, so "" gives [""] and "a," gives ["a",
        // ""].
        parts.add(value.substring(start));
        return parts;
    }
}
