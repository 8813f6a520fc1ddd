/*
 * Returns a new SignatureOutputStream around the given Signature on each call.
 */
package app.core;

import java.io.OutputStream;
import java.security.Signature;

public abstract class SignatureOutputStreams {
    public static OutputStream asOutputStream(Signature signature) {
        return new SignatureOutputStream(signature);
    }
}
