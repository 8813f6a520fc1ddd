package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;

public class PaddingStructure extends Smb2Packet {
   @Override
   protected void readMessage(Smb2Writer buffer) throws Buffer.BufferException {
      // Skips 4 bytes, the same size writeTo emits as two 16-bit values.
      buffer.skip(4);
   }

   @Override
   protected void writeTo(Smb2Writer buffer) {
      buffer.putUInt16(this.structureSize);
      buffer.putUInt16(0);
   }
}
