/*
 * Writes a fixed 32-byte SMB1 negotiate header and refuses to parse received SMB1 messages,
 * throwing UnsupportedOperationException.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;

public class Smb1Rejector implements SmbPacket {
    @Override
    public void receive(Buffer buffer) {
        throw new UnsupportedOperationException("Receiving SMBv1 Messages not supported in SMBJ");
    }

    public void writeSmb1Header(Smb2Writer writer) {
        // Four-byte SMB1 protocol marker, followed by 28 more bytes for a 32-byte header.
        byte[] smb1Marker = {(byte) 0xff, 0x53, 0x4d, 0x42};
        writer.putRawBytes(smb1Marker);
        byte smb1Command = 0x72; // Negotiate protocol
        byte smb1Flags1 = 0x18;
        int smb1Flags2 = 0xc853;

        writer.putByte(smb1Command);
        // Four-byte status field, written as zero.
        writer.putUInt32(0L);
        writer.putByte(smb1Flags1);
        writer.putUInt16(smb1Flags2);
        writer.putUInt16(0); // PIDHigh (2 bytes)
        writer.putUInt64(0L); // SecurityFeatures (8 bytes)
        writer.putReserved2(); // Reserved (2 bytes)
        writer.putUInt16(0); // TID (2 bytes)
        writer.putUInt16(0); // PID-Low (2 bytes)
        writer.putUInt16(0); // UID (2 bytes)
        writer.putUInt16(0); // MID (2 bytes)
    }
}
