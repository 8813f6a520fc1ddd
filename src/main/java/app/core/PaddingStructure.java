/*
 * SMB2 packet with no fields of its own: reading skips four bytes, and writing emits the structure
 * size followed by a zero 16-bit word.
 */
package app.core;

import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

public class PaddingStructure extends SMB2Packet {
   @Override
   protected void readMessage(SMBBuffer buffer) throws Buffer.BufferException {
      buffer.skip(4);
   }

   @Override
   protected void writeTo(SMBBuffer buffer) {
      buffer.putUInt16(this.structureSize);
      buffer.putUInt16(0);
   }
}
