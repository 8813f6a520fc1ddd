/*
 * One shared UTF-8 Charset constant for decoding bytes to strings; the private constructor
 * prevents instances.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset the code uses to turn its byte arrays into strings.
 */
public final class TextCharsets {

    public static final Charset DEFAULT = StandardCharsets.UTF_8;

    private TextCharsets() {
    }
}
