/*
 * Copies an input stream to an output stream through a fixed-size buffer and returns the number of
 * bytes copied.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kotlin.jvm.internal.Intrinsics;

public abstract class StreamCopier {
    public static final long copyTo(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "<this>");
        Intrinsics.checkNotNullParameter(outputStream, "out");
        byte[] buffer = new byte[bufferSize];
        long bytesRead = 0;
        // Loops until read returns a negative value at end of stream; a read of 0 bytes writes
        // nothing and the loop continues.
        for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
            outputStream.write(buffer, 0, read);
            // The total is a long, so copies beyond Integer.MAX_VALUE bytes are still counted
            // correctly.
            bytesRead += (long) read;
        }
        return bytesRead;
    }

    // Bit 2 of the mask selects the default buffer size.
    public static long copyToDefault(InputStream inputStream, OutputStream outputStream, int bufferSize, int other, Object o) throws IOException {
        // For example, a mask of 3 replaces the caller's size with 8192, while a mask of 1 keeps
        // it.
        if ((other & 2) != 0)
            bufferSize = 8 * 1024;
        return copyTo(inputStream, outputStream, bufferSize);
    }
}
