/*
 * Parses the reply to a DCE/RPC bind request. After the common header is read, an acknowledgement
 * yields the two fragment sizes and a rejection yields nothing; both then skip the rest of the
 * fragment, and any other PDU type throws.
 */
package app.core;

import java.io.IOException;
import com.rapid7.client.dcerpc.PDUType;
import com.rapid7.client.dcerpc.io.PacketInput;

public final class BindPdu extends com.rapid7.client.dcerpc.Header {

    public short maxXmitFrag;
    public short maxRecvFrag;

    @Override
    public void unmarshal(PacketInput in) throws IOException {

        super.unmarshal(in);

        switch (this.getPDUType()) {
            case BIND_ACK:
                this.maxXmitFrag = in.readShort();
                this.maxRecvFrag = in.readShort();

                // The 16-byte header plus the two shorts make 20 consumed bytes, so a fragment
                // length of 68 skips 48.
                in.fullySkipBytes(this.getFragLength() - 20);
                break;

            case BIND_NAK:
                in.fullySkipBytes(this.getFragLength() - 16);
                break;

            default:
                throw new IOException("Invalid PDU type: " + this.getPDUType());
        }
    }

    public boolean isBindAck() {
        return PDUType.BIND_ACK.equals(this.getPDUType());
    }

    public short getMaxXmitFrag() {
        return this.maxXmitFrag;
    }

    public short getMaxRecvFrag() {
        return this.maxRecvFrag;
    }
}
