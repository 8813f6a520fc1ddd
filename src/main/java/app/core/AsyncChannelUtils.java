/*
 * Passes a timed read straight to the asynchronous socket channel; the call returns at once, and
 * the outcome, including a timeout, reaches the handler with the attachment.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.TimeUnit;

public abstract class AsyncChannelUtils {

    public static void readChannel(AsynchronousSocketChannel channel,
                                   ByteBuffer dst,
                                   long timeout,
                                   TimeUnit unit,
                                   final Object attachment,
                                   CompletionHandler handler) {
        channel.read(dst, timeout, unit, attachment, handler);
    }
}
