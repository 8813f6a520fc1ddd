package app.core;

import com.belbeno.client.dcerpc.PDUType;

import java.io.IOException;
import com.rapid7.client.dcerpc.PDUType;

public final class BindPdu extends DcerpcRequest {

    public short maxXmitFrag;
    public short maxRecvFrag;

    @Override
    public void readBody(ByteStreamReader in) throws IOException {

        super.readBody(in);

        // Only bind acknowledgements and rejections are accepted. Any other PDU type throws
        // IOException.
        switch (this.getPduType()) {
            case BIND_ACK:
                this.maxXmitFrag = in.readShort();
                this.maxRecvFrag = in.readShort();

                // Skips the rest of the fragment. The 16 header bytes (see BIND_NAK) plus the two
                // 2-byte shorts above make 20.
                in.skipBytes(this.getFragLength() - 20);
                break;

            case BIND_NAK:
                in.skipBytes(this.getFragLength() - 16);
                break;

            default:
                throw new IOException("Invalid PDU type: " + this.getPduType());
        }
    }

    public boolean isBindAck() {
        return PDUType.BIND_ACK.equals(this.getPduType());
    }

    public short getMaxXmitFrag() {
        return this.maxXmitFrag;
    }

    public short getMaxRecvFrag() {
        return this.maxRecvFrag;
    }
}
