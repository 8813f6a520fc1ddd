/*
 * Streams bytes out over an SSH channel as CHANNEL_DATA packets, splitting them to fit the peer's
 * flow window and maximum packet size. Each write goes to the inner PacketWriter, which fills one
 * reused packet and sends it once it holds a full maximum-size payload. flush blocks until every
 * pending byte is sent, while close sends only what the current window allows and then a
 * CHANNEL_EOF. The stream's synchronized methods guard the shared packet, and an error stored by
 * setError is rethrown in place of the generic closed error.
 */
package app.core;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHException;
import net.schmizz.sshj.connection.ConnectionException;

public final class ChannelOutputStream extends OutputStream implements ErrorSettableStream {
    public final SshChannel channel;
    /**
     * Set once by close; getAndSet there ensures the flush and EOF task runs on the first close
     * only.
     */
    public AtomicBoolean closed;
    public final PacketWriter packetWriter;
    /**
     * Rethrown by ensureOpen, instead of "Stream closed", once the stream or channel is closed.
     */
    public SSHException pendingError;
    /**
     * Reused by write(int), which holds the stream's lock while the byte is stored and passed on.
     */
    public final byte[] singleByte;
    public final PacketTransport transport;
    public final FlowWindow.Outgoing window;

    public ChannelOutputStream(SshChannel channel, PacketTransport transport, FlowWindow.Outgoing window) {
        this.packetWriter = new PacketWriter();
        this.singleByte = new byte[1];
        this.channel = channel;
        this.transport = transport;
        this.window = window;
        this.closed = new AtomicBoolean(false);
    }

    private static void failClosed() throws ConnectionException {
        throw new ConnectionException("Stream closed");
    }

    private void ensureOpen() throws SSHException {
        if(this.closed.get() || !this.channel.isOpen()) {
            SSHException error = this.pendingError;
            if(error != null) {
                throw error;
            }
            ChannelOutputStream.failClosed();
        }
    }

    @Override  // app.core.ErrorSettableStream
    public synchronized void setError(SSHException error) {
        this.pendingError = error;
    }

    @Override
    public synchronized void close() throws ConnectionException {
        // Later calls see true and do nothing.
        if(!this.closed.getAndSet(true)) {
            this.channel.runTask(new SshChannel.Task() {
                @Override
                public void run() throws ConnectionException {
                    // With waitForSpace false, sendData returns as soon as the window is zero
                    // instead of blocking, so close does not wait on the peer.
                    ChannelOutputStream.this.packetWriter.flushPending(false);
                    ChannelOutputStream.this.transport.sendPacket(new net.schmizz.sshj.common.SSHPacket(Message.CHANNEL_EOF).putUInt32(ChannelOutputStream.this.channel.getRecipient()));
                }
            });
        }
    }

    @Override
    public synchronized void flush() throws SSHException {
        this.ensureOpen();
        // Waits for window expansion as often as needed until the whole pending payload has been
        // sent.
        this.packetWriter.flushPending(true);
    }

    @Override
    public String toString() {
        return "< ChannelOutputStream for Channel #" + this.channel.getID() + " >";
    }

    @Override  // java.io.OutputStream
    public synchronized void write(int value) throws SSHException {
        this.singleByte[0] = (byte)value;
        this.write(this.singleByte, 0, 1);
    }

    @Override  // java.io.OutputStream
    public synchronized void write(byte[] data, int offset, int length) throws SSHException {
        this.ensureOpen();
        // writeBytes may take fewer bytes than asked, or none when it first sends a full packet.
        // With max packet size 32768, 30000 pending and 5000 to write: 2768 are taken, then the
        // full packet is sent and 0 returned, then 2232 are taken.
        while(length > 0) {
            int written = this.packetWriter.writeBytes(data, offset, length);
            offset += written;
            length -= written;
        }
    }

    /**
     * Holds one CHANNEL_DATA packet that every send reuses; the bytes from dataStart to the write
     * position are the pending payload.
     */
    private final class PacketWriter {
        public final net.schmizz.sshj.common.SSHPacket packet = new net.schmizz.sshj.common.SSHPacket(Message.CHANNEL_DATA);
        /**
         * Holds payload bytes past the current chunk while the header is rewritten and the packet
         * sent.
         */
        public final Buffer.PlainBuffer leftover = new Buffer.PlainBuffer();
        public final SshChannel.Task sendTask = new SshChannel.Task() {
            @Override
            public void run() {
                ChannelOutputStream.this.transport.sendPacket(PacketWriter.this.packet);
            }
        };
        /**
         * Where the header begins; sendData rewrites the message ID, recipient and length from
         * here before each send.
         */
        public final int packetStart = packet.rpos();
        public final int dataStart;

        public PacketWriter() {
            // Reserve room for the recipient channel and the data length fields.
            packet.putUInt32(0L);
            packet.putUInt32(0L);
            dataStart = packet.wpos();
        }

        /**
         * Returns false only when the window is zero and waitForSpace is false; otherwise sends
         * everything and returns true.
         */
        boolean sendData(int remaining, boolean waitForSpace) throws ConnectionException {
            while (remaining > 0) {
                long windowSize = ChannelOutputStream.this.window.getSize();
                if (windowSize == 0L) {
                    if (!waitForSpace) {
                        return false;
                    }
                    windowSize = ChannelOutputStream.this.window.awaitExpansion(windowSize);
                }
                // Example: 10000 remaining, max packet 32768, window 4000 gives a 4000-byte chunk,
                // leaving 6000 for the next pass.
                int chunk = Math.min(remaining, (int) Math.min(ChannelOutputStream.this.window.getMaxPacketSize(), windowSize));
                // Rewrite the packet header for the chunk that fits into the window.
                packet.wpos(packetStart);
                packet.putMessageID(Message.CHANNEL_DATA);
                packet.putUInt32FromInt(ChannelOutputStream.this.channel.getRecipient());
                long length = chunk;
                packet.putUInt32(length);
                // Cuts the packet so it ends after the chunk's bytes.
                packet.wpos(dataStart + chunk);
                remaining -= chunk;
                if (remaining > 0) {
                    // Keep the bytes that did not fit for the next packet.
                    leftover.putRawBytes(packet.array(), packet.wpos(), remaining);
                }
                if (!ChannelOutputStream.this.channel.runTask(sendTask)) {
                    // runTask returning false is reported as a closed stream.
                    failClosed();
                }
                // The window shrinks by what was sent, so the next pass sees the remaining credit.
                ChannelOutputStream.this.window.consume(length);
                packet.rpos(packetStart);
                packet.wpos(dataStart);
                if (remaining > 0) {
                    // Moves the unsent tail back to dataStart so the next loop sends it first.
                    packet.putBuffer(leftover);
                    leftover.clear();
                }
            }
            return true;
        }

        boolean flushPending(boolean waitForSpace) throws ConnectionException {
            return sendData(packet.wpos() - dataStart, waitForSpace);
        }

        int writeBytes(byte[] data, int offset, int length) throws ConnectionException {
            int pending = packet.wpos() - dataStart;
            // A full packet is sent (waiting for window) before any more bytes are accepted;
            // returning 0 makes write loop again.
            if (pending >= ChannelOutputStream.this.window.getMaxPacketSize()) {
                sendData(pending, true);
                return 0;
            }
            // Accepts only as many bytes as still fit under the maximum packet size.
            int count = Math.min(length, ChannelOutputStream.this.window.getMaxPacketSize() - pending);
            packet.putRawBytes(data, offset, count);
            return count;
        }
    }
}
