/*
 * Uploads a local file into a Box folder and returns the resulting BoxEntry, choosing among three
 * paths. When a remote file with the same SHA-1 is known and the local file exceeds 1 MiB, it
 * first tries a server-side copy. Otherwise files up to 20,000,000 bytes go through one SDK upload
 * request, and larger files go through Box's chunked upload-session API, called directly with
 * OkHttp and Gson. The chunked path keeps the session id and part size in TransferStateStore, so
 * an interrupted upload can resume with the parts Box already lists, and it clears that state
 * after a successful commit. The listener is stored in a field by each upload call and read by the
 * progress stream wrappers.
 */
package com.cylenex.box;

import androidx.annotation.Keep;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.requests.BoxRequestUpload;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.utils.BoxDateFormat;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylenex.autosync.progress.ProgressInputStream;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import app.core.RemoteFileInfo;
import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import app.core.HttpClientFactory;
import app.core.StorageFile;
import app.core.StringTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import app.core.HexEncoder;
import app.core.ProgressListener2;
import app.core.FileLogger;
import com.google.gson.annotations.SerializedName;

class FileUploader {
    /**
     * Files at or below this many bytes use uploadSimple; larger files go to uploadInSessions.
     */
    private static long smallFileLimit = 20000000L;
    /**
     * A server-side copy is only tried for files larger than 1,048,576 bytes.
     */
    private static long remoteCopyMinSize = 1024L * 1024L;

    private BoxConnection connection;
    private ProgressListener2 listener;

    /** Box's upload endpoint; the "box.upload.url" system property points it elsewhere. */
    private static String uploadUrl() {
        // The property is read on every call, so a value set at runtime applies to the next
        // request.
        return System.getProperty("box.upload.url", "https://upload.box.com/api/2.0");
    }

    FileUploader(BoxConnection connection) {
        this.connection = connection;
    }

    /**
     * A file larger than the account's maxUploadSize is rejected with a NonFatalRemoteException
     * whose message carries the path, the formatted size and the limit, and no request is made.
     */
    BoxEntry upload(BoxEntry folder, StorageFile localFile, RemoteFileInfo remoteEntryWithSameSha1, ProgressListener2 listener) throws NonFatalRemoteException, IOException {
        String remoteDir = folder.getPath();
        this.listener = listener;
        long fileSize = localFile.length();
        long maxUploadSize = connection.getAccount().getMaxUploadSize();
        if (fileSize > maxUploadSize) {
            FileLogger.error("{} too large {} exceeding Box account file size limit {}", localFile.getPath(), fileSize, maxUploadSize);
            throw new NonFatalRemoteException(StringTemplate.from(AppContext.get(), 2131821384).put("file_path", localFile.getPath()).put("file_size", AppUtils.INSTANCE.formatSize(fileSize)).put("file_size_limit", AppUtils.INSTANCE.formatSize(maxUploadSize)).format().toString());
        }

        // A failed or refused copy returns null, so control falls through to a normal upload
        // instead of failing.
        if (remoteEntryWithSameSha1 != null && localFile.length() > remoteCopyMinSize) {
            BoxEntry boxEntry = copyExistingFile(remoteDir, localFile, remoteEntryWithSameSha1);
            if (boxEntry != null) {
                return boxEntry;
            }
        }

        if (localFile.length() <= smallFileLimit) {
            return uploadSimple(remoteDir, localFile);
        } else {
            return uploadInSessions(remoteDir, localFile);
        }
    }

    /**
     * Copies only when the known entry is a BoxEntry; any other RemoteFileInfo yields null. The
     * destination folder is created if it is missing, and a file with the same name is removed
     * first, so the copy does not meet an existing name. Any exception is logged and turned into
     * null.
     */
    private BoxEntry copyExistingFile(String remoteDir, StorageFile localFile, RemoteFileInfo remoteEntryWithSameSha1) {
        if (!(remoteEntryWithSameSha1 instanceof BoxEntry)) {
            return null;
        }

        // The File object only joins the folder path and the name into the remote path string.
        File localEntry = new File(remoteDir, localFile.getName());
        String destRemotePath = localEntry.getPath();
        try {
            BoxEntry fromEntry = (BoxEntry) remoteEntryWithSameSha1;
            BoxEntry toFolder = connection.lookupFile(remoteDir);
            if (toFolder == null) {
                toFolder = connection.createFolder(remoteDir);
            }

            BoxEntry toEntry = connection.lookupFile(destRemotePath);
            if (toEntry != null) {
                connection.removeFile(destRemotePath);
            }

            FileLogger.debug("Remote copy {} => {}", remoteEntryWithSameSha1.getPath(), destRemotePath);

            BoxApiFile files = new BoxApiFile(connection.getSession());
            final BoxRequestsFile.CopyFile request = files.getCopyRequest(fromEntry.getId(), toFolder.getId());
            request.setName(localFile.getName());
            final BoxFile oMetadata = request.setTimeOut(30000).send();
            return new BoxEntry(remoteDir, oMetadata);
        } catch (Exception e) {
            FileLogger.error("Can't copy existing file with same hash {} => {}", remoteEntryWithSameSha1.getPath(), destRemotePath, e);
            return null;
        }
    }

