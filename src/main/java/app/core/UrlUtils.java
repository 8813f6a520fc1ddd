/*
 * Returns true for a null or zero-length URL; a URL of only whitespace counts as non-empty.
 */
package app.core;

import android.text.TextUtils;

/**
 * Checks on URLs typed into the connect screens.
 */
public final class UrlUtils {
    public static boolean isEmpty(String url) {
        return TextUtils.isEmpty(url);
    }
}
