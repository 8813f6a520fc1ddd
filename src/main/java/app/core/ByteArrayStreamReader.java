/*
 * Serves bytes to ByteParserBase straight from a public array. peekByte reads at an absolute
 * offset without moving; readByte and readUnsignedByte read at position and then advance it.
 */
package app.core;

public class ByteArrayStreamReader extends ByteParserBase {
    public byte[] buffer = BufferDefaults.INITIAL_BYTES;

    public ByteArrayStreamReader(BufferPool pool, int features, NameTable names) {
        super(pool, features, names);
    }

    @Override
    protected byte peekByte(int offset) {
        return buffer[offset];
    }

    @Override
    protected byte readByte() {
        return buffer[position++];
    }

    @Override
    protected int readUnsignedByte() {
        return buffer[position++] & 0xff;
    }
}
