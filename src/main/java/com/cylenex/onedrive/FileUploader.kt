/*
 * Uploads a local StorageFile into a OneDrive folder and returns the resulting RemoteItem. upload
 * is the entry point: for files over 1 MiB with a known remote counterpart it first tries a
 * server-side copy, polled through monitorCopyProgress. Otherwise, or if that copy returns null,
 * it runs up to six attempts of either one single-request upload (up to 4 MiB) or a resumable
 * session sent in 20 MiB PUTs. Session URLs and target paths are saved per local file through
 * SyncStateStore, so a later call can resume from the offset the server reports. After the
 * transfer, remote timestamps and the stored name are brought in line with the local file.
 */
package com.cylenex.onedrive

import android.text.TextUtils
import com.dropbox.core.v2.files.Zl.DoGMnRawJuE
import com.google.android.gms.common.util.constants.jGJSihrGZSfnk
import com.google.gson.Gson
import com.hierynomus.smbj.transport.tcp.tunnel.Vf.XUfojPqdIIdlWW
import com.cylenex.autosync.progress.ProgressInputStream
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.FileChangedDuringUploadException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.util.Date
import app.core.AppUtils
import app.core.DriveItem
import app.core.DriveReference
import app.core.FileLogger
import app.core.FileTimestamps
import app.core.GraphApi as GraphServiceClient
import app.core.GsonProvider
import okhttp3.Request
import okhttp3.Response
import com.google.gson.annotations.SerializedName
import app.core.ProgressListener2
import app.core.ProgressRequestBody
import app.core.RemoteFileInfo
import app.core.SessionItem
import app.core.SessionRequest
import app.core.StorageFile
import app.core.SyncStateStore
import app.core.UploadSession

/**
 * Handles file uploads to OneDrive:
 * - Small files (<= 4 MB): Simple upload via OneDrive API
 * - Large files (> 4 MB): Resumable upload sessions with resume capability
 * - Remote copy optimization: If file with same hash exists remotely, copy instead of upload
 * - Progress tracking with ProgressListener2 callbacks
 */
