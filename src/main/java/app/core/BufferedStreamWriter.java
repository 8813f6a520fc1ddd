/*
 * Adds pointer encoding to the DCE/RPC primitive writer: a null reference is written as a zero
 * int, and any other reference as a fresh handle value.
 */
package app.core;

import com.rapid7.client.dcerpc.io.PrimitiveOutput;
import java.io.IOException;
import java.io.OutputStream;

public class BufferedStreamWriter extends PrimitiveOutput {
    // Handles start at 0x20000 and advance by 4 for each written reference
    public int nextHandle;

    public BufferedStreamWriter(OutputStream stream) {
        super(stream);
        this.nextHandle = 131072;
    }

    public void writeNull() throws IOException {
        this.writeInt(0);
    }

    public void writeHandle() throws IOException {
        int handle = this.nextHandle;
        this.nextHandle += 4;
        this.writeInt(handle);
    }

    /**
     * Returns true when a handle was written and false for null, so the caller can tell which case
     * happened.
     */
    public boolean writeReference(Object value) throws IOException {
        if (value == null) {
            this.writeNull();
            return false;
        } else {
            this.writeHandle();
            return true;
        }
    }
}
