/*
 * Builds and writes a DCE/RPC bind PDU that requests a single presentation context: one abstract
 * syntax offered with one transfer syntax. The constructor fixes the common header as a bind that
 * fits in one fragment. marshal writes that header through the superclass, then the fragment
 * sizes, a zero association group and the single context element with both interface UUIDs and
 * versions.
 */
package app.core;

import java.io.IOException;
import java.util.EnumSet;
import com.rapid7.client.dcerpc.Header;
import com.rapid7.client.dcerpc.Interface;
import com.rapid7.client.dcerpc.PDUType;
import com.rapid7.client.dcerpc.PFCFlag;
import com.rapid7.client.dcerpc.io.PacketOutput;

/**
 * Bind PDU for binding to an <code>interface</code>.
 */
public final class DcerpcBindRequest extends Header {
    public final int maxTransmitFragSize;
    public final int maxReceiveFragSize;
    public final Interface abstractSyntax;
    public final Interface transferSyntax;

    public DcerpcBindRequest(final int maxTransmitFragSize, final int maxReceiveFragSize, final Interface abstractSyntax, final Interface transferSyntax) {
        super();
        setPDUType(PDUType.BIND);
        setPFCFlags(EnumSet.of(PFCFlag.FIRST_FRAGMENT, PFCFlag.LAST_FRAGMENT));
        // 72 = 16-byte common header + 8 (two frag sizes, assoc group) + 4 (context list header) +
        // 4 (element header) + 20 (abstract syntax) + 20 (transfer syntax); it must change if
        // marshal writes more or fewer bytes.
        setFragLength((short) 72);
        this.maxTransmitFragSize = maxTransmitFragSize;
        this.maxReceiveFragSize = maxReceiveFragSize;
        this.abstractSyntax = abstractSyntax;
        this.transferSyntax = transferSyntax;
    }

    @Override
    public void marshal(final PacketOutput writer) throws IOException {
        // The common header goes first, and its frag length must equal the total bytes written
        // here.
        super.marshal(writer);

        // max_xmit_frag
        writer.writeShort(maxTransmitFragSize);
        // max_recv_frag
        writer.writeShort(maxReceiveFragSize);
        // assoc_group_id
        writer.writeInt(0);

        // p_cont_list: n_context_elem
        writer.writeByte(0x01);
        // reserved
        writer.writeByte(0x0);
        // reserved2
        writer.writeShort(0x0);

        // p_cont_elem: p_cont_id
        writer.writeShort(0x0);
        // n_transfer_syn
        writer.writeByte(0x01);
        // reserved
        writer.writeByte(0x0);

        // abstract_syntax
        writer.write(abstractSyntax.getUUID());
        // Each syntax entry is its UUID followed by two shorts for major and minor version, 20
        // bytes in all.
        writer.writeShort(abstractSyntax.getMajorVersion());
        writer.writeShort(abstractSyntax.getMinorVersion());

        // transfer_syntaxes[0]
        writer.write(transferSyntax.getUUID());
        writer.writeShort(transferSyntax.getMajorVersion());
        writer.writeShort(transferSyntax.getMinorVersion());
    }
}
