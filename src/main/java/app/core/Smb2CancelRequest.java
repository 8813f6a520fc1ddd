package app.core;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;
import com.hierynomus.mssmb2.SMB2MessageFlag;

public class Smb2CancelRequest extends Smb2Packet {
    /**
     * messageId names the request being cancelled. A nonzero asyncId marks the header async and
     * targets that async ID.
     */
    public Smb2CancelRequest(SMB2Dialect dialect, long messageId, long asyncId) {
        super(4, dialect, SMB2MessageCommandCode.SMB2_CANCEL);
        ((Smb2Header)this.header).setMessageId(messageId);
        if(asyncId != 0L) {
            ((Smb2Header)this.header).setFlag(SMB2MessageFlag.SMB2_FLAGS_ASYNC_COMMAND);
            ((Smb2Header)this.header).setAsyncId(asyncId);
        }
    }

    @Override  // app.core.Smb2Packet
    protected void writeTo(Smb2Writer writer) {
        // The body is only the structure size (4, passed to super) plus two reserved bytes.
        writer.putUInt16(this.structureSize);
        writer.putReserved2();
    }
}
