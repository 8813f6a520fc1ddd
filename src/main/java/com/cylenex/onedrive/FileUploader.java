/*
 * Uploads one local file into a OneDrive folder. When a remote file with the same hash exists and
 * the local file exceeds 1 MiB, upload first tries a server-side copy. Otherwise it sends the file
 * in a single request up to 4 MiB, or through a chunked upload session for larger files, retrying
 * transient failures. Chunked uploads save the session URL through ResumeStateStore, so a later
 * run can ask the server where to resume. The copy path, and an upload that ends with no recorded
 * exception, then patch the remote file's created and modified times to the local file's
 * last-modified time.
 */
package com.cylenex.onedrive;

import com.google.gson.Gson;
import com.cylenex.autosync.sync.ProgressInputStream;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteEntry;
import com.cylenex.autosync.sync.remote.UserCancelException;
import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.HttpClientProvider;
import com.cylenex.autosync.util.StorageFile;
import com.cylenex.onedrive.access.GsonFactory;
import com.cylenex.onedrive.access.OneDriveApi;
import com.cylenex.onedrive.access.RetryInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import lombok.SneakyThrows;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.core.DriveItem;
import app.core.FileSystemInfo;
import app.core.ItemReference;
import app.core.Logger2;
import app.core.UploadSession;
import app.core.og;

class FileUploader {
    // 320K x 10 = 3.2MB
    private static long CHUNK_SIZE = 320 * 1024 * 10;
    /**
     * Files of at most 4,194,304 bytes, including exactly that size, go through uploadSimple; any
     * larger file uses an upload session.
     */
    private static long SIMPLE_UPLOAD_MAX_SIZE = 4 * 1024 * 1024;

    // only try remote copy if file size is larger than this
    private static long COPY_MIN_SIZE = 1024 * 1024;

    /**
     * REST calls for copy, item update, session creation and simple upload go through this client;
     * chunk PUTs and session status GETs use raw HTTP with the account's access token instead.
     */
    private OneDriveApi apiClient;
    /**
     * Supplies the access token and the default drive id, and looks up or deletes remote files by
     * path.
     */
    private OneDriveConnection account;


    FileUploader(OneDriveApi client, OneDriveConnection account) {
        this.apiClient = client;
        this.account = account;
    }

    /**
     * Only these failures count as transient; upload retries them, and any other exception ends
     * the loop after a single try.
     */
    private boolean shouldRetry(Exception ex) {
        return FileUtils.isNetworkError(ex) || ex instanceof UploadHttpException || ex instanceof HttpException;
    }

    /**
     * Asks the upload session URL which byte the server expects next and returns the start of that
     * range. It returns -1 when the request fails, when the session lists other than exactly one
     * range, when it has expired or has no expiry, or when the range does not parse. The caller
     * treats -1 the same as 0, meaning start a new session.
     */
    @SneakyThrows
    private long queryUploadOffset(String uploadUrl) {
        OkHttpClient httpClient = HttpClientProvider.newClientBuilder()
                .a(new RetryInterceptor(false))
                .build();

        Gson gson = GsonFactory.create();

        Request.Builder builder = new Request.Builder().url(uploadUrl);
        builder.e("Authorization", "Bearer " + account.getAccessToken());
        builder.e("User-Agent", "ISV|ExampleCorp|Autosync/1.0");
        Request request = builder.build();

        Logger2.debug("---> HTTP {} {}", request.method(), request.url());
        long t1 = System.currentTimeMillis();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            Logger2.debug("<--- HTTP {} {} ({}ms)", response.code(), request.url(), System.currentTimeMillis() - t1);
            if (!response.isSuccessful()) {
                Logger2.warn("Can't obtain upload status for {}, http status {}, http body {}",
                        uploadUrl, response.code(), response.body().string());
                return -1;
            }

            UploadSession session = gson.fromJson(response.body().charStream(), UploadSession.class);
            Logger2.debug("nextExpectedRanges: {}", session.nextExpectedRanges);
            Logger2.debug("expirationDateTime: {}", session.expirationDateTime);
            // A single pending range can be resumed from one offset; several gaps cannot, so they
            // force a fresh session.
            if (session.nextExpectedRanges.size() != 1) {
                Logger2.warn("We can't handle multiple expected ranges: {}", session.nextExpectedRanges);
                return -1;
            }

            Date expirationDate = session.expirationDateTime;
            // Only a session whose expiry lies in the future is resumed; otherwise control falls
            // through to -1.
            if (expirationDate != null && expirationDate.after(new Date())) {
                String[] nextRangeParts = session.nextExpectedRanges.get(0).split("-");
                long nextRangeStart;
                // split("-") drops trailing empty strings, so the open range "26-" yields ["26"]
                // and "26-100" yields ["26","100"], and both return 26.
                if (nextRangeParts.length == 1 || nextRangeParts.length == 2) {
                    try {
                        nextRangeStart = Long.valueOf(nextRangeParts[0]);
                        return nextRangeStart;
                    } catch (NumberFormatException nfe) {
                        Logger2.warn("Bad range in nextExpectedRanges {}", session.nextExpectedRanges);
                    }
                }
            }
        } finally {
            // Closing here covers every path, including the early -1 returns.
            FileUtils.closeQuietly(response);
        }

