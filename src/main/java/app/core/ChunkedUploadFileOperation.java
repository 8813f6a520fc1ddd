/*
 * Overrides the parent's upload and addHeaders. upload loops over chunk indices and, for each one,
 * builds a request entity over a slice of the local file with the shared listeners attached. It
 * stops at the first failed PUT. addHeaders adds the chunking marker, and an optional If-Match, to
 * the base headers.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.cylenex.nextcloud.ChunkFromDocFileRequestEntity;

import java.util.Random;

import org.apache.commons.httpclient.methods.PutMethod;

/**
 * Uploads a local file in chunks, each PUT to "<path>-chunking-<transfer id>-<chunk count>-<index>"
 * with the header OC-Chunked; the server joins them when the last one arrives. Chunks are 10 MB on
 * Wi-Fi and 1 MB otherwise.
 */
public class ChunkedUploadFileOperation extends UploadFileOperation {
    private final String requiredEtag;
    private final long chunkSize;

    public ChunkedUploadFileOperation(StorageFile localFile, String remotePath, String mimeType, String requiredEtag, String lastModified, boolean onWifiConnection) {
        super(localFile, remotePath, mimeType, lastModified);
        this.requiredEtag = requiredEtag;
        this.chunkSize = onWifiConnection ? 10 * 1024 * 1024 : 1024 * 1024;
    }

    @Override
    protected RemoteOperationResult upload(OwnCloudClient client) throws Exception {
        // Ceiling division with a floor of one. A 25 MiB file on Wi-Fi gives (25 + 10 - 1) / 10 =
        // 3 chunks. An empty file gives 0, raised to 1, so one PUT is still made and the result is
        // never null.
        long chunkCount = Math.max(1, (localFile.length() + chunkSize - 1) / chunkSize);
        // One random non-negative id per upload ties its chunk names together.
        int transferId = new Random().nextInt(Integer.MAX_VALUE);
        RemoteOperationResult result = null;
        for (long index = 0; index < chunkCount; index++) {
            ChunkFromDocFileRequestEntity entity = new ChunkFromDocFileRequestEntity(localFile, mimeType, index * chunkSize, chunkSize);
            entity.addListeners(listeners);
            result = put(client, remotePath + "-chunking-" + transferId + "-" + chunkCount + "-" + index, entity);
            // The failed result is returned as it is, and the chunks after it are not sent.
            if (!result.isSuccess()) break;
        }
        return result;
    }

    @Override
    protected void addHeaders(PutMethod method) {
        super.addHeaders(method);
        method.addRequestHeader("OC-Chunked", "1");
        // The etag is sent quoted, as HTTP entity tags are, so the server can refuse the write if
        // the remote etag has changed.
        if (requiredEtag != null) {
            method.addRequestHeader("If-Match", "\"" + requiredEtag + "\"");
        }
    }
}
