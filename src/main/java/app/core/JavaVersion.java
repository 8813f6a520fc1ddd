/*
 * Computes the running Java major version once, when the class loads, and offers the parsers that
 * turn a version string into that number.
 */
package app.core;

/**
 * Parses the system property to get Java version
 */
public abstract class JavaVersion {
    public static final int JAVA_VERSION = detectJavaVersion();

    public static int detectJavaVersion() {
        return parseVersion(System.getProperty("java.version"));
    }

    /**
     * Tries the dotted form first and then leading digits; if neither gives a number the result
     * falls back to 6. Example: "17-ea" fails the split parse and yields 17 from its leading
     * digits, while "ea" yields 6.
     */
    public static int parseVersion(final String ver) {
        int m = parseMajorVersion(ver);

        if (m == -1) {
            m = parseLeadingDigits(ver);
        }

        return m == -1 ? 6 : m;
    }

    /**
     * Collects digits up to the first non-digit; a string with no leading digit leaves an empty
     * builder, whose parse throws, so the result is -1.
     */
    public static int parseLeadingDigits(final String ver) {
        try {
            final StringBuilder major = new StringBuilder();

            for (int i = 0; i < ver.length(); i++) {
                if (Character.isDigit(ver.charAt(i))) {
                    major.append(ver.charAt(i));
                } else {
                    break;
                }
            }

            return Integer.parseInt(major.toString());
        } catch (final NumberFormatException nfe) {
            return -1;
        }
    }

    public static boolean isAtLeastJava9() {
        return JAVA_VERSION >= 9;
    }

    /**
     * Splits on dots and underscores into at most three parts: "1.8.0_292" reads major 1 and so
     * returns 8, while "11.0.2" returns 11.
     */
    public static int parseMajorVersion(final String ver) {
        try {
            final String[] mm = ver.split("[._]", 3);

            final int major = Integer.parseInt(mm[0]);

            // For Java 1.x, the version will be given in the second part of the string
            return major == 1 && mm.length > 1 ? Integer.parseInt(mm[1]) : major;
        } catch (final NumberFormatException nfe) {
            return -1;
        }
    }

}
