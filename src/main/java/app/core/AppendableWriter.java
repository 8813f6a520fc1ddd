package app.core;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;

import com.google.common.base.Preconditions;

/**
 * Writer over any Appendable. Every write and flush fails once the writer is closed.
 */
public class AppendableWriter extends Writer {
  public final Appendable target;
  public boolean closed;

  /**
   * Creates a new instance that appends everything written to it into {@code target}.
   *
   * @param target target to which to append output
   */
  public AppendableWriter(Appendable target) {
    this.target = (Appendable) Preconditions.checkNotNull(target);
  }

  private void checkNotClosed() throws IOException {
    if (closed) {
      throw new IOException("Cannot write to a closed writer.");
    }
  }

  /**
   * Appends the specified character to the target {@link Appendable}.
   *
   * @throws IOException if an I/O error occurs while writing to the target {@link Appendable}
   */
  @Override
  public Writer append(char c) throws IOException {
    checkNotClosed();
    target.append(c);
    return this;
  }

  /**
   * Appends the specified character sequence to the target {@link Appendable}.
   *
   * @throws IOException if an I/O error occurs while writing to the target {@link Appendable}
   */
  @Override
  public Writer append(CharSequence charSeq) throws IOException {
    checkNotClosed();
    target.append(charSeq);
    return this;
  }

  /**
   * Appends a subsequence of the specified character sequence to the target {@link Appendable}.
   *
   * @throws IOException if an I/O error occurs while writing to the target {@link Appendable}
   */
  @Override
  public Writer append(CharSequence charSeq, int start, int end) throws IOException {
    checkNotClosed();
    target.append(charSeq, start, end);
    return this;
  }

  /**
   * Closes the {@link Writer}, so that any further writes will throw an {@link IOException}. If
   * the target {@link Appendable} is {@link Closeable}, it will be closed as well.
   */
  @Override
  public void close() throws IOException {
    // The flag is set before the target is closed, so the writer stays closed even if the target's
    // close throws.
    closed = true;
    // close does not check the flag, so a second close closes the target again.
    if (target instanceof Closeable) {
      ((Closeable) target).close();
    }
  }

  /**
   * Flushes the target {@link Appendable} if it is {@link Flushable}.
   *
   * @throws IOException if an I/O error occurs while flushing the target {@link Appendable} or if
   *     this {@link Writer} has been closed.
   */
  @Override
  public void flush() throws IOException {
    // Flushing a closed writer throws, but close may be called again.
    checkNotClosed();
    if (target instanceof Flushable) {
      ((Flushable) target).flush();
    }
  }

  /**
   * Appends the given character to the target {@link Appendable}.
   */
  @Override
  public void write(int c) throws IOException {
    checkNotClosed();
    // The cast keeps only the low 16 bits of c.
    target.append((char) c);
  }

  /**
   * Appends the given string to the target {@link Appendable}.
   */
  @Override
  public void write(String str) throws IOException {
    Preconditions.checkNotNull(str);
    checkNotClosed();
    target.append(str);
  }

  /**
   * Appends a subsequence of the given string to the target {@link Appendable}.
   */
  @Override
  public void write(String str, int off, int len) throws IOException {
    Preconditions.checkNotNull(str);
    checkNotClosed();
    // Appendable takes start and end, not a length. For example, off 2 and len 3 append characters
    // 2 to 4.
    target.append(str, off, off + len);
  }

  /**
   * Appends a subsequence of the given character array to the target {@link Appendable}.
   */
  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    checkNotClosed();
    // The slice is copied into a new String first. A bad off or len fails in that constructor, and
    // nothing is appended.
    target.append(new String(cbuf, off, len));
  }
}