    /**
     * If a file with this name already exists, a new version of it is uploaded under its id;
     * otherwise a new file is created in the parent folder, which is made first if absent. The
     * local modification time is sent with the upload, and the stream is closed in all cases.
     */
    private BoxEntry uploadSimple(String remoteDir, StorageFile localFile) throws IOException {
        BoxEntry remoteParentFolder = connection.lookupFile(remoteDir);
        // A "/" is appended only when remoteDir lacks one, so "/Photos" with "a.jpg" gives
        // "/Photos/a.jpg" and "/" gives "/a.jpg".
        String remoteFileName = remoteDir + (remoteDir.endsWith("/") ? "" : "/") + localFile.getName();
        BoxEntry entry = connection.lookupFile(remoteFileName);
        if (remoteParentFolder == null) {
            remoteParentFolder = connection.createFolder(remoteDir);
        }

        BoxApiFile files = new BoxApiFile(connection.getSession());
        InputStream stream = null;
        try {
            stream = new ProgressInputStream(localFile.openInputStream(), false, 0, localFile.length(), listener);
            BoxRequestUpload request;
            if (entry == null) {
                request = files.getUploadRequest(stream, localFile.getName(), remoteParentFolder.getId());
            } else {
                request = files.getUploadNewVersionRequest(stream, entry.getId());
            }
            request.setModifiedDate(new Date(localFile.lastModified()));
            final BoxFile oMetadata = (BoxFile) request.setTimeOut(30000).send();
            return new BoxEntry(remoteDir, oMetadata);
        } finally {
            AppUtils.INSTANCE.closeQuietly(stream);
        }

    }

    /**
     * Resumes when the saved state has a session id and a positive part size and Box still lists
     * that session's parts. If the listing fails, the saved state is cleared and a new session is
     * opened. An unparsable partSize stays -1, which also forces a new session.
     */
    private BoxEntry uploadInSessions(String remoteDir, StorageFile localFile) throws IOException {
        final TransferStateStore stateStore = new TransferStateStore();
        Properties status = stateStore.loadUploadState(localFile);
        String sessionId = status.getProperty("sessionId");
        long partSize = -1;
        try {
            String sval = status.getProperty("partSize");
            if (sval != null) {
                partSize = Long.valueOf(sval);
            }
        } catch (NumberFormatException ignored) {}


        List<UploadPart> uploadedParts = null;
        if (sessionId != null && partSize > 0) {
            uploadedParts = listUploadParts(sessionId);
            if (uploadedParts == null) {
                stateStore.saveUploadState(localFile, null, 0);
            }
        }

        if (sessionId == null || partSize <=0 || uploadedParts == null) {
            UploadSession session = createUploadSession(remoteDir, localFile);
            sessionId = session.sessionId;
            partSize = session.partSize;

            stateStore.saveUploadState(localFile, sessionId, partSize);

            uploadedParts = Collections.emptyList();
        }

        long fileSize = localFile.length();
        // This only sizes the collections. The estimate is exact unless fileSize is a multiple of
        // partSize, where it is one too many: 16 MiB with 8 MiB parts gives 3 for 2 parts.
        long numParts = fileSize / partSize + 1;
        ArrayList<UploadPart> parts = new ArrayList<>((int)numParts);
        Set<Long> partSet = new HashSet<>((int)numParts);
        // Parts Box already holds are carried into the commit list, and their offsets let the loop
        // below skip uploading them again.
        parts.addAll(uploadedParts);
        for (UploadPart part: uploadedParts) {
            partSet.add(part.offset);
        }

        long offset = 0;
        // Walks the file from 0 in partSize steps, and only the last part may be shorter. For
        // example, 25 MiB with 8 MiB parts gives offsets 0, 8, 16 and 24 MiB, the last part being
        // 1 MiB. A resumed upload reuses the saved part size, so these offsets line up with the
        // ones Box listed.
        do {
            long len = Math.min(partSize, fileSize - offset);
            if (partSet.contains(offset)) {
                FileLogger.debug("Part at offset {} already uploaded", offset);
            } else {
                UploadPart part = uploadPart(sessionId, localFile, offset, len);
                parts.add(part);
            }
            offset += len;
        } while (offset < fileSize);

        Gson gson = new GsonBuilder().create();
        // The commit sends every part record together with content_modified_at. Its Digest header
        // carries the SHA-1 of the whole file, which means reading the entire file once more.
        String commitUrl = uploadUrl() + "/files/upload_sessions/" + sessionId + "/commit";
        CommitUploadParams params = new CommitUploadParams();
        params.parts = parts;
        params.attributes = new HashMap<>(1);
        params.attributes.put("content_modified_at", BoxDateFormat.format(new Date(localFile.lastModified())));
        String body = gson.toJson(params);

        String digest = sha1Digest(localFile, 0, localFile.length());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body);
        Request request = new Request.Builder()
                .url(commitUrl)
                .addHeader("Authorization", "Bearer " + this.connection.getSession().getAuthInfo().accessToken())
                .addHeader("Content-Type", "application/json")
                .addHeader("Digest", "sha=" + digest)
                .post(requestBody).build();

