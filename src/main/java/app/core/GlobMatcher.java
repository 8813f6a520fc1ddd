/*
 * Builds a regex from the pattern one character at a time and requires it to match the whole path,
 * not just a part of it. Characters other than * and ? are quoted, so dots and brackets are
 * literal. ignoreCase also adds UNICODE_CASE, so non-ASCII letters fold as well.
 */
package app.core;

import java.util.regex.Pattern;

/**
 * Matches a path against a glob pattern: "**" stands for any number of folders, "*" for any run of
 * characters within one name and "?" for one character.
 */
public final class GlobMatcher {
    private GlobMatcher() {
    }

    public static boolean matches(String pattern, String path, boolean ignoreCase) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
                i++;
                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '/') {
                    // "**/" also matches no folder at all
                    i++;
                    regex.append("(?:.*/)?");
                } else {
                    regex.append(".*");
                }
            } else if (c == '*') {
                regex.append("[^/]*");
            } else if (c == '?') {
                regex.append("[^/]");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        int flags = ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        return Pattern.compile(regex.toString(), flags).matcher(path).matches();
    }
}
