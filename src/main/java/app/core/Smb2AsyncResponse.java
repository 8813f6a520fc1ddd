/*
 * Parses a received SMB2 message with an SMB2 header and answers questions about its async state
 * and completion status.
 */
package app.core;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2MessageFlag;
import com.hierynomus.mssmb2.SMB2PacketHeader;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBPacketData;

public class Smb2AsyncResponse extends SMBPacketData {
    public Smb2AsyncResponse(byte[] receiveData) throws Buffer.BufferException {
        super(new SMB2PacketHeader(), receiveData);
    }

    public long getMessageId() {
        return ((SMB2PacketHeader) getHeader()).getMessageId();
    }

    /**
     * True only for an interim reply: the async-command flag is set and the status is
     * STATUS_PENDING. The final result arrives in a later message.
     */
    public boolean isAsyncPending() {
        return EnumWithValue.EnumUtils.isSet(((SMB2PacketHeader) getHeader()).getFlags(), SMB2MessageFlag.SMB2_FLAGS_ASYNC_COMMAND)
                && ((SMB2PacketHeader) getHeader()).getStatusCode() == NtStatus.STATUS_PENDING.getValue();
    }

    protected boolean isCompletedSuccessfully() {
        long statusCode = ((SMB2PacketHeader) this.getHeader()).getStatusCode();
        // A pending status still counts as success to NtStatus.isSuccess, so it is excluded here
        // to keep an interim reply from being treated as completion.
        return NtStatus.isSuccess(statusCode) && statusCode != NtStatus.STATUS_PENDING.getValue();
    }
}
