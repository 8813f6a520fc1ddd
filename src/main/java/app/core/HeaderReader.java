package app.core;

import java.io.IOException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okio.BufferedSource;
import okhttp3.Headers;
import okhttp3.internal.Internal;

/*
 * Reads a block of header lines. Headers are terminated by a blank line.
 *
 * This class attempts to consume exactly the lines that comprise the headers, no more.
 */
public final class HeaderReader {

  public static final Companion Companion = new Companion(null);
  public final BufferedSource source;
  public long headerLimit;

  public HeaderReader(BufferedSource source) {
    Intrinsics.checkNotNullParameter(source, "source");
    this.source = source;
    // One budget of 262144 shared by every header line read through this instance, not a per-line
    // limit.
    this.headerLimit = 262144L;
  }

  public final Headers readHeaders() throws IOException {
    Headers.Builder result = new Headers.Builder();

    while (true) {
      String line = this.readLine();
      // The blank line ends the block; it is consumed but never added to the headers.
      if (line.length() == 0) {
        return result.build();
      }

      Internal.addHeaderLenient(result, line);
    }
  }

  public final String readLine() throws IOException {
    String result = this.source.readUtf8LineStrict(this.headerLimit);
    // Each line's char count is subtracted, so after a 100-char line only 262044 remain for the
    // next read.
    this.headerLimit -= (long) result.length();
    return result;
  }

  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
