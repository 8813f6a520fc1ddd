// Stand-in for the hidden-string codec, which is not reproduced: decode returns the given string's
// bytes unchanged, so a hidden string stays hidden.
package app.core;

public final class StringCodec {

    private StringCodec() {
    }

    public static byte[] decode(String encoded) {
        return encoded.getBytes(TextCharsets.DEFAULT);
    }
}
