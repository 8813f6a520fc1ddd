/*
 * Parses an SMB2 response whose body gives, after two skipped bytes, a 16-bit data offset and a
 * 32-bit length, then copies that many bytes from the offset.
 */
package app.core;

import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

public class RawDataResponse extends SMB2Packet {

    public byte[] data;

    public byte[] getData() {
        return data;
    }

    @Override
    protected void readMessage(SMBBuffer writer) throws Buffer.BufferException {
        writer.skip(2);
        int dataOffset = writer.readUInt16();
        int dataLen = writer.readUInt32AsInt();
        // Offset zero reads nothing and leaves data unchanged.
        if (dataOffset > 0) {
            writer.rpos(dataOffset);
            data = writer.readRawBytes(dataLen);
        }
    }
}
