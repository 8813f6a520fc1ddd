/*
 * Downloads a remote Box file to a local file through ranged requests, resuming from a partial
 * local file when the saved transfer state records the same revision. Each range is written to a
 * sibling file ending in ".c". The first range is renamed into place and later ranges are appended
 * to it. Revision and size are saved after every range, and the state file is removed once the
 * loop finishes.
 */
package app.core;

import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.box.BoxConnection;
import com.cylenex.box.BoxEntry;
import com.cylenex.box.TransferStateStore;
import com.box.androidsdk.content.BoxApiFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BoxDownloader {
   public static final BoxDownloader.Companion Companion = new BoxDownloader.Companion(null);
   public final BoxConnection connection;

   public BoxDownloader(BoxConnection remoteConnection) {
      this.connection = remoteConnection;
   }

   /**
    * Fetches the inclusive byte range from..from+count-1 into file, so from 0 and count 10 asks
    * for bytes 0-9. The FileOutputStream is not in append mode, so earlier contents of file are
    * replaced. The stream is closed in finally even when the request fails.
    */
   private final void downloadRange(BoxEntry remoteEntry, File file, long from, long count, long fileSize, ProgressListener2 listener) throws FileNotFoundException {
      BoxApiFile api = new BoxApiFile(this.connection.getSession());
      ProgressOutputStream out = null;
      try {
         out = new ProgressOutputStream(new FileOutputStream(file), true, from, fileSize, listener);
         api.getDownloadRequest(out, remoteEntry.getId()).setRange(from, from + count - 1L).setTimeOut(30000).send();
      } finally {
         AppUtils.INSTANCE.closeQuietly(out);
      }
   }

   /**
    * Leaves localFile holding the complete remote content and deletes the state file when done; an
    * entry without a revision fails at requireNonNull.
    */
   public final void download(BoxEntry remoteEntry, File localFile, ProgressListener2 listener) throws RemoteException, IOException {
      TransferStateStore state = new TransferStateStore();
      String rev = remoteEntry.getRev();
      // Throws NullPointerException when the entry carries no revision.
      Objects.requireNonNull(rev);
      long size = remoteEntry.getSize();
      long downloaded;
      // resume only when the partial file belongs to the same revision
      if (rev.equals(state.loadState(localFile, rev).getProperty("rev"))) {
         downloaded = localFile.length();
      } else {
         // Any leftover file from another revision is discarded so the download restarts at byte
         // 0.
         if (localFile.exists()) {
            localFile.delete();
         }
         downloaded = 0L;
      }

      long chunkSize;
      // on these devices the whole file is fetched in one request
      if (kotlin.text.StringsKt.equals("QUALCOMM", SystemInfo.getInstance().manufacturer, true)) {
         if (localFile.exists()) {
            localFile.delete();
         }
         // A single range covering the whole size means the loop runs once, and any resume point
         // is dropped.
         chunkSize = size;
         downloaded = 0L;
      } else {
         // 8 MiB (8 × 1024 × 1024 bytes) per range on other devices.
         chunkSize = 8388608L;
      }

      while (downloaded < size) {
         // The same ".c" path is reused for every range.
         File chunkFile = new File(localFile.getPath() + ".c");
         // The last range is shortened; with size 20 MiB and 16 MiB already downloaded, count is 4
         // MiB.
         long count = Math.min(chunkSize, size - downloaded);
         FileLogger.debug("Downloading {}, bytes {}-{}", chunkFile.getPath(), downloaded, downloaded + count - 1L);
         downloadRange(remoteEntry, chunkFile, downloaded, count, size, listener);
         // With nothing downloaded yet, the first range becomes the local file itself instead of
         // being appended.
         if (downloaded == 0L) {
            if (!chunkFile.renameTo(localFile)) {
               // Dropping the state here means the next call cannot resume from a file that was
               // never put in place.
               File stateFile = state.getStateFile(localFile);
               if (stateFile.exists()) {
                  stateFile.delete();
               }
               throw new RemoteException("Cannot rename " + chunkFile.getPath() + " to " + localFile.getPath());
            }
            // Progress is taken from the file's actual length rather than from count.
            downloaded = localFile.length();
         } else {
            // The value returned by append is added to the progress, and the temporary range file
            // is removed.
            downloaded += state.append(localFile, chunkFile);
            chunkFile.delete();
         }
         // State is saved after every range, so an interrupted download resumes after the last
         // completed range.
         state.saveState(localFile, rev, size);
         FileLogger.debug("{}: {} bytes downloaded and saved...", localFile.getPath(), localFile.length());
      }

      // With size 0 the loop never runs, so the empty file has to be created here.
      if (size == 0L) {
         FileLogger.debug("Creating empty file {}", localFile.getPath());
         localFile.createNewFile();
      }

      File stateFile = state.getStateFile(localFile);
      if (stateFile.exists()) {
         stateFile.delete();
      }
   }

   /**
    * Companion with no members; the static Companion field holds the instance created in this
    * class.
    */
   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
