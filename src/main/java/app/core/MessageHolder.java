/*
 * Holds one MessagePacket in a public final field fixed at construction.
 */
package app.core;

public class MessageHolder {
    public final MessagePacket packet;

    public MessageHolder(MessagePacket packet) {
        this.packet = packet;
    }
}
