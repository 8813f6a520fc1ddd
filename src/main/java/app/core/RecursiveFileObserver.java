/*
 * Watches a directory, and when recursive every subdirectory present at start time, by creating
 * one inner FileObserver per directory. Those observers forward their events, with full paths, to
 * the subclass's onEvent. startWatching walks the tree depth-first with a stack and fills the
 * watchers list before starting any observer; stopWatching stops them all and clears the list.
 * Both methods are synchronized on the instance, so a start and a stop cannot interleave over the
 * shared list. These overrides never start the outer observer's own watch.
 */
package app.core;

import android.os.FileObserver;

import com.fasterxml.jackson.core.io.pUQw.dlLRTCpTpsRnFn;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class RecursiveFileObserver extends FileObserver {
   public static final RecursiveFileObserver.Companion Companion = new RecursiveFileObserver.Companion();
   public static int MAX_WATCH_COUNT = 4040;
   /**
    * When non-null, this limits which children are listed during the walk. A directory it excludes
    * is neither watched nor descended into, but the root is always watched.
    */
   public final FileFilter filter;
   public final int mask;
   public final String path;
   public final boolean recursive;
   public final List watchers;

   public RecursiveFileObserver(String path, int mask, FileFilter filter, boolean recursive) {
      super(path, mask);
      this.path = path;
      this.mask = mask;
      this.filter = filter;
      this.recursive = recursive;
      this.watchers = new ArrayList();
   }

   @Override
   public abstract void onEvent(int event, String path);

   @Override
   public synchronized void startWatching() {
      FileLogger.verbose("RecursiveFileObserver.startWatching: {} {}", this.recursive ? "recursive" : "non-recursive", this.path);
      Stack stack = new Stack();
      stack.push(this.path);

      // The loop runs while the stack is not empty. Each popped directory gets its observer before
      // its children are pushed.
      while(stack.isEmpty() ^ true) {
         String directory = (String)stack.pop();
         List watchers = this.watchers;
         watchers.add(new RecursiveFileObserver.DirectoryObserver(directory, this.mask));
         if (this.recursive) {
            File dirFile = new File(directory);
            File[] children;
            if (this.filter != null) {
               children = dirFile.listFiles(this.filter);
            } else {
               children = dirFile.listFiles();
            }

            // listFiles returns null for a path that is not a directory or cannot be read. Such a
            // path is still watched but not descended into.
            if (children != null) {
               int count = children.length;

               for(int i = 0; i < count; ++i) {
                  File child = children[i];
                  // Only directories are pushed; plain files are skipped, because their
                  // directory's observer already reports their events.
                  if (child.isDirectory() && !child.getName().equals(".") && !child.getName().equals("..")) {
                     stack.push(child.getPath());
                  }
               }
            }
         }
      }

      // Every observer is started in a single pass, only after the whole tree has been collected.
      Iterator iterator = this.watchers.iterator();

      while(iterator.hasNext()) {
         ((RecursiveFileObserver.DirectoryObserver)iterator.next()).startWatching();
      }

   }

   @Override
   public synchronized void stopWatching() {
      FileLogger.verbose(dlLRTCpTpsRnFn.OApispuV, this.path);
      Iterator iterator = this.watchers.iterator();

      while(iterator.hasNext()) {
         ((RecursiveFileObserver.DirectoryObserver)iterator.next()).stopWatching();
      }

      // Clearing lets a later startWatching rebuild the list from the current tree instead of
      // adding to stopped observers.
      this.watchers.clear();
   }

   public static final class Companion {
      public Companion() {
      }

      /**
       * Maps a single event bit to its name plus its hex value; for example, 256 gives
       * CREATE(0x100). Combined bits such as 258 fall through to UNKNOWN(0x102).
       */
      public final String describeEvent(int event) {
         switch(event) {
         case 1:
            return "ACCESS(0x" + Integer.toHexString(event) + ")";
         case 2:
            return "MODIFY(0x" + Integer.toHexString(event) + ")";
         case 4:
            return "ATTRIB(0x" + Integer.toHexString(event) + ")";
         case 8:
            return "CLOSE_WRITE(0x" + Integer.toHexString(event) + ")";
         case 16:
            return "CLOSE_NOWRITE(0x" + Integer.toHexString(event) + ")";
         case 32:
            return "OPEN(0x" + Integer.toHexString(event) + ")";
         case 64:
            return "MOVED_FROM(0x" + Integer.toHexString(event) + ")";
         case 128:
            return "MOVED_TO(0x" + Integer.toHexString(event) + ")";
         case 256:
            return "CREATE(0x" + Integer.toHexString(event) + ")";
         case 512:
            return "DELETE(0x" + Integer.toHexString(event) + ")";
         case 1024:
            return "DELETE_SELF(0x" + Integer.toHexString(event) + ")";
         case 2048:
            return "MOVE_SELF(0x" + Integer.toHexString(event) + ")";
         default:
            return "UNKNOWN(0x" + Integer.toHexString(event) + ")";
         }
      }

      public final int getMaxWatchCount() {
         return RecursiveFileObserver.MAX_WATCH_COUNT;
      }
   }

   /**
    * Per-directory observer. It is an inner class so that it can forward events to the enclosing
    * instance's onEvent.
    */
   private final class DirectoryObserver extends FileObserver {
      public final String path;

      public DirectoryObserver(String path, int mask) {
         super(path, mask);
         this.path = path;
      }

      @Override
      public void onEvent(int event, String name) {
         // Events with a null name, such as MOVE_SELF, are dropped. Others are reported with the
         // directory path prefixed; for example, directory /a and name b.txt give /a/b.txt.
         if (name != null) {
            name = this.path + "/" + name;
            RecursiveFileObserver.this.onEvent(event, name);
         }
      }

      @Override
      public void startWatching() {
         super.startWatching();
      }

      @Override
      public void stopWatching() {
         super.stopWatching();
      }
   }
}