        return -1;
    }

    /**
     * Copies a same-hash remote file into remoteFolder under the local file's name, replacing any
     * file already at that path. It returns true only after the copy monitor reports completion
     * and the timestamp update has been attempted. Any exception, including a non-2xx copy
     * response, is logged and yields false, and upload then falls back to sending the bytes.
     */
    private boolean tryCopyExisting(
            OneDriveFile remoteFolder,
            StorageFile localFile,
            RemoteEntry remoteEntryWithSameHash) {
        if (!(remoteEntryWithSameHash instanceof OneDriveFile))
            return false; // only OneDriveFile is handled

        String remotePath = new File(remoteFolder.getLocalPath(), localFile.getName2()).getPath();

        try {
            Logger2.debug("Remote copy {} => {}", remoteEntryWithSameHash.getLocalPath(), remotePath);
            OneDriveFile remoteEntryWithSameHashF = (OneDriveFile) remoteEntryWithSameHash;
            if (account.getFile(remotePath) != null) {
                account.deleteFile(remotePath);
            }

            // Perform copy
            DriveItem itemReference = new DriveItem();
            itemReference.name = localFile.getName2();
            itemReference.parentReference = new ItemReference();
            // The pairing matches the other calls here: the folder's getItemId serves as the drive
            // id and its getParentId as the item id.
            itemReference.parentReference.driveId = remoteFolder.getItemId();
            itemReference.parentReference.id = remoteFolder.getParentId();
            retrofit2.Response<Void> response = apiClient.copyItem(remoteEntryWithSameHashF.getItemId(),
                    remoteEntryWithSameHashF.getParentId(), itemReference).execute();

            // Wait for remote copy progress
            if (response.isSuccessful()) {
                // The copy runs asynchronously. The Location header holds the monitor URL, and
                // waitForCopy throws on failure or timeout, which the catch below turns into
                // false.
                String progressMonitor = response.headers().get("Location");
                waitForCopy(progressMonitor);

                // Set client modified time on remote file
                setClientTimestamp(remoteFolder, localFile.getName2(), localFile.lastModified());

                return true;
            } else {
                throw new HttpException(response);
            }

        } catch (Exception ex) {
            Logger2.error("Can't copy existing file with same hash {} => {}",
                    remoteEntryWithSameHash.getLocalPath(), remotePath, ex);
        }
        return false;
    }

    /**
     * Looks up the remote file by path and sets both its created and last-modified times to
     * newTimestamp, in milliseconds since the epoch. Failures are only logged, never thrown, so a
     * failed patch does not fail the upload.
     */
    private void setClientTimestamp(OneDriveFile remoteFolder, String filename, long newTimestamp) {
        String remotePath = new File(remoteFolder.getLocalPath(), filename).getPath();
        OneDriveFile remoteFile = account.getFile(remotePath);
        if (remoteFile == null) {
            Logger2.error("Can't set client timestamp for nonexistent OneDrive file {}", remotePath);
            return;
        }

        DriveItem update = new DriveItem();
        FileSystemInfo fileSystemInfo = new FileSystemInfo();
        fileSystemInfo.lastModifiedDateTime = new Date(newTimestamp);
        fileSystemInfo.createdDateTime = fileSystemInfo.lastModifiedDateTime;
        update.fileSystemInfo = fileSystemInfo;

        try {
            // The drive id falls back to the account default when the folder has no item id;
            // uploadInChunks and uploadSimple apply the same rule.
            String targetDriveId = remoteFolder.getItemId() != null ? remoteFolder.getItemId() : account.getDefaultDriveId();
            retrofit2.Response<DriveItem> setFSIResponse =
                    apiClient.updateItem(targetDriveId, remoteFile.getParentId(), update).execute();
            if (!setFSIResponse.isSuccessful()) {
                Logger2.error("Failed to set client file timestamp for {}, http code: {}, http errorBody: {}", remotePath,
                        setFSIResponse.code(), setFSIResponse.errorBody().string());
            }
        } catch (Exception ex) {
            Logger2.error("Failed to set client file timestamp for {}", remotePath, ex);
        }
    }

    /**
     * Signals a non-2xx reply to a chunk PUT. shouldRetry treats it as transient, so upload starts
     * another try, which resumes from the stored session.
     */
    private static class UploadHttpException extends IOException {
        UploadHttpException(String s) {
            super(s);
        }
    }

    /**
     * Reuses a stored session when its remote path matches and the server reports a positive
     * offset; otherwise it deletes the stored state and creates a new session. The URL is saved
     * before any bytes are sent, so an interrupted run can resume, and the state is deleted once
     * the last chunk has been accepted. An exception thrown mid-way leaves the state file in place
     * for the next try.
     */
    private void uploadInChunks(OneDriveFile remoteFolder, StorageFile file) throws Exception {
        String uploadUrl;
        long totalSize = file.length();
        String remotePath = new File(remoteFolder.getLocalPath(), file.getName2()).getPath();
        long nextExpectedRangeStart = 0;

        ResumeStateStore resumeStateStore = new ResumeStateStore();
        Properties props = resumeStateStore.loadUploadState(file);

        uploadUrl = props.getProperty("uploadUrl");
        if (uploadUrl != null) {
            String oldPath = props.getProperty("remotePath");
            long offset = 0;
            // The offset is queried only for the same remote path; a renamed or moved target keeps
            // offset 0 and starts over.
            if (remotePath.equals(oldPath)) {
                offset = queryUploadOffset(uploadUrl);
            }

            // An offset of 0 or -1 both mean restart, and saving with a null URL deletes the state
            // file.
            if (offset <= 0) {
                resumeStateStore.saveUploadState(file, null, remotePath);
                uploadUrl = null;
                nextExpectedRangeStart = 0;
            } else {
                nextExpectedRangeStart = offset;
            }
        }

        if (uploadUrl == null) {
            // We must create a new upload session
            String targetDriveId = remoteFolder.getItemId() != null ? remoteFolder.getItemId() : account.getDefaultDriveId();
            retrofit2.Response<UploadSession> newSessionResponse = apiClient.createUploadSession(
                    targetDriveId,
                    remoteFolder.getParentId(),
                    file.getName2()
            ).execute();
            if (newSessionResponse.isSuccessful()) {
                UploadSession session = newSessionResponse.body();
                Logger2.debug("New upload session url {}", session.uploadUrl);
                uploadUrl = session.uploadUrl;
            } else {
                throw new HttpException(newSessionResponse);
            }
        }

        // Saved again even when resuming, which refreshes the stored size and modification time to
        // the file's current values.
        resumeStateStore.saveUploadState(file, uploadUrl, remotePath);

        // send chunks to OneDrive
        for (long offset = nextExpectedRangeStart; offset < totalSize; offset += CHUNK_SIZE) {
            // Example: a 10,000,000-byte file sends chunks at offsets 0, 3,276,800 and 6,553,600
            // of 3,276,800 bytes each, then one at 9,830,400 of 169,600 bytes.
            long sizeToRead = Math.min(CHUNK_SIZE, totalSize - offset);
            uploadChunk(uploadUrl, file, offset, sizeToRead, totalSize);
        }

        resumeStateStore.saveUploadState(file, null, remotePath);
    }

    /**
     * Sends the whole file as one request body sized by localFile.length(). A non-2xx reply
     * becomes HttpException, which upload retries, and the input stream is closed whatever the
     * outcome.
     */
    private void uploadSimple(OneDriveFile remoteFolder, StorageFile localFile) throws Exception {
        InputStream ins = null;
        try {
            ins = localFile.openInputStream2();
            StreamRequestBody content = new StreamRequestBody(ins, localFile.length());
            String targetDriveId = remoteFolder.getItemId() != null ? remoteFolder.getItemId() : account.getDefaultDriveId();
            retrofit2.Response<DriveItem> uploadResponse = apiClient.uploadFile(
                    targetDriveId,
                    remoteFolder.getParentId(),
                    localFile.getName2(),
                    content).execute();
            if (uploadResponse.isSuccessful()) {
                DriveItem uploadedItem = uploadResponse.body();
                OneDriveConnection.logDriveItem(uploadedItem);
            } else {
                throw new HttpException(uploadResponse);
            }

        } finally {
            FileUtils.closeQuietly(ins);
        }

    }

    /**
     * PUTs the bytes from offset up to offset+sizeToRead of the file to the session URL, reading
     * them from a fresh stream skipped to offset. Example: offset 3,276,800, size 3,276,800 and
     * total 10,000,000 give "bytes 3276800-6553599/10000000".
     */
    @SneakyThrows
    private void uploadChunk(String uploadUrl, StorageFile file, long offset, long sizeToRead,
                             long totalSize) throws NonFatalRemoteException, UploadHttpException, MalformedURLException, ProtocolException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);

        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        conn.setRequestMethod("PUT");
        conn.addRequestProperty("Content-Type", "application/octet-stream");
        conn.addRequestProperty("Authorization", "Bearer " + account.getAccessToken());
        conn.addRequestProperty("Content-Length", Long.toString(sizeToRead));
        conn.addRequestProperty("Content-Range", "bytes " + offset + "-" + (offset + sizeToRead - 1) + "/" + totalSize);

        Logger2.debug("---> HTTP {} {}", conn.getRequestMethod(), conn.getURL());
        long t1 = System.currentTimeMillis();

        InputStream fis;
        OutputStream os;
        os = conn.getOutputStream();
        fis = file.openInputStream2();
        // A short skip aborts the chunk with IOException, so no bytes are sent from the wrong
        // position.
        long skipped = fis.skip(offset);
        if (skipped != offset)
            throw new IOException("Failed to skip to offset, wanted=" + offset + " actual=" + skipped);

        // A ProgressIOException from this stream is caught in upload and turned into a non-retried
        // NonFatalRemoteException.
        fis = new ProgressInputStream(fis, false, offset, file.length());

        byte[] buf = new byte[4096];
        long left = sizeToRead;
        do {
            // Each read asks for at most 4096 bytes and never more than remain, so the bytes
            // written add up to sizeToRead, matching Content-Length.
            int n = fis.read(buf, 0, (int) (left > buf.length ? buf.length : left));
            os.write(buf, 0, n);
            left -= n;
        } while (left > 0);

        fis.close();
        os.close();

        // The status is read only after both streams are closed.
        int status = conn.getResponseCode();
        Logger2.debug("<--- HTTP {} {} ({}ms)", status, conn.getURL(), System.currentTimeMillis() - t1);
        // On 2xx the session status is parsed only for logging; the method returns nothing to the
        // caller.
        if (status >= 200 && status < 300) {
            UploadSession uploadSessionStatus = GsonFactory.create().fromJson(new InputStreamReader(conn.getInputStream()),
                    UploadSession.class);
            Logger2.debug("nextExpectedRanges: {}", uploadSessionStatus.nextExpectedRanges);
            Logger2.debug("expirationDateTime: {}", uploadSessionStatus.expirationDateTime);
            conn.getInputStream().close();
            Logger2.debug("{} {} bytes uploaded [{}-{}]...", file.getPath(), sizeToRead, offset, (offset + sizeToRead - 1));
        } else {
            // A 401 for a name longer than 120 characters becomes NonFatalRemoteException, which
            // is neither of the exception types shouldRetry names.
            if (status == 401 && file.getName2().length() > 120) {
                // a too long file name is answered with 401
                String msg = "Cannot upload " + file.getPath() + ", file name too long for OneDrive";
                throw new NonFatalRemoteException(msg);
            }
            // Any other status becomes UploadHttpException, which upload retries.
            throw new UploadHttpException("Unexpected http response: " + status + " " + conn.getResponseMessage());
        }
    }

    /**
     * Polls the copy monitor once a second, at most 120 times. It returns on "completed" or 100
     * percent, and throws IllegalStateException after the last poll. A non-2xx answer or "failed" throws
     * HttpException; other errors are logged and polling continues.
     */
    private void waitForCopy(String progressMonitor) throws HttpException {
        Logger2.debug("Copy progress monitor URL: {}", progressMonitor);

        OkHttpClient httpClient = HttpClientProvider.newClientBuilder()
                .a(new RetryInterceptor(false))
                .build();

        Request.Builder builder = new Request.Builder().url(progressMonitor);
        builder.e("User-Agent", "ISV|ExampleCorp|Autosync/1.0");
        // One request object is built and reused for every poll.
        Request request = builder.build();

        for (int i = 0; i < 120; i++) {
            Response response = null;
            try {
                response = httpClient.newCall(request).execute();
                if (!response.isSuccessful())
                    throw new HttpException(response);
                String respJson = response.body().string();
                Logger2.info("Copy progress: {}", respJson);
                CopyProgress progress = new Gson().fromJson(respJson, CopyProgress.class);
                // noinspection SimplifiableIfStatement
                if ("completed".equals(progress.status) || progress.percentageComplete >= 100) {
                    // complete
                    return;
                } else if ("failed".equals(progress.status)) {
                    throw new HttpException(response);
                }
                // The percentage is truncated to an int, so 47.9 becomes 47, before notifyChanged
                // is called.
                SyncState.getInstance().progressPercent = (int) progress.percentageComplete;
                SyncState.getInstance().notifyChanged();
            } catch (HttpException he) {
                Logger2.debug("Fail to fetch OneDrive copy progress", he);
                // Rethrowing lets an HttpException, including one for a "failed" status, end
                // polling at once instead of waiting out all 120 polls.
                throw he;
            } catch (Exception ex) {
                Logger2.debug("Fail to fetch OneDrive copy progress", ex);
            } finally {
                FileUtils.closeQuietly(response);
            }

            try {
                // An interrupt is swallowed and polling continues.
                Thread.sleep(1000);     // 1s
            } catch (InterruptedException e) {
                // not handled
            }
        }
        throw new IllegalStateException("OneDrive copy did not complete: " + progressMonitor);
    }

    /**
     * Each pass of the loop is one try. Transient failures get at most six tries in all, with a 3
     * s pause before each retry. SneakyThrows lets the rethrown checked exception escape without a
     * throws clause.
     */
    @SneakyThrows
    void upload(OneDriveFile remoteFolder, StorageFile file, RemoteEntry remoteEntryWithSameHash) {
        // If this file is already existing on remote, we try to do a fast copy on remote side
        // Remote copy is only supported for a file larger than a certain size
        // Remote copy is only supported for a OneDrive file
        if (remoteEntryWithSameHash != null && file.length() > COPY_MIN_SIZE
                && tryCopyExisting(remoteFolder, file, remoteEntryWithSameHash))
            return;

        long totalSize = file.length();
        int attempt = 0;
        String repDirPrefix = "upload-";
        Exception ex = null;
        while (true) {
            // Clears the current transfer before each try.
            SyncState.getInstance().setCurrentTransfer(null);

            if (attempt > 0) {
                // The logged number is attempt+1, so the second try shows RETRY(2).
                Logger2.warn("RETRY({}) uploading {} => {}", attempt + 1, file.getPath(), remoteFolder.getLocalPath());
                // repDirPrefix still holds the prefix set by the previous try, so the event reads,
                // for example, "uploadchunk-retry".
                FileUtils.logEvent(repDirPrefix + "retry");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // not handled
                }
            }

            try {
                if (totalSize <= SIMPLE_UPLOAD_MAX_SIZE) {
                    // We can use simple/single-request upload for small data
                    repDirPrefix = "uploadsimple-";
                    uploadSimple(remoteFolder, file);
                } else {
                    repDirPrefix = "uploadchunk-";
                    uploadInChunks(remoteFolder, file);
                }
                if (attempt > 0) {
                    FileUtils.logEvent(repDirPrefix + "retry-success");
                }
                break;
            } catch (UserCancelException uce) {
                // A user cancel is stored and rethrown after the loop without any retry.
                ex = uce;
                break;
            } catch (ProgressInputStream.ProgressIOException pioex) {
                Logger2.error("I/O error while uploading file {}", file.getPath(), pioex);
                // An unreadable local file is reported as non-fatal and is not retried.
                ex = new NonFatalRemoteException("File unreadable: " + file.getPath());
                break;
            } catch (Exception anyEx) {
                ex = anyEx;
                Logger2.warn("Exception", ex);
                if (shouldRetry(ex)) {
                    attempt++;
                    // attempt counts failures: the sixth failure sets it to 6 and stops the loop.
                    if (attempt < 6) {
                        continue;
                    }
                }
                break;
            }
        }

        // ex holds the last exception caught in the loop; when it is set, it is rethrown after the
        // retry-fail event.
        if (ex != null) {
            if (attempt > 0) {
                FileUtils.logEvent(repDirPrefix + "retry-fail");
            }
            throw ex;
        } else {
            // Set client modified date
            setClientTimestamp(remoteFolder, file.getName2(), file.lastModified());
        }
    }

    /**
     * Shape of the copy-monitor JSON parsed in waitForCopy: status is compared with "completed"
     * and "failed", percentageComplete is checked against 100, and operation is read but never
     * used.
     */
    private static class CopyProgress {
        @og("status")
        String status;

        @og("percentageComplete")
        double percentageComplete;

        @SuppressWarnings("unused")
        @og("operation")
        String operation;
    }
}
