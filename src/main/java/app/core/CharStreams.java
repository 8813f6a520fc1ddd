/*
 * Copies character data from a Readable or Reader into an Appendable, Writer or StringBuilder, and
 * returns how many chars moved. The generic copy hands Reader sources to the array-based
 * overloads, wrapping non-Writer targets through asWriter. readToString and readToBuilder collect
 * everything into a fresh StringBuilder.
 */
package app.core;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;

import com.google.common.base.Preconditions;

public abstract class CharStreams {
   public static Writer asWriter(Appendable target) {
      // A target that is already a Writer is returned as is; anything else is wrapped in an
      // AppendableWriter.
      return (Writer)(target instanceof Writer ? (Writer)target : new AppendableWriter(target));
   }

   public static long copy(Readable from, Appendable to) throws IOException {
      // Reader sources take the char-array paths, and a StringBuilder target skips the Writer
      // wrapper so chars are appended directly.
      if (from instanceof Reader) {
         if (to instanceof StringBuilder) {
            return copy((Reader)from, (StringBuilder)to);
         }
         return copy((Reader)from, asWriter(to));
      }
      Preconditions.checkNotNull(from);
      Preconditions.checkNotNull(to);
      CharBuffer buf = createBuffer();
      long total = 0L;

      while(from.read(buf) != -1) {
         // flip sets the limit to the chars just read, so append and remaining see exactly that
         // batch; clear then readies the buffer for the next read.
         buf.flip();
         to.append(buf);
         total += (long)buf.remaining();
         buf.clear();
      }

      return total;
   }

   public static long copy(Reader from, StringBuilder to) throws IOException {
      Preconditions.checkNotNull(from);
      Preconditions.checkNotNull(to);
      char[] buf = new char[2048];

      long total;
      int nRead;
      for(total = 0L; (nRead = from.read(buf)) != -1; total += (long)nRead) {
         to.append(buf, 0, nRead);
      }

      return total;
   }

   public static long copy(Reader from, Writer to) throws IOException {
      Preconditions.checkNotNull(from);
      Preconditions.checkNotNull(to);
      char[] buf = new char[2048];

      int nRead;
      long total;
      for(total = 0L; (nRead = from.read(buf)) != -1; total += (long)nRead) {
         to.write(buf, 0, nRead);
      }

      return total;
   }

   public static CharBuffer createBuffer() {
      return CharBuffer.allocate(2048);
   }

   public static String readToString(Readable r) throws IOException {
      return readToBuilder(r).toString();
   }

   public static StringBuilder readToBuilder(Readable r) throws IOException {
      StringBuilder sb = new StringBuilder();
      if (r instanceof Reader) {
         copy((Reader)r, sb);
      } else {
         copy(r, sb);
      }

      return sb;
   }
}
