package app.core;

import java.nio.charset.StandardCharsets;

/**
 * The separator is read once at class load, so later changes to the system property are not seen.
 */
public abstract class Utf8Codec
{
    /**
     * "line.separator" System.property: defined to be the sequence of characters used to separate
     * lines in the text output by a stream. It is not necessarily a single newline ('\n') character.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Encodes a string as UTF-8.
     *
     * @param value the string to encode
     * @return the UTF-8 bytes of the string, or null if the string is null
     */
    public static byte[] getUtf8Bytes(String value)
    {
        // A null input gives null instead of throwing, and UTF-8 encoding needs no checked
        // exception.
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }
}
