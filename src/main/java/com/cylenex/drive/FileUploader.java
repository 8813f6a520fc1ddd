/*
 * Uploads a local file to Google Drive with the resumable upload protocol, either as a new file in
 * a folder or as new content for an existing file. uploadFile resolves or creates the parent
 * folder, may copy a remote file with the same content instead, then opens or reuses an upload
 * session and sends the bytes through resumableUpload and uploadFragment. The session URL and the
 * folder or file id are saved through ResumeStateStore before each transfer, so a later attempt
 * can ask the server with queryUploadOffset how much arrived and continue from there. Socket
 * errors and 5xx session failures get up to three attempts; every other failure leaves uploadFile
 * unchecked through sneakyThrow.
 */
package com.cylenex.drive;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.cylenex.autosync.progress.ProgressInputStream;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import app.core.ProgressListener2;
import app.core.RemoteFileInfo;
import app.core.ResumeStateStore;
import com.cylenex.autosync.sync.remote.RemoteException;
import app.core.AppUtils;
import app.core.HttpClientFactory;
import app.core.StorageFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppDependencies;
import app.core.FileLogger;

class FileUploader {

    /**
     * Used only as the size threshold above which uploadFile tries copyExistingFile; fragments
     * themselves are 4 MiB.
     */
    private static long CHUNK_SIZE = 1024L * 1024L;

    /**
     * Not assigned in this class; read only to build the message for a restricted remote entry in
     * uploadFile.
     */
    Context context;

    private DriveConnection connection;
    private String accessToken;
    /**
     * Replaced by each uploadFile call and handed to ProgressInputStream in uploadFragment, so one
     * instance serves one upload at a time.
     */
    private ProgressListener2 listener;

    FileUploader(String accessToken, DriveConnection connection) {
        AppDependencies.inject(this);
        this.accessToken = accessToken;
        this.connection = connection;
    }

