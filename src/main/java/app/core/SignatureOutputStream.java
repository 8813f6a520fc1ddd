/*
 * Lets code that writes to an OutputStream feed bytes into a Signature. Each write overload
 * forwards to the matching update call, and a SignatureException, as from an uninitialised
 * Signature, is rethrown as an IOException keeping its message and cause.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;
import org.bouncycastle.util.Exceptions;

public class SignatureOutputStream extends OutputStream {
    public Signature signature;

    public SignatureOutputStream(Signature signature) {
        this.signature = signature;
    }

    @Override
    public void write(int data) throws IOException {
        try {
            // The cast keeps the low 8 bits, e.g. 0x1FF is fed as 0xFF.
            signature.update((byte) data);
        } catch (SignatureException e) {
            throw Exceptions.ioException(e.getMessage(), e);
        }
    }

    @Override
    public void write(byte[] input) throws IOException {
        try {
            signature.update(input);
        } catch (SignatureException e) {
            throw Exceptions.ioException(e.getMessage(), e);
        }
    }

    @Override
    public void write(byte[] input, int offset, int length) throws IOException {
        try {
            signature.update(input, offset, length);
        } catch (SignatureException e) {
            throw Exceptions.ioException(e.getMessage(), e);
        }
    }
}
