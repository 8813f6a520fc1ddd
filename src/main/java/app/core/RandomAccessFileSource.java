/*
 * Serves positioned reads, size and close for DataSourceBase from a RandomAccessFile. All three
 * are synchronized because a read first seeks the file's single shared pointer, and another thread
 * moving it between seek and read would corrupt the result.
 */
package app.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import kotlin.jvm.internal.Intrinsics;

public final class RandomAccessFileSource extends DataSourceBase {
    public final RandomAccessFile file;

    /**
     * readWrite goes to the base class; this class only reads and never writes through the file.
     */
    public RandomAccessFileSource(boolean readWrite, RandomAccessFile randomAccessFile) {
        super(readWrite);
        Intrinsics.checkNotNullParameter(randomAccessFile, "randomAccessFile");
        this.file = randomAccessFile;
    }

    @Override
    protected synchronized int readAt(long fileOffset, byte[] array, int arrayOffset, int byteCount) {
        try {
            Intrinsics.checkNotNullParameter(array, "array");
            this.file.seek(fileOffset);
            int bytesRead = 0;
            // A single read may return fewer bytes than asked, so it loops until byteCount is met;
            // with 100 requested and 40 left it returns 40.
            while (bytesRead < byteCount) {
                int count = this.file.read(array, arrayOffset + bytesRead, byteCount - bytesRead);
                if (count == -1) {
                    // End of file before any byte is read returns -1; after a partial read the
                    // partial count is returned.
                    return bytesRead == 0 ? -1 : bytesRead;
                }
                bytesRead += count;
            }
            return bytesRead;
        } catch (Throwable thrown) {
            // Checked IOExceptions from seek or read reach the caller as they are, though readAt
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected synchronized long size() throws IOException {
        return this.file.length();
    }

    @Override
    protected synchronized void close() throws IOException {
        this.file.close();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
