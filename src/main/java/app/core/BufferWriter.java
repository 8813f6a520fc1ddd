/*
 * Declares one operation that receives a Buffer to write content into.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;

public interface BufferWriter {
   void write(Buffer buffer);
}
