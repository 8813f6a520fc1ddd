/*
 * The buffer field doubles as the mode flag: while it is non-null, read, skip and available work
 * on the bytes from position up to limit. Once position reaches limit, or on close, the array goes
 * back to the IOContext and is set to null, after which every call goes straight to the source.
 * Mark and reset are ignored until the buffered bytes are used up.
 */
package app.core;

import com.fasterxml.jackson.core.io.IOContext;
import java.io.IOException;
import java.io.InputStream;

// Serves the bytes left in a pooled buffer first, then reads from the underlying stream
public final class PooledBufferInputStream extends InputStream {
   public final IOContext pool;
   public final InputStream source;
   public byte[] buffer;
   public int position;
   public final int limit;

   /**
    * Expects position below end whenever buffer is non-null, because the buffer is released only
    * after a read reaches end.
    */
   public PooledBufferInputStream(IOContext pool, InputStream source, byte[] buffer, int position, int end) {
      this.pool = pool;
      this.source = source;
      this.buffer = buffer;
      this.position = position;
      this.limit = end;
   }

   private final void releaseBuffer() {
      byte[] b = this.buffer;
      // The null check makes release run once, so close after draining doesn't hand the array back
      // a second time.
      if (b != null) {
         this.buffer = null;
         IOContext pool = this.pool;
         if (pool != null) {
            // With a null pool the array is simply dropped.
            pool.releaseReadIOBuffer(b);
         }
      }

   }

   @Override
   public int available() throws IOException {
      if (this.buffer != null) {
         return this.limit - this.position;
      } else {
         return this.source.available();
      }
   }

   @Override
   public void close() throws IOException {
      this.releaseBuffer();
      // The source is closed even when the buffer was already released.
      this.source.close();
   }

   @Override
   public synchronized void mark(int readLimit) {
      // While buffered bytes remain, mark is ignored, matching markSupported returning false in
      // that state.
      if (this.buffer == null) {
         this.source.mark(readLimit);
      }
   }

   @Override
   public boolean markSupported() {
      if (this.buffer == null) {
         return this.source.markSupported();
      } else {
         return false;
      }
   }

   @Override
   public int read() throws IOException {
      byte[] buf = this.buffer;
      if (buf != null) {
         // For example, position 8 and limit 9: returns buf[8], position becomes 9 and the buffer
         // is released.
         byte value = buf[this.position++];
         if (this.position >= this.limit) {
            this.releaseBuffer();
         }

         // Masking maps the signed byte to 0..255 so a 0xFF byte isn't confused with end-of-stream
         // -1.
         return value & 255;
      } else {
         return this.source.read();
      }
   }

   @Override
   public int read(byte[] b) throws IOException {
      return this.read(b, 0, b.length);
   }

   @Override
   public int read(byte[] b, int off, int len) throws IOException {
      byte[] buf = this.buffer;
      if (buf != null) {
         // Returns only buffered bytes even if the source has more; for example, len 100 with 10
         // left yields 10, and the caller must read again for the rest.
         len = Math.min(len, this.limit - this.position);
         System.arraycopy(buf, this.position, b, off, len);
         this.position += len;
         if (this.position >= this.limit) {
            this.releaseBuffer();
         }

         return len;
      } else {
         return this.source.read(b, off, len);
      }
   }

   @Override
   public synchronized void reset() throws IOException {
      if (this.buffer == null) {
         this.source.reset();
      }
   }

   @Override
   public long skip(long n) throws IOException {
      long skipped = 0L;
      if (this.buffer != null) {
         int available = this.limit - this.position;
         // With 10 buffered and n 4, position advances by 4. With n 15, 10 are skipped from the
         // buffer, the buffer is released and 5 are asked of the source. An equal count falls
         // through so the buffer is still released.
         if ((long) available > n) {
            this.position += (int) n;
            return n;
         }

         skipped = available;
         n -= skipped;
         this.releaseBuffer();
      }

      if (n > 0L) {
         skipped += this.source.skip(n);
      }

      return skipped;
   }
}
