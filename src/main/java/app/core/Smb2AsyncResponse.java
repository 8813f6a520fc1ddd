package app.core;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2MessageFlag;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class Smb2AsyncResponse extends Smb2Response {
    public Smb2AsyncResponse(byte[] receiveData) throws Buffer.BufferException {
        super(new Smb2Header(), receiveData);
    }

    public long getMessageId() {
        return ((Smb2Header) getHeader()).getId();
    }

    /**
     * True only for an interim reply that has the async flag set and the status STATUS_PENDING.
     */
    public boolean isAsyncPending() {
        return FlagUtils.INSTANCE.isSet(((Smb2Header) getHeader()).getFlags(), SMB2MessageFlag.SMB2_FLAGS_ASYNC_COMMAND)
                && ((Smb2Header) getHeader()).getStatus() == NtStatus.STATUS_PENDING.getValue();
    }

    /**
     * STATUS_PENDING has success severity, so it is excluded here explicitly.
     */
    protected boolean isCompletedSuccessfully() {
        long statusCode = ((Smb2Header) this.getHeader()).getStatus();
        return NtStatus.isSuccess(statusCode) && statusCode != NtStatus.STATUS_PENDING.getValue();
    }
}
