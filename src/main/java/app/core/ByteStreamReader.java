/*
 * Reads from an InputStream through m40; readFully hands f the whole array from offset 0, and
 * accept runs the visitor's b, a and c on this reader in that order.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class ByteStreamReader extends m40 {

    public ByteStreamReader(InputStream inputStream) {
        super(inputStream);
    }

    public void readFully(byte[] bytes) throws IOException {
        f(bytes, 0, bytes.length);
    }

    public int readNextByte() throws IOException {
        return g();
    }

    public Uw0 accept(Uw0 byteStreamVisitor) throws IOException {
        byteStreamVisitor.b(this);
        byteStreamVisitor.a(this);
        byteStreamVisitor.c(this);
        return byteStreamVisitor;
    }


}
