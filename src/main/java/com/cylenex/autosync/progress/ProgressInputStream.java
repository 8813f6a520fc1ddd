/*
 * Wraps an input stream so that every byte it delivers advances a TransferProgressTracker, which
 * reports to a ProgressListener2. The single-byte read and the array reads both add what they read
 * to a running total and pass that total to the tracker. Counting starts at initialBytesRead, so a
 * resumed transfer reports its whole position, not just the bytes read since it resumed. Read
 * failures other than UserCancelException are wrapped in ProgressIOException.
 */
package com.cylenex.autosync.progress;

import com.cylenex.autosync.sync.remote.UserCancelException;

import java.io.IOException;
import java.io.InputStream;

import app.core.ProgressListener2;
import app.core.TransferProgressTracker;

public final class ProgressInputStream extends InputStream {
   private final InputStream source;
   private final TransferProgressTracker progressTracker;
   /**
    * Cumulative offset: starts at initialBytesRead and grows by each successful read.
    */
   private long bytesRead;

   public ProgressInputStream(InputStream inputStream, boolean debugLogging, long initialBytesRead, long totalBytes, ProgressListener2 listener) {
      super();
      this.source = inputStream;
      this.bytesRead = initialBytesRead;
      this.progressTracker = new TransferProgressTracker(debugLogging, initialBytesRead, totalBytes, listener);
   }

   @Override
   public int read() throws IOException {
      try {
         int result = this.source.read();
         // End of stream (-1) is not counted and does not update the tracker.
         if (result >= 0) {
            this.bytesRead++;
            this.progressTracker.update(this.bytesRead);
         }
         return result;
      } catch (UserCancelException e) {
         // cancellation is passed on unwrapped
         throw e;
      } catch (IOException e) {
         throw new ProgressIOException(e);
      }
   }

   @Override
   public int read(byte[] buffer) throws IOException {
      // Delegates so that counting happens only in the three-argument read.
      return this.read(buffer, 0, buffer.length);
   }

   @Override
   public int read(byte[] buffer, int offset, int count) throws IOException {
      try {
         int bytesCount = this.source.read(buffer, offset, count);
         // Zero-byte and end-of-stream (-1) reads leave the total and the tracker untouched.
         if (bytesCount > 0) {
            this.bytesRead += (long) bytesCount;
            this.progressTracker.update(this.bytesRead);
         }

         return bytesCount;
      } catch (UserCancelException e) {
         // cancellation is passed on unwrapped
         throw e;
      } catch (IOException e) {
         throw new ProgressIOException(e);
      }
   }

   @Override
   public void close() throws IOException {
      this.source.close();
   }

   /**
    * Marks read errors that came from the wrapped stream, so callers can tell them apart from
    * other IOExceptions.
    */
   public static final class ProgressIOException extends IOException {
      public ProgressIOException(IOException cause) {
         super(cause);
      }
   }
}