        OkHttpClient httpClient = HttpClientFactory.INSTANCE.getClient();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            // Only status 201 counts as success. The first element of "entries" in the reply
            // becomes the result, and the saved state is cleared so that a later upload of this
            // file opens a new session.
            if (response.code() == 201) {
                JsonArray entries = (JsonArray) JsonObject.readFrom(response.body().string()).get("entries");
                JsonObject didMetadata = (JsonObject) entries.get(0);
                BoxFile oMetadata = new BoxFile(didMetadata);
                BoxEntry boxEntry = new BoxEntry(remoteDir, oMetadata);
                stateStore.saveUploadState(localFile, null, 0);
                return boxEntry;
            } else {
                String error = response.body().string();
                // The error body is cut to at most 128 characters for the exception message, here
                // and in the other request methods.
                throw new IOException("Can't commit upload session for " + localFile.getPath() + ": " + response.code() + " " + error.substring(0, Math.min(128, error.length())));
            }
        } finally {
            AppUtils.INSTANCE.closeQuietly(response);
        }

    }

    /**
     * Opens a session on the folder for a new file, or on the existing file's id when one is found
     * at the path. The parent folder is created if it is missing. The reply's "id" and "part_size"
     * fill UploadSession, so the part size comes from Box rather than from this code.
     */
    private UploadSession createUploadSession(String destRemotePath, StorageFile localFile) throws IOException {
        String remoteFilePath = destRemotePath + (destRemotePath.endsWith("/") ? "" : "/") + localFile.getName();

        BoxEntry remoteFile = connection.lookupFile(remoteFilePath);
        BoxEntry remoteFolder = connection.lookupFile(destRemotePath);
        if (remoteFolder == null) {
            remoteFolder = connection.createFolder(destRemotePath);
        }

        Map<String, Object> args = new HashMap<>(3);
        String url = uploadUrl() + "/files/upload_sessions";

        if (remoteFile == null) {
            args.put("folder_id", remoteFolder.getId());
            args.put("file_size", localFile.length());
            args.put("file_name", localFile.getName());
        } else {
            url = uploadUrl() + "/files/" + remoteFile.getId() + "/upload_sessions";
            args.put("file_size", localFile.length());
        }

        Gson gson = new GsonBuilder().create();
        String body = gson.toJson(args);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + connection.getSession().getAuthInfo().accessToken())
                .addHeader("Content-Type", "application/json")
                .post(requestBody).build();

        OkHttpClient httpClient = HttpClientFactory.INSTANCE.getClient();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return gson.fromJson(response.body().charStream(), UploadSession.class);
            } else {
                String error = response.body().string();
                throw new IOException("Can't create upload session for " + localFile.getPath() + ": " + response.code() + " " + error.substring(0, Math.min(128, error.length())));
            }
        } finally {
            AppUtils.INSTANCE.closeQuietly(response);
        }
    }

    /**
     * Returns the parts Box has already received for the session, or null on any non-success
     * status, which makes uploadInSessions drop the saved state and open a new session.
     */
    private List<UploadPart> listUploadParts(String sessionId) throws IOException {
        String url = uploadUrl() + "/files/upload_sessions/" + sessionId + "/parts";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + this.connection.getSession().getAuthInfo().accessToken())
                .build();

        OkHttpClient httpClient = HttpClientFactory.INSTANCE.getClient();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                Gson gson = new GsonBuilder().create();
                UploadListParts listParts = gson.fromJson(response.body().charStream(), UploadListParts.class);
                return listParts.entries;
            } else {
                return null;
            }
        } finally {
            AppUtils.INSTANCE.closeQuietly(response);
        }
    }

    /**
     * Sends bytes offset to offset + length - 1 with a Content-Range such as "bytes
     * 8388608-16777215/25000000" and a per-part SHA-1 Digest. It returns the part record Box sends
     * back, which goes into the commit list.
     */
    private UploadPart uploadPart(String sessionId, final StorageFile localFile, final long offset, final long length) throws IOException {
        FileLogger.debug("Uploading {} bytes {}-{}", localFile.getPath(), offset, offset + length - 1);

        String url = uploadUrl() + "/files/upload_sessions/" + sessionId;

        // The digest reads the range once, and writeTo reads it again when the body is sent.
        String digest = sha1Digest(localFile, offset, length);

        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return length;
            }

            // Each call opens a new stream, skips to offset and writes exactly length bytes, so
            // the progress wrapper starts counting at offset. A short skip aborts with an
            // IOException.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    InputStream in = localFile.openInputStream();
                    long skipped = in.skip(offset);
                    if (skipped != offset) {
                        throw new IOException("Failed to skip to offset, wanted=" + offset + " actual=" + skipped);
                    }
                    source = Okio.source(new ProgressInputStream(in, false, offset, localFile.length(), listener));
                    sink.write(source, length);
                } finally {
                    AppUtils.INSTANCE.closeQuietly(source);
                }
            }
        };

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + this.connection.getSession().getAuthInfo().accessToken())
                .addHeader("Content-Range", "bytes " + offset + "-" + (offset + length - 1) + "/" + localFile.length())
                .addHeader("Digest", "sha=" + digest)
                .addHeader("Content-Type", "application/octet-stream")
                .put(requestBody).build();

        OkHttpClient httpClient = HttpClientFactory.INSTANCE.getClient();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                Gson gson = new GsonBuilder().create();
                UploadPartResponse partResponse = gson.fromJson(response.body().charStream(), UploadPartResponse.class);
                return partResponse.part;
            } else {
                String error = response.body().string();
                throw new IOException("Can't chunk upload " + localFile.getPath() + ": " + response.code() + " " + error.substring(0, Math.min(128, error.length())));
            }
        } finally {
            AppUtils.INSTANCE.closeQuietly(response);
        }
    }

    /**
     * Reads from offset in chunks of at most 4096 bytes, each read capped at the remaining count
     * so the hash never covers bytes past the range, and stops early at end of stream. Returns the
     * hex-encoded SHA-1, or null after logging any failure.
     */
    private String sha1Digest(StorageFile file, long offset, long length) {
        InputStream in = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            in = file.openInputStream();
            long skipped = in.skip(offset);
            if (skipped != offset) {
                throw new IOException("Failed to skip to offset, wanted=" + offset + " actual=" + skipped);
            }

            byte[] buffer = new byte[4096];
            long remaining = length;
            while (true) {
                int bytesRead = in.read(buffer, 0, remaining < buffer.length ? (int)remaining : buffer.length);
                if (bytesRead > 0) {
                    messageDigest.update(buffer, 0, bytesRead);
                    remaining -= bytesRead;
                }

                if (bytesRead < 0 || remaining <= 0) {
                    break;
                }
            }

            String digest = HexEncoder.encode(messageDigest.digest());
            return digest;
        } catch (Exception e) {
            FileLogger.error("Can't compute SHA1 for file {}, offset: {}, len: {}", file.getPath(), offset, length, e);
            return null;
        } finally {
            AppUtils.INSTANCE.closeQuietly(in);
        }
    }

    public static class UploadSession {
        @SerializedName("part_size")
        @Keep
        public long partSize;
        @SerializedName("id")
        @Keep
        public String sessionId;
    }

    public static class UploadPartResponse {
        @SerializedName("part")
        @Keep
        public UploadPart part;
    }

    public static class UploadListParts {
        @SerializedName("entries")
        @Keep
        List<UploadPart> entries;
    }



    /**
     * One uploaded part as Box reports it. Its offset is what resume matching uses, and the whole
     * record is sent back unchanged at commit.
     */
    public static class UploadPart {
        @SerializedName("offset")
        @Keep
        public long offset;
        @SerializedName("size")
        @Keep
        public long size;
        @SerializedName("part_id")
        @Keep
        public String partId;
    }

    public static class CommitUploadParams {
        @SerializedName("parts")
        @Keep
        List<UploadPart> parts;

        @SerializedName("attributes")
        Map<String, String> attributes;
    }
}
