/*
 * Adds to Linkable one read call that fills part of a caller's byte array.
 */
package app.core;

public interface ByteReadable extends Linkable {
  int read(byte[] b, int offset, int len);
}
