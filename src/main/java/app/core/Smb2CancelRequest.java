/*
 * Builds an SMB2 CANCEL request aimed at an earlier message, addressed by message ID and, when it
 * has one, async ID.
 */
package app.core;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;
import com.hierynomus.mssmb2.SMB2MessageFlag;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.mssmb2.SMB2PacketHeader;
import com.hierynomus.smb.SMBBuffer;

public class Smb2CancelRequest extends SMB2Packet {
    public Smb2CancelRequest(SMB2Dialect dialect, long messageId, long asyncId) {
        // The body is a fixed four-byte structure.
        super(4, dialect, SMB2MessageCommandCode.SMB2_CANCEL);
        ((SMB2PacketHeader)this.header).setMessageId(messageId);
        // A zero asyncId leaves a synchronous header carrying only the message ID.
        if(asyncId != 0L) {
            ((SMB2PacketHeader)this.header).setFlag(SMB2MessageFlag.SMB2_FLAGS_ASYNC_COMMAND);
            ((SMB2PacketHeader)this.header).setAsyncId(asyncId);
        }
    }

    @Override  // app.core.Smb2Packet
    protected void writeTo(SMBBuffer writer) {
        // The body is the structure size followed by two reserved bytes.
        writer.putUInt16(this.structureSize);
        writer.putReserved2();
    }
}