class FileUploader(
    private val oneDriveService: GraphServiceClient,
    private val remoteConnection: OneDriveConnection
) {

    /**
     * Raised only by uploadChunk for a status it has no specific handling for; isRetryable matches
     * it by type, so upload tries again.
     */
    private class UploadHttpException(message: String) : IOException(message)

    /**
     * Decides whether upload's loop spends another attempt on a failure: errors AppUtils
     * classifies as network errors count, as do both HTTP exception types; anything else ends the
     * loop at once.
     */
    private fun isRetryable(e: Exception): Boolean {
        return AppUtils.isNetworkError(e)
                || e is UploadHttpException
                || e is HttpException
    }

    /**
     * Asks the session URL how much the server already holds and returns the byte offset to resume
     * from. It returns -1 when the session can't be used: a non-2xx reply, other than exactly one
     * expected range, a missing or past expiration, or a malformed range. Exceptions from the
     * request itself are not caught here and propagate through uploadChunked to upload.
     */
    private fun queryUploadOffset(uploadUrl: String): Long {
        val http = remoteConnection.httpClient
        val gson = GsonProvider.gson
        val req = Request.Builder()
            .url(uploadUrl)
            .header("User-Agent", USER_AGENT)
            .build()
        FileLogger.debug("---> HTTP {} {}", req.method, req.url)
        var startTime = System.currentTimeMillis()
        var resp: Response? = null

        try {
            resp = http.newCall(req).execute()
            FileLogger.debug("<--- HTTP {} {} ({}ms)", resp.code, req.url, System.currentTimeMillis() - startTime)
            if (!resp.isSuccessful) {
                FileLogger.warn(
                    "Can't obtain upload status for {}, http status {}, http body {}",
                    uploadUrl,
                    resp.code,
                    resp.body!!.string()
                )
                return -1
            }

            val u = gson.fromJson(resp.body!!.charStream(), UploadSession::class.java)
            FileLogger.debug("nextExpectedRanges: {}", u.nextExpectedRanges)
            FileLogger.debug("expirationDateTime: {}", u.expirationDateTime)

            // Resuming works only from a single contiguous gap; with more ranges the session is
            // dropped and uploadChunked creates a new one.
            if (u.nextExpectedRanges!!.size != 1) {
                FileLogger.warn("We can't handle multiple expected ranges: {}", u.nextExpectedRanges)
                return -1
            }

            if (u.expirationDateTime == null) {
                return -1
            }

            val expiration = u.expirationDateTime!!
            // An expiration at or before the current time counts as expired.
            if (!expiration.after(Date())) {
                return -1
            }

            val uploadResumeFrom = u.nextExpectedRanges!![0]
            // A range is "start-end" or open-ended "start-": "26214400-" splits to ["26214400",
            // ""], the trailing empty part is dropped and one part remains; "100-199" keeps two
            // parts; both cases return the first number.
            val parts = uploadResumeFrom.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            if (parts.size != 1 && parts.size != 2) {
                return -1
            }

            try {
                // Only the start is used because uploadChunked sends chunks in order from it; the
                // end of a bounded range is ignored.
                startTime = parts[0].toLong()
                return startTime
            } catch (nfe: NumberFormatException) {
                FileLogger.warn("Bad range in nextExpectedRanges {}", u.nextExpectedRanges)
                return -1
            }
        } finally {
            // Closes the response on every exit path, including the early -1 returns.
            AppUtils.closeQuietly(resp)
        }
    }

    /**
     * Attempts a server-side copy of remoteFile into folderEntry under the local file's name
     * instead of sending bytes. Returns the copied item with timestamps set from the local file,
     * or null when remoteFile is not a RemoteItem or any step throws, which makes upload fall back
     * to a normal transfer.
     */
    private fun tryRemoteCopy(
        folderEntry: RemoteItem,
        localFile: StorageFile,
        remoteFile: RemoteFileInfo,
        listener: ProgressListener2
    ): RemoteItem? {
        if (remoteFile !is RemoteItem) return null

        val targetPath = File(folderEntry.path, localFile.getName()).path
        try {
            FileLogger.debug("Remote copy {} => {}", remoteFile.path, targetPath)

            // Any item already at the target path is removed before copying, so the copy does not
            // meet an existing file of that name.
            if (remoteConnection.lookupFile(targetPath) != null) {
                remoteConnection.removeFile(targetPath)
            }

            val destination = DriveItem()
            destination.name = localFile.getName()
            destination.parentReference = DriveReference()
            destination.parentReference!!.driveId = folderEntry.driveId
            destination.parentReference!!.id = folderEntry.id

            val copyRequest = oneDriveService.copyItem(
                remoteFile.driveId!!,
                remoteFile.id!!,
                destination
            )
            val response = copyRequest.execute()
            if (!response.isSuccessful) {
                throw HttpException(response)
            }

            // The Location header carries the monitor URL that is polled for progress; a missing
            // header throws inside the try and the method returns null.
            val location = response.headers()["Location"]!!
            monitorCopyProgress(location, localFile.length(), listener)

            // The copied item is looked up again by path after monitoring ends, since no item is
            // read from the copy response; a null lookup makes setClientTimestamp return null.
            return setClientTimestamp(
                folderEntry,
                remoteConnection.lookupFile(targetPath),
                localFile.getName(),
                localFile.lastModified()
            )
        } catch (e: Exception) {
            FileLogger.error("Can't copy existing file with same hash {} => {}", remoteFile.path, targetPath, e)
            return null
        }
    }

    /**
     * Writes lastModified into both the modified and created timestamps of the remote item. On
     * success it returns the server's updated item; if the request fails, throws or returns no
     * body, it logs and returns file unchanged, so a timestamp failure does not fail the upload.
     * Only a null file gives null.
     */
    private fun setClientTimestamp(
        folderEntry: RemoteItem,
        file: RemoteItem?,
        fileName: String,
        lastModified: Long
    ): RemoteItem? {
        val filePath = File(folderEntry.path, fileName).path
        if (file == null) {
            FileLogger.error("Can't set client timestamp for nonexistent OneDrive file {}", filePath)
            return null
        }

        val update = DriveItem()
        update.fileSystemInfo = FileTimestamps()
        update.fileSystemInfo!!.lastModified = Date(lastModified)
        update.fileSystemInfo!!.created = update.fileSystemInfo!!.lastModified

        try {
            // The drive id falls back to the connection default when folderEntry.driveId is null.
            val driveId = if (folderEntry.driveId != null) folderEntry.driveId else remoteConnection.defaultDriveId
            val updateRequest = oneDriveService.updateItem(driveId!!, file.id!!, update)
            val response = updateRequest.execute()
            if (!response.isSuccessful) {
                FileLogger.error(
                    "Failed to set client file timestamp for {}, http code: {}, http errorBody: {}",
                    filePath,
                    response.code(),
                    response.errorBody()!!.string()
                )
            } else {
                val item = response.body() as DriveItem?
                if (item != null) {
                    // Rebuilt under folderEntry.path so the caller gets a RemoteItem carrying the
                    // new timestamps.
                    return RemoteItem.factory.fromItem(folderEntry.path, item, remoteConnection.usesGraphApi())
                }

                FileLogger.error(
                    "Failed to set client file timestamp for {}, unexpected null return value",
                    filePath
                )
            }
        } catch (e: Exception) {
            FileLogger.error("Failed to set client file timestamp for {}", filePath, e)
        }

        return file
    }

    /**
     * Sends a file larger than 4 MiB through a resumable upload session. A saved session URL is
     * reused only when the saved remotePath matches and the server reports a positive offset;
     * otherwise the saved state is cleared and a new session is created. It then PUTs 20 MiB
     * slices from that offset, clears the saved state when done and renames the item if the server
     * stored it under another name.
     */
    private fun uploadChunked(folderEntry: RemoteItem, localFile: StorageFile, listener: ProgressListener2): RemoteItem? {
        val driveId = if (folderEntry.driveId != null) folderEntry.driveId else remoteConnection.defaultDriveId
        val stateStore = SyncStateStore()
        val uploadState = stateStore.loadUploadState(localFile)
        var uploadUrl: String? = uploadState.getProperty("uploadUrl")
        val length = localFile.length()
        val lastModified = localFile.lastModified()
        val remotePath = File(folderEntry.path, localFile.getName()).path
        var offset: Long = 0

        if (uploadUrl != null) {
            var resumeOffset: Long = 0
            // A saved session for a different remote path is not queried, so resumeOffset stays 0
            // and the session is abandoned.
            if (remotePath == uploadState.getProperty("remotePath")) {
                resumeOffset = queryUploadOffset(uploadUrl)
            }

            // Zero also counts as unusable: a session with nothing received is replaced rather
            // than resumed.
            if (resumeOffset <= 0) {
                stateStore.saveUploadState(localFile, null, remotePath)
                uploadUrl = null
            } else {
                offset = resumeOffset
            }
        }

        if (uploadUrl == null) {
            val uploadSessionRequest = SessionRequest()
            uploadSessionRequest.item = SessionItem()
            uploadSessionRequest.item!!.fileSystemInfo = FileTimestamps()
            // Timestamps travel in the session request itself, which is why this path, unlike
            // uploadSimple, does not call setClientTimestamp afterwards.
            uploadSessionRequest.item!!.fileSystemInfo!!.lastModified = Date(localFile.lastModified())
            uploadSessionRequest.item!!.fileSystemInfo!!.created = uploadSessionRequest.item!!.fileSystemInfo!!.lastModified

            val createUploadSession = oneDriveService.createUploadSession(
                driveId!!,
                folderEntry.id!!,
                localFile.getName(),
                uploadSessionRequest
            )
            val response = createUploadSession.execute()
            if (!response.isSuccessful) {
                throw HttpException(response)
            }

            val session = response.body() as UploadSession
            FileLogger.debug("New upload session url {}", session.uploadUrl)
            uploadUrl = session.uploadUrl
        }

        // Saved before the first chunk so that, if this call ends mid-upload, the next call finds
        // the URL and can resume.
        stateStore.saveUploadState(localFile, uploadUrl, remotePath)

        // Example for a 52,428,800-byte file from offset 0: chunks cover bytes 0-20971519,
        // 20971520-41943039 and 41943040-52428799, the last one 10,485,760 bytes long.
        val chunkSize = (20 * 1024 * 1024).toLong()
        var driveItem: DriveItem? = null

        while (offset < length) {
            // Compared against the values read before the loop, so an edit made while chunks are
            // in flight is caught at the next chunk boundary.
            if (localFile.length() != length || localFile.lastModified() != lastModified) {
                throw FileChangedDuringUploadException(
                    "File changed during transfer, upload aborted:" + localFile.getRawPath()
                )
            }

            val bytesToSend = minOf(chunkSize, length - offset)
            // Only the final chunk returns an item; earlier ones return null on 202, so driveItem
            // ends up holding the last chunk's result.
            driveItem = uploadChunk(uploadUrl!!, localFile, offset, bytesToSend, length, listener)
            offset += bytesToSend
        }

        // State is cleared before the checks below, so a failure after this point starts a new
        // session next time.
        stateStore.saveUploadState(localFile, null, remotePath)
        OneDriveConnection.itemLogger.logItem(driveItem)
        // Null means the last PUT returned no item, or the loop never ran because the resume
        // offset was already at or past the file length.
        if (driveItem == null) {
            throw NonFatalRemoteException("Cannot upload " + localFile.getRawPath())
        }

        val expectedName = localFile.getName()
        val actualName = driveItem.name
        // When the server stored the file under a different name, the item is renamed with
        // updateItem and the reply is checked again; any failure of that rename throws
        // NonFatalRemoteException.
        if (!TextUtils.equals(expectedName, actualName)) {
            FileLogger.warn("OneDrive stored file under a wrong name: {}, should be {}. Fix it!", actualName, expectedName)
            val update = DriveItem()
            update.name = expectedName
            val updateRequest = oneDriveService.updateItem(driveId!!, driveItem.id!!, update)
            val response = updateRequest.execute()
            if (!response.isSuccessful) {
                FileLogger.error(
                    "Failed to fix file name for {}, http code: {}, http errorBody: {}",
                    remotePath,
                    response.code(),
                    response.errorBody()!!.string()
                )
                throw NonFatalRemoteException("Cannot upload " + localFile.getRawPath())
            }

            driveItem = response.body() as DriveItem?
            if (driveItem == null) {
                FileLogger.error("Failed to fix file name for {}", remotePath)
                throw NonFatalRemoteException("Cannot upload " + localFile.getRawPath())
            }

            if (!TextUtils.equals(expectedName, driveItem.name)) {
                FileLogger.error("Failed to fix name of uploaded file: {} => {}", driveItem.name, expectedName)
                throw NonFatalRemoteException("Cannot upload " + localFile.getRawPath())
            }
        }

        return RemoteItem.factory.fromItem(folderEntry.path, driveItem, remoteConnection.usesGraphApi())
    }

    /**
     * Uploads the whole file in one request, with ProgressRequestBody streaming the opened file
     * and reporting to listener; upload uses it for files up to 4 MiB. On success the timestamps
     * are set through setClientTimestamp, which still returns the uploaded item if that update
     * fails.
     */
    private fun uploadSimple(folderEntry: RemoteItem, localFile: StorageFile, listener: ProgressListener2): RemoteItem? {
        var inputStream: InputStream? = null
        try {
            inputStream = localFile.openInputStream()
            val fileSize = localFile.length()
            val fileRequestBody = ProgressRequestBody(inputStream, fileSize, listener)
            val driveId = if (folderEntry.driveId != null) folderEntry.driveId else remoteConnection.defaultDriveId
            val uploadRequest = oneDriveService.uploadContent(driveId!!, folderEntry.id!!, localFile.getName(), fileRequestBody)
            val response = uploadRequest.execute()
            if (!response.isSuccessful) {
                val httpCode = response.code()
                if (httpCode == 401 && localFile.getName().length > 120) {
                    // HTTP 401 together with a long file name is treated as "name too long"
                    throw NonFatalRemoteException(
                        "Cannot upload " + localFile.getRawPath() + ", file name too long for OneDrive"
                    )
                }
                // Status 507 becomes a RemoteException, which isRetryable does not match by type;
                // every other failure throws HttpException, which upload retries.
                if (httpCode == 507) {
                    throw RemoteException(
                        "Cannot upload " + localFile.getRawPath() + " (" + httpCode + " " + response.message() + ")"
                    )
                }
                throw HttpException(response)
            }

            val file = response.body() as DriveItem?
            OneDriveConnection.itemLogger.logItem(file)
            if (file == null) {
                throw NonFatalRemoteException("Cannot upload " + localFile.getRawPath())
            }

            val uploaded = RemoteItem.factory.fromItem(folderEntry.path, file, remoteConnection.usesGraphApi())
            return setClientTimestamp(folderEntry, uploaded, localFile.getName(), localFile.lastModified())
        } finally {
            // The file stream is closed whether the request succeeds or throws.
            AppUtils.closeQuietly(inputStream)
        }
    }

    @Throws(
        NonFatalRemoteException::class,
        UploadHttpException::class,
        MalformedURLException::class,
        ProtocolException::class
    )
    /**
     * PUTs bytes offset to offset+length-1 of the file to the session URL over a plain
     * HttpURLConnection, opening the file afresh and skipping to offset. Returns the final
     * DriveItem on 200 or 201, null on 202 when more bytes are expected, and throws for any other
     * status. The OkHttp client and its User-Agent header are not used for these requests.
     */
    private fun uploadChunk(
        uploadUrl: String,
        localFile: StorageFile,
        offset: Long,
        length: Long,
        fileSize: Long,
        listener: ProgressListener2
    ): DriveItem? {
        val urlConn = URL(uploadUrl).openConnection() as HttpURLConnection
        urlConn.doOutput = true
        urlConn.doInput = true
        urlConn.connectTimeout = 60 * 1000
        urlConn.readTimeout = 60 * 1000
        urlConn.requestMethod = "PUT"
        urlConn.addRequestProperty("Content-Type", "application/octet-stream")
        urlConn.addRequestProperty("Content-Length", length.toString())
        // Content-Range uses inclusive ends: offset 20971520 and length 20971520 of a
        // 52428800-byte file give "bytes 20971520-41943039/52428800".
        val end = offset + length - 1
        urlConn.addRequestProperty("Content-Range", "bytes $offset-$end/$fileSize")

        FileLogger.debug("---> HTTP {} {}", urlConn.requestMethod, urlConn.url)
        val start = System.currentTimeMillis()

        val wr = urlConn.outputStream as OutputStream
        var remaining = length
        val file = localFile.openInputStream()
        // skip may move fewer bytes than asked; a short skip throws IOException so no bytes from
        // the wrong position are sent for this range.
        val skipped = file.skip(offset)
        if (skipped != offset) {
            throw IOException("Failed to skip to offset, wanted=$offset actual=$skipped")
        }

        val inputStream = ProgressInputStream(file, false, offset, localFile.length(), listener)
        val buffer = ByteArray(8192)
        var bytesRead: Int
        do {
            // Each read asks for at most the bytes left in this chunk, capped at the 8192-byte
            // buffer, so the body never exceeds Content-Length; with 5000 bytes left it asks for
            // 5000.
            bytesRead = inputStream.read(buffer, 0, if (remaining > buffer.size) buffer.size else remaining.toInt())
            if (bytesRead <= 0) {
                break
            }
            wr.write(buffer, 0, bytesRead)
            remaining -= bytesRead.toLong()
        } while (remaining > 0)

        inputStream.close()
        // The request body has to be complete before the status is read below.
        wr.close()

        // 200 and 201 return the uploaded item, 202 means further chunks are expected
        val code = urlConn.responseCode
        FileLogger.debug("<--- HTTP {} {} ({}ms)", code, urlConn.url, System.currentTimeMillis() - start)
        when (code) {
            200, 201, 202 -> {
                val gson = GsonProvider.gson
                if (code == 202) {
                    // The 202 body is parsed only for logging; uploadChunked advances by the bytes
                    // it sent, not by the ranges given here.
                    val u = gson.fromJson(InputStreamReader(urlConn.inputStream), UploadSession::class.java)
                    FileLogger.verbose("nextExpectedRanges: {}", u.nextExpectedRanges)
                    FileLogger.verbose(jGJSihrGZSfnk.XEPnNazi, u.expirationDateTime)
                    urlConn.inputStream.close()
                    FileLogger.debug("{} {} bytes uploaded [{}-{}]...", localFile.getRawPath(), length, offset, offset + length - 1)
                    return null
                }

                val item = gson.fromJson(InputStreamReader(urlConn.inputStream), DriveItem::class.java)
                urlConn.inputStream.close()
                return item
            }
        }

        // Same mapping as uploadSimple: 401 with a name over 120 characters and 507 get their own
        // exceptions, and every other status throws UploadHttpException, which upload retries.
        if (code == 401 && localFile.getName().length > 120) {
            // HTTP 401 together with a long file name is treated as "name too long"
            throw NonFatalRemoteException("Cannot upload " + localFile.getRawPath() + ", file name too long for OneDrive")
        }
        if (code == 507) {
            throw RemoteException(
                "Cannot upload " + localFile.getRawPath() + " (" + code + " " + urlConn.responseMessage + ")"
            )
        }

        throw UploadHttpException("Unexpected http response: $code ${urlConn.responseMessage}")
    }

    /**
     * Polls the copy monitor URL until the server reports completion, passing progress to listener
     * as a share of fileSize. Returns on a completed status or 100 percent, throws HttpException
     * on a non-2xx reply or a failed status, and only logs other errors from a single poll, such
     * as unreadable JSON, before polling again.
     */
    @Throws(HttpException::class)
    private fun monitorCopyProgress(location: String, fileSize: Long, listener: ProgressListener2) {
        FileLogger.debug("Copy progress monitor URL: {}", location)

        val http = remoteConnection.httpClient
        val req = Request.Builder()
            .url(location)
            .header("User-Agent", USER_AGENT)
            .build()

        // Polls the monitor URL at most 120 times, one second apart
        val maxIterations = 120
        // If the copy has not finished after 120 polls, the method throws IllegalStateException.
        for (i in 0 until maxIterations) {
            var resp: Response? = null
            try {
                resp = http.newCall(req).execute()
                if (!resp.isSuccessful) {
                    throw HttpException(resp)
                }

                val jsonOutput = resp.body!!.string()
                FileLogger.verbose("Copy progress: {}", jsonOutput)
                val progress = Gson().fromJson(jsonOutput, CopyProgress::class.java)
                // Either signal ends the wait: a completed status, or a percentage of 100 or more
                // even when status is absent.
                if ("completed" == progress.getStatus() || progress.getPercentageComplete() >= 100.0) {
                    return
                }
                if ("failed" == progress.getStatus()) {
                    throw HttpException(resp)
                }

                // Example: 37.5 percent of an 8,000,000-byte file reports 3,000,000 bytes.
                listener.onProgress((progress.getPercentageComplete() / 100.0 * fileSize).toLong())
            } catch (e: HttpException) {
                FileLogger.debug("Fail to fetch OneDrive copy progress", e)
                throw e
            } catch (e: Exception) {
                FileLogger.debug("Fail to fetch OneDrive copy progress", e)
            } finally {
                AppUtils.closeQuietly(resp)
            }

            try {
                // An interrupt during the pause is ignored and polling goes on.
                Thread.sleep(1000)
            } catch (ignored: InterruptedException) {
            }
        }
        throw IllegalStateException("OneDrive copy did not complete: $location")
    }

    /** OneDrive copy progress, filled in by Gson. */
    @Suppress("unused")
    private class CopyProgress {
        @SerializedName("operation")
        private var operation: String? = null

        /**
         * Stays 0.0 when the reply has no percentageComplete, which never meets the 100 check.
         */
        @SerializedName("percentageComplete")
        private var percentageComplete = 0.0

        @SerializedName("status")
        private var status: String? = null

        fun getPercentageComplete(): Double = percentageComplete
        fun getStatus(): String? = status
    }

    /**
     * Returns the uploaded or copied item for localFile in folderEntry. A remote copy is tried
     * only when remoteFile is non-null and the file exceeds 1,048,576 bytes. The transfer then
     * runs at most six attempts with a 3-second pause before each retry; only failures isRetryable
     * accepts are retried, and the last error is rethrown.
     */
    fun upload(folderEntry: RemoteItem, localFile: StorageFile, remoteFile: RemoteFileInfo?, listener: ProgressListener2): RemoteItem? {
        if (remoteFile != null && localFile.length() > 1024 * 1024) {
            val result = tryRemoteCopy(folderEntry, localFile, remoteFile, listener)
            if (result != null) {
                return result
            }
        }

        val fileSize = localFile.length()
        // Set by each attempt, so a retry event names the method of the failed attempt before it:
        // a 10 MiB file that failed once logs "uploadchunk-retry".
        var logSuffix = "upload-"
        var failureCount = 0
        var uploadError: Exception? = null
        var result: RemoteItem? = null
        // Example: six retryable failures leave failureCount at 6, so the loop exits with
        // uploadError set, logs retry-fail and throws the sixth error.
        while (failureCount < 6) {
            SyncState.getInstance().setCurrentFile(null)

            if (failureCount > 0) {
                FileLogger.warn(DoGMnRawJuE.SflT, failureCount + 1, localFile.getRawPath(), folderEntry.path)
                AppUtils.logAnalyticsEvent(logSuffix + "retry")
                try {
                    Thread.sleep(3000)
                } catch (ignored: InterruptedException) {
                }
            }

            try {
                if (fileSize <= 4 * 1024 * 1024) {
                    logSuffix = "uploadsimple-"
                    result = uploadSimple(folderEntry, localFile, listener)
                } else {
                    logSuffix = "uploadchunk-"
                    result = uploadChunked(folderEntry, localFile, listener)
                }
                if (failureCount > 0) {
                    AppUtils.logAnalyticsEvent(logSuffix + "retry-success")
                }
                // A success clears the error of earlier attempts so nothing is thrown below.
                uploadError = null
            } catch (e: UserCancelException) {
                // Cancellation ends the loop without a retry; its catch comes before the generic
                // one, so isRetryable never sees it.
                uploadError = e
            } catch (e: ProgressInputStream.ProgressIOException) {
                // A read failure of the local file during transfer is logged, turned into
                // NonFatalRemoteException and not retried.
                FileLogger.error("I/O error while uploading file {}", localFile.getRawPath(), e)
                uploadError = NonFatalRemoteException(XUfojPqdIIdlWW.Zzl + localFile.getRawPath())
            } catch (e: Exception) {
                uploadError = e
                FileLogger.warn("Exception", e)
                if (isRetryable(e)) {
                    failureCount++
                    continue
                }
            }
            // Reached after a success or a failure that isn't retried.
            break
        }

        if (uploadError != null) {
            if (failureCount > 0) {
                AppUtils.logAnalyticsEvent(logSuffix + "retry-fail")
            }
            throw uploadError
        }

        return result
    }

    companion object {
        /**
         * Sent on the OkHttp requests made here for session status and copy monitoring.
         */
        private const val USER_AGENT = "ISV|ExampleVendor|Autosync/1.0"
    }
}