    // Starts a resumable upload session for a new file and returns the session URL.
    private String createUploadSession(StorageFile localFile, String parentId) throws IOException, JSONException {
        // Session-start endpoint: the JSON body carries the metadata, X-Upload-Content-Length
        // announces the total byte count, and the server returns the session URL in the Location
        // header.
        String url = connection.rootUrl() + "upload/drive/v3/files?uploadType=resumable&supportsAllDrives=true";
        URL dest = new URL(url);

        JSONObject metadata = new JSONObject();
        DateTime dt = new DateTime(localFile.lastModified());
        metadata.put("name", localFile.getName());
        metadata.put("modifiedTime", dt.toStringRfc3339());
        // The new file gets exactly one parent, the given folder id.
        metadata.put("parents", new JSONArray(Collections.singleton(parentId)));

        OkHttpClient client = HttpClientFactory.INSTANCE.getClient();
        Response response = null;

        Request request = new Request.Builder().
                url(dest).
                addHeader("Authorization", "Bearer " + accessToken).
                addHeader("Content-Type", "application/json; charset=UTF-8").
                addHeader("X-Upload-Content-Length", String.valueOf(localFile.length())).
                post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), metadata.toString())).
                build();

        String location;
        try {
            response = client.newCall(request).execute();
            location = response.header("Location");
            // A missing Location counts as failure even on a 2xx status; handleSessionError always
            // throws, so a returned location is never null. It reads the body, so it must run
            // before the finally block closes the response.
            if (!response.isSuccessful() || location == null) {
                handleSessionError(localFile, response);
            }
        } finally {
            AppUtils.INSTANCE.closeQuietly(response);
        }

        return location;
    }

    // Copies an existing remote file with the same content instead of uploading the local file again.
    private File copyExistingFile(StorageFile localFile, DriveEntry remoteParentFolder, DriveEntry other) {
        // Stays null on any failure, which tells uploadFile to fall back to a normal upload.
        File copy = null;
        DateTime dt = new DateTime(localFile.lastModified());

        File target = new File();
        target.setName(localFile.getName());
        target.setParents(Collections.singletonList(remoteParentFolder.getId()));
        target.setModifiedTime(dt);

        try {
            // other is the copy source; target only sets the copy's name, parent folder and
            // modification time.
            Drive.Files.Copy drive = connection.driveService().files().copy(other.getId(), target).setSupportsAllDrives(true);
            copy = (File) connection.executeRequest(drive);
        } catch (Exception e) {
            // The error is logged and swallowed so the caller can still upload the bytes.
            FileLogger.error("Can't copy existing file with same hash {} => {}", other.getPath(), remoteParentFolder.getPath() + "/" + localFile.getName(), e);
        }

        return copy;
    }

    // Starts (or resumes) a resumable upload session that updates an existing file.
    private String createUpdateSession(StorageFile localFile, String fileId) throws IOException, JSONException {
        // check if an previous attempt upload was stopped
        ResumeStateStore stateStore = new ResumeStateStore();
        Properties resumeState = stateStore.loadUploadState(localFile);
        String existingUpdateUrlId = resumeState.getProperty("fileId");
        // A saved URL is reused only if it belongs to this same file id and the server reports a
        // positive offset; queryUploadOffset returns -1 on failure and 0 when nothing arrived,
        // both of which start a new session.
        if (fileId.equals(existingUpdateUrlId)) {
            String existingUpdateUrl = resumeState.getProperty("uploadUrl");
            if (existingUpdateUrl != null) {
                if (queryUploadOffset(existingUpdateUrl, localFile) > 0) {
                    return existingUpdateUrl;
                }
            }
        }
        // stale or different upload url, discard the saved state
        java.io.File localStateFile = stateStore.uploadStateFile(localFile);
        // The delete result is ignored; a leftover file is only overwritten by the next
        // saveUploadState.
        if (localStateFile.exists())
            localStateFile.delete();

        // PATCH on the existing file id; only modifiedTime is sent, so the name and parents stay
        // as they are.
        String url = connection.rootUrl() + "upload/drive/v3/files/" + fileId + "?uploadType=resumable&supportsAllDrives=true";
        URL dest = new URL(url);

        JSONObject metadata = new JSONObject();
        DateTime dt = new DateTime(localFile.lastModified());
        metadata.put("modifiedTime", dt.toStringRfc3339());

        OkHttpClient client = HttpClientFactory.INSTANCE.getClient();
        Response response = null;

        Request request = new Request.Builder().
                url(dest).
                addHeader("Authorization", "Bearer " + accessToken).
                addHeader("Content-Type", "application/json; charset=UTF-8").
                addHeader("X-Upload-Content-Length", String.valueOf(localFile.length())).
                patch(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), metadata.toString())).
                build();

        String location;
        try {
            response = client.newCall(request).execute();
            location = response.header("Location");
            if (!response.isSuccessful() || location == null) {
                handleSessionError(localFile, response);
            }
        } finally {
            AppUtils.INSTANCE.closeQuietly(response);
        }

        return location;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void resumableUpload(String url, StorageFile localFile, long offset) throws RemoteException, IOException {
        FileLogger.info("resumableUpload: {}, offset: {}, uploadUrl: {}", localFile.getPath(), offset, url);

        // Captured once so each fragment can detect a length change of the local file.
        long fileLen = localFile.length();
        long count;
        boolean done = false;
        while (!done) {
            long remainder = fileLen - offset;
            // Example with fileLen 10,000,000 from offset 0: fragments of 4,194,304, 4,194,304 and
            // then the 1,611,392 remaining bytes.
            count = 4194304; // 4 MB
            count = Math.min(count, remainder);
            try {
                long uploaded = uploadFragment(url, localFile, offset, count);
                if (localFile.length() != fileLen) {
                    throw new FileChangedDuringUploadException("File changed during transfer, upload aborted\n" + localFile.getPath());
                }

                // uploadFragment returns the next offset after a 308, e.g. 4,194,304 after the
                // first fragment, or -1 when the request ends without a 308, so either reaching
                // fileLen or -1 ends the loop.
                done = uploaded >= fileLen || uploaded < 0;
                offset = uploaded;

            } catch (HttpResponseException e) {
                // A 400 while the file length changed is mapped to a file-change error, 403 to a
                // non-fatal permission error; every other status is rethrown.
                if (e.getStatusCode() == 400 && localFile.length() != fileLen) {
                    throw new FileChangedDuringUploadException("File changed during transfer, upload aborted\n" + localFile.getPath(), e);
                } else if (e.getStatusCode() == 403) {
                    throw new NonFatalRemoteException("The user does not have sufficient permissions.", e);
                } else {
                    throw e;
                }
            }
        }
    }

    // Uploads one fragment. Returns the offset after the range the server reports (status 308), or -1 otherwise.
    private long uploadFragment(String uploadUrl, StorageFile localFile, long offset, final long count) throws RemoteException, IOException {
        FileLogger.info("uploadFragment: {}, offset: {}, len: {}, uploadUrl: {}", localFile.getPath(), offset, count, uploadUrl);

        final long fileLen = localFile.length();
        final long total = fileLen;

        // A fresh stream is opened for every fragment and skipped to the offset; a short skip
        // aborts rather than sending bytes from the wrong position.
        InputStream localFileInputStream = localFile.openInputStream();
        long actual = localFileInputStream.skip(offset);
        if (actual != offset) {
            throw new IOException("Failed to skip to offset, wanted=" + offset + " actual=" + actual);
        }
        // The wrapper receives the fragment's starting offset and the whole file length along with
        // the listener.
        final InputStream progressStream = new ProgressInputStream(localFileInputStream, false, offset, total, listener);

        GenericUrl genericUrl = new GenericUrl(uploadUrl);
        final HttpContent fileToUpload =
                new HttpContent() {
                    @Override
                    public String getType() {
                        return "application/octet-stream";
                    }

                    @Override
                    public boolean retrySupported() {
                        // The content comes from a one-shot stream that is closed after writing,
                        // so the HTTP library must not try to write it a second time.
                        return false;
                    }

                    @Override
                    public long getLength() {
                        // Must equal the Content-Length header set on the request below.
                        return count;
                    }

                    @SuppressWarnings("ResultOfMethodCallIgnored")
                    @Override
                    public void writeTo(OutputStream out) throws IOException {
                        byte[] buf = new byte[4096];
                        int len;
                        // Counts bytes written in this fragment only, shadowing the file offset.
                        long offset = 0;
                        do {
                            // Never reads past count; e.g. count 1,611,392 takes 393 full
                            // 4096-byte reads and a final read of 1664 bytes.
                            int wantToRead = count - offset > buf.length ? buf.length : (int) (count - offset);
                            len = progressStream.read(buf, 0, wantToRead);
                            out.write(buf, 0, len);
                            offset += len;
                        } while (count - offset > 0);
                        // Both streams are closed once the fragment's count bytes are written.
                        progressStream.close();
                        out.close();
                    }
                };

        HttpRequest request = connection.driveService().getRequestFactory().buildPutRequest(genericUrl, fileToUpload);
        // Connect timeout of two minutes, in milliseconds.
        request.setConnectTimeout(2 * 60 * 1000);
        // Responses are parsed with the Drive service's own object parser.
        request.setParser(connection.driveService().getObjectParser());
        request.getHeaders().setContentLength(count);
        // The first fragment at offset 0 goes without Content-Range; later ones name their span,
        // e.g. offset 4,194,304 with count 4,194,304 and length 10,000,000 gives "bytes
        // 4194304-8388607/10000000".
        if (offset > 0)
            request.getHeaders().setContentRange("bytes " + offset + "-" + (offset + count - 1) + "/" + fileLen);
        try {
            request.execute();
        } catch (ProgressInputStream.ProgressIOException e) {
            FileLogger.error("I/O error while uploading file {}", localFile.getPath(), e);
            throw new NonFatalRemoteException("File unreadable: " + localFile.getPath());
        } catch (com.google.api.client.http.HttpResponseException e) {
            // 308 means the upload is incomplete. The number after '-' plus one is taken, e.g.
            // "bytes=0-4194303" gives 4194304.
            if (e.getStatusCode() == 308) {
                String rng = e.getHeaders().getRange();
                if (rng != null && rng.length() > 0) {
                    return Long.parseLong(rng.split("-")[1]) + 1;
                }
            } else {
                throw e;
            }
        }
        // Reached when the request completes without an exception, or on a 308 that carries no
        // Range header.
        return -1;
    }

    // Asks the server which part of the upload it has received; returns -1 if the query fails.
    private long queryUploadOffset(String uploadUrl, StorageFile localFile) {
        String nextOffset;
        try {
            URL url = new URL(uploadUrl);
            // A plain HttpsURLConnection, whose local name shadows the field; the cast requires an
            // https session URL.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            connection.setRequestProperty("Content-Length", "0");
            connection.setRequestProperty("Content-Range", " bytes */" + localFile.length());
            connection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.flush();
            dos.close();

            // HttpURLConnection throws here for error statuses, which the catch below turns into
            // -1.
            InputStream is = connection.getInputStream();
            is.close();

            String range = connection.getHeaderField("Range");

            if (range == null || range.length() <= 0) {
                // nothing received yet
                nextOffset = "0";
            } else {
                // E.g. "bytes=0-8388607" gives the next offset 8,388,608.
                String[] parts = range.split("-");
                nextOffset = String.valueOf(Long.parseLong(parts[1]) + 1);
            }
        } catch (Exception e) {
            FileLogger.error("Failed to check upload url status {}", uploadUrl, e);
            return -1;
        }

        return Long.parseLong(nextOffset);
    }

    private void handleSessionError(StorageFile localFile, Response response) throws IOException {
        // The body can be read once; errBody is null when the response has no body.
        String errBody = response.body() != null ? response.body().string() : null;

        if (errBody != null) {
            ServerError err = ServerError.parser.parse(errBody);
            if (err != null && err.getErrors() != null && err.getErrors().length > 0) {
                // Only the first error's domain is checked; a usageLimits error becomes a plain
                // IOException, which uploadFile does not retry.
                if (TextUtils.equals(err.getErrors()[0].getDomain(), "usageLimits")) {
                    FileLogger.info("Server error response: {}", errBody);
                    throw new IOException("Server too busy (" + err.getErrors()[0].getReason() + "), can't create upload session for " + localFile.getPath());
                }
            }
        }

        String msg = "Can't create upload session for " + localFile.getPath() + ": " + response.code() + " " + response.message() + "\n" + errBody;
        // Statuses from 500 up to 598 become InternalServerError, which uploadFile retries; all
        // others are plain IOExceptions.
        if (response.code() >= 500 && response.code() < 599) {
            throw new InternalServerError(msg);
        } else {
            throw new IOException(msg);
        }
    }

    /**
     * Entry point; remoteDirectory must be a DriveEntry, and any failure, including a failed cast,
     * leaves through sneakyThrow.
     */
    void uploadFile(RemoteFileInfo remoteDirectory, StorageFile localFile, RemoteFileInfo existingEntry, ProgressListener2 listener) {
        try {
            this.listener = listener;
            String remoteParentFolder = ((DriveEntry) remoteDirectory).getPath();
            // The parent folder is looked up by path and created when absent.
            DriveEntry remoteParentFolderEntry = connection.lookupFile(remoteParentFolder);
            if (remoteParentFolderEntry == null) {
                remoteParentFolderEntry = connection.createFolder(remoteParentFolder);
            }

            String uploadUrl = null;
            ResumeStateStore stateStore = new ResumeStateStore();
            // The saved session URL is kept in memory and the state file removed; fresh state is
            // written just before each transfer.
            Properties resumeState = stateStore.loadUploadState(localFile);
            uploadUrl = resumeState.getProperty("uploadUrl");
            java.io.File localStateFile = stateStore.uploadStateFile(localFile);
            if (localStateFile.exists())
                localStateFile.delete();

            // Joins folder and name, e.g. "/Photos" and "a.jpg" give "/Photos/a.jpg".
            String remoteFilePath = new java.io.File(remoteParentFolder, localFile.getName()).getPath();
            DriveEntry updateEntry = connection.lookupFile(remoteFilePath);

            if (updateEntry == null) {
                // this is a new file
                // if this is a big file then try to copy the given remote entry instead of uploading

                if (localFile.length() > CHUNK_SIZE && existingEntry instanceof DriveEntry) {
                    // large files only
                    File copy = copyExistingFile(localFile, remoteParentFolderEntry, (DriveEntry) existingEntry);
                    // A successful copy ends the call; a null copy falls through to a normal
                    // upload.
                    if (copy != null) return;
                }
            } else if (updateEntry.isRestricted()) {
                // A restricted remote entry is not modified; the non-fatal error carries a
                // localized message plus its path.
                throw new NonFatalRemoteException(context.getString(R.string.remote_duplicate_file_cannot_modify) + updateEntry.getPath());
            }

            IOException lastIOException = null;
            int retry = 0;
            long offset = 0;
            // At most three attempts, with a three-second pause before the second and third; an
            // interrupted pause is ignored.
            while (retry < 3) {
                SyncState.getInstance().setCurrentFile(null);
                if (retry > 0) {
                    FileLogger.warn("RETRY({}) uploading {} => {}", retry + 1, localFile.getPath(), remoteParentFolder);
                    AppUtils.INSTANCE.logAnalyticsEvent("upload-retry", null);
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException ignored) {
                    }
                }
                retry++;
                try {
                    if (updateEntry == null) {
                        // new file
                        // see if existing upload session is still valid
                        if (uploadUrl != null) {
                            // check if an previous attempt upload was stopped
                            String existingFolderId = resumeState.getProperty("folderId");
                            // When the saved folder id matches, the server's offset decides: only
                            // a value strictly between 0 and the file length is kept, e.g.
                            // 4,194,304 of 10,000,000 resumes there, while 0, -1 or a full length
                            // forces a new session from 0.
                            if (remoteParentFolderEntry.getId().equals(existingFolderId)) {
                                offset = queryUploadOffset(uploadUrl, localFile);
                                if (offset <= 0 || offset >= localFile.length()) {
                                    uploadUrl = null;
                                    offset = 0;
                                }
                            }
                        }
                        if (uploadUrl == null)
                            uploadUrl = createUploadSession(localFile, remoteParentFolderEntry.getId());
                        // Save new state in case of failure
                        stateStore.saveUploadState(localFile, uploadUrl, remoteParentFolderEntry.getId(), null);
                        // Perform upload
                        resumableUpload(uploadUrl, localFile, offset);
                    } else {
                        // update existing file
                        if (uploadUrl != null) {
                            // check if an previous attempt upload was stopped
                            String existingUpdateId = resumeState.getProperty("fileId");
                            // Same rule as for new files, matched on the saved file id instead of
                            // the folder id.
                            if (updateEntry.getId().equals(existingUpdateId)) {
                                offset = queryUploadOffset(uploadUrl, localFile);
                                if (offset <= 0 || offset >= localFile.length()) {
                                    uploadUrl = null;
                                    offset = 0;
                                }
                            }
                        }
                        if (uploadUrl == null)
                            uploadUrl = createUpdateSession(localFile, updateEntry.getId());
                        // Save new state in case of failure
                        stateStore.saveUploadState(localFile, uploadUrl, null, updateEntry.getId());
                        // Perform upload
                        resumableUpload(uploadUrl, localFile, offset);
                    }
                    // Success after at least one failed attempt is logged separately.
                    if (retry > 1)
                        AppUtils.INSTANCE.logAnalyticsEvent("upload-retry-success", null);

                    // Cleared so the check after the loop does not rethrow an earlier retried
                    // error.
                    lastIOException = null;
                    break;
                } catch (SocketTimeoutException | SocketException | InternalServerError e) {
                    // Only socket errors and 5xx session failures are retried; every other
                    // exception leaves the loop at once.
                    lastIOException = e;
                    FileLogger.warn("Exception", lastIOException);
                }
            }
            // After three failed attempts the last retried exception is thrown.
            if (lastIOException != null) {
                AppUtils.INSTANCE.logAnalyticsEvent("upload-retry-fail", null);
                throw lastIOException;
            }
            // The state file is removed only after success, so a failed upload keeps its session
            // for a later resume.
            if (localStateFile.exists())
                localStateFile.delete();
        } catch (Throwable t) {
            // Every throwable, including checked ones, is rethrown unchanged and unwrapped, since
            // uploadFile declares none.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Marks 5xx session-creation failures so uploadFile's retry loop can tell them apart from
     * other IOExceptions.
     */
    private static class InternalServerError extends IOException {
        InternalServerError(String msg) {
            super(msg);
        }
    }

    /**
     * Raised when the local file's length differs from the length captured when the upload
     * started.
     */
    static class FileChangedDuringUploadException extends NonFatalRemoteException {
        FileChangedDuringUploadException(String msg) {
            super(msg);
        }

        FileChangedDuringUploadException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }
}
