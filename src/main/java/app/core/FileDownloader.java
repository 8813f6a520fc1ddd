/*
 * Streams a remote item's content through the connection's shared HTTP client into a local file.
 * One request is sent, a non-success status is raised as HttpException, the body is copied in
 * chunks, and the finally block passes the response to closeQuietly even when the call or the copy
 * fails.
 */
package app.core;

import com.cylenex.onedrive.HttpException;
import com.cylenex.onedrive.OneDriveConnection;
import com.cylenex.onedrive.RemoteItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a OneDrive file from its download URL (pre-authenticated, so no bearer token is sent)
 * into a local file, reporting the bytes received so far.
 */
public final class FileDownloader {
    private final OneDriveConnection connection;

    public FileDownloader(OneDriveConnection connection) {
        this.connection = connection;
    }

    public final void download(RemoteItem remoteEntry, File localFile, ProgressListener2 listener) throws IOException {
        Request request = new Request.Builder().url(remoteEntry.getDownloadUrl()).build();
        // Starts as null so the finally block still runs when execute throws before a response
        // exists.
        Response response = null;
        try {
            response = connection.getHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            // The local file is only opened (and truncated) after the status check, so a failed
            // request leaves an existing file untouched.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(localFile)) {
                byte[] buf = new byte[8192];
                long received = 0;
                int len;
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                    received += len;
                    // Reports the running total, not the chunk size: after two full 8192-byte
                    // reads the listener gets 16384.
                    listener.onProgress(received);
                }
            }
        } finally {
            HttpUtils.INSTANCE.closeQuietly(response);
        }
    }
}
