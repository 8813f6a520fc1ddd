/*
 * Downloads a Google Drive file to a local file for sync. downloadFile looks the entry up by path
 * and turns away Drive shortcuts, native Google formats and restricted entries. It creates empty
 * files directly, and otherwise calls downloadChunked, mapping HTTP and I/O failures to
 * NonFatalRemoteException. downloadChunked fetches the content in ranged chunks through
 * downloadRange, tries each chunk up to three times, appends it to the target and saves resume
 * state after every chunk so a later call can continue. The Context used for messages is injected
 * by AppDependencies in the constructor.
 */
package com.cylenex.drive;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.SkipGoogleDocsRemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import kotlin.text.StringsKt;

import org.apache.commons.codec.digest.zaBF.YuZyPoalVaKtc;

import app.core.AppDependencies;
import app.core.AppUtils;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;
import app.core.ProgressListener2;
import app.core.ProgressOutputStream;
import app.core.RemoteFileInfo;
import app.core.ResumeStateStore;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.SystemInfo;
import kotlin.Unit;

public final class FileDownloader {
    private final DriveConnection connection;
    public Context context;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Milliseconds to wait before each retry of a failed chunk, so a chunk that fails all three
     * attempts spends 6000 ms waiting.
     */
    private static final long DOWNLOAD_AUTO_RETRY_WAIT_TIME = 3000;

    public FileDownloader(DriveConnection driveConnection) {
        Intrinsics.checkNotNullParameter(driveConnection, "remoteConnection");
        this.connection = driveConnection;
        // Fills the context field; getContext throws if this has not happened.
        AppDependencies.inject(this);
    }

    public final Context getContext() {
        Context context = this.context;
        if (context != null) {
            return context;
        }
        // This call always throws, so the null return is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("context");
        return null;
    }

    /**
     * Checks run in a fixed order: existence, file type, download support, restriction, then size.
     * Each refusal is a NonFatalRemoteException or a SkipGoogleDocsRemoteException.
     */
    public final void downloadFile(RemoteFileInfo fileInfo, File targetFile, ProgressListener2 progressListener) throws RemoteException, IOException {
        Intrinsics.checkNotNullParameter(fileInfo, "remoteEntry");
        Intrinsics.checkNotNullParameter(targetFile, "localFile");
        Intrinsics.checkNotNullParameter(progressListener, "listener");
        DriveEntry entry = this.connection.lookupFile(fileInfo.getPath());
        if (entry == null) {
            throw new NonFatalRemoteException("File does not exist in Google Drive");
        }
        String fileMimeType = entry.getMimeType();
        // Shortcuts are tested first because their MIME type also starts with the Google Apps
        // prefix tested below, and would otherwise get the generic skip.
        if (fileMimeType != null && Intrinsics.areEqual(fileMimeType, "application/vnd.google-apps.shortcut")) {
            FileLogger.debug("downloadFile: {} mimeType: {}", entry.getPath(), fileMimeType);
            throw new SkipGoogleDocsRemoteException("Google Drive shortcuts cannot be downloaded");
        } else if (fileMimeType != null && StringsKt.startsWith(fileMimeType, "application/vnd.google-apps.", false)) {
            FileLogger.debug("downloadFile: {} mimeType: {}", entry.getPath(), fileMimeType);
            throw new SkipGoogleDocsRemoteException();
        } else {
            String displayName = fileInfo.getRev();
            long fileSize = entry.getSize();
            // When the remote info has no revision or the entry has no download link, fresh
            // metadata is fetched only to confirm that Drive gives a size and a link; neither the
            // entry nor fileSize is updated from it.
            if (displayName == null || entry.getWebContentLink() == null) {
                Drive.Files.Get get = this.connection.driveService().files().get(entry.getId()).setFields("id,size,md5Checksum,mimeType,webContentLink").setSupportsAllDrives(Boolean.TRUE);
                DriveConnection driveConnection = this.connection;
                Intrinsics.checkNotNull(get);
                com.google.api.services.drive.model.File driveFile = (com.google.api.services.drive.model.File) driveConnection.executeRequest(get);
                FileLogger.debug("downloadFile: {} size: {} md5: {} mimeType: {} webContentLink: {}", entry.getPath(), driveFile.getSize(), driveFile.getMd5Checksum(), driveFile.getMimeType(), driveFile.getWebContentLink());
                if (driveFile.getSize() == null || driveFile.getWebContentLink() == null) {
                    throw new NonFatalRemoteException("Google Drive does not support download of this file");
                }
            }
            if (entry.isRestricted()) {
                throw new NonFatalRemoteException(getContext().getString(StringResources.RESTRICTED_FILE));
            } else if (fileSize == 0) {
                FileLogger.debug("Creating empty file {}", targetFile.getPath());
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    throw new NonFatalRemoteException((Throwable) e);
                }
            } else {
                try {
                    downloadChunked(entry, targetFile, false, progressListener);
                } catch (HttpResponseException e) {
                    // Only 403 responses are examined further; any other status is wrapped as it
                    // is.
                    if (e.getStatusCode() != 403) {
                        throw new NonFatalRemoteException((Throwable) e);
                    }
                    ServerError error = ServerError.parser.parse(e.getContent());
                    if (error != null && error.getErrors() != null) {
                        ServerError.ErrorDetail[] errors = error.getErrors();
                        Intrinsics.checkNotNull(errors);
                        boolean isEmpty = true;
                        if (errors.length != 0) {
                            isEmpty = false;
                        }
                        if (!isEmpty) {
                            ServerError.ErrorDetail[] errors2 = error.getErrors();
                            Intrinsics.checkNotNull(errors2);
                            // Only the first error's reason is checked. For
                            // cannotDownloadAbusiveFile, the whole chunked download runs once more
                            // with acknowledgeAbuse set, after a one-second pause. A second
                            // failure is reported with the server's display string when the body
                            // parses.
                            if (TextUtils.equals(errors2[0].getReason(), "cannotDownloadAbusiveFile")) {
                                FileLogger.warn("cannotDownloadAbusiveFile error, retry with acknowledgeAbuse=true", (Throwable) e);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                }
                                try {
                                    downloadChunked(entry, targetFile, true, progressListener);
                                    return;
                                } catch (HttpResponseException e1) {
                                    ServerError errorResponse = ServerError.parser.parse(e1.getContent());
                                    if (errorResponse != null) {
                                        throw new NonFatalRemoteException(errorResponse.toDisplayString(), (Throwable) e1);
                                    }
                                    throw new NonFatalRemoteException((Throwable) e1);
                                }
                            }
                            throw new NonFatalRemoteException((Throwable) e);
                        }
                    }
                    throw new NonFatalRemoteException((Throwable) e);
                } catch (IOException e) {
                    // A missing file is reported with a localized message naming Google Drive and
                    // the parent folder of the remote entry.
                    if (e instanceof FileNotFoundException) {
                        String message = StringTemplate.from(getContext(), StringResources.FILE_NOT_FOUND_IN_FOLDER).put("cloud_name", "Google Drive").put("folder_name", fileInfo.getParentFolder()).format().toString();
                        throw new NonFatalRemoteException(message);
                    }
                    throw new NonFatalRemoteException((Throwable) e);
                }
            }
        }
    }

    private final void downloadChunked(DriveEntry driveEntry, File file, boolean acknowledgeAbuse, ProgressListener2 progressListener) throws RemoteException, IOException {
        ResumeStateStore resumeStateStore = new ResumeStateStore();
        long position;
        // Start over unless a matching download state was saved for this file
        if (resumeStateStore.loadDownloadState(file, driveEntry.getRev(), driveEntry.getSize(), driveEntry.getModifiedTime()).isEmpty()) {
            if (file.exists()) {
                file.delete();
            }
            position = 0;
        } else {
            // Resumes at the target's current length, since saved state is written only after
            // whole chunks have been added to it.
            position = file.length();
        }
        long size = driveEntry.getSize();
        // 20 MiB per request (20 × 1024 × 1024 bytes).
        long chunkSize = 20971520;
        // On devices whose manufacturer is QUALCOMM, in any letter case, resume is dropped and the
        // file is fetched from 0 in a single range covering its whole size.
        if (StringsKt.equals("QUALCOMM", SystemInfo.getInstance().manufacturer, true)) {
            if (file.exists()) {
                file.delete();
            }
            position = 0;
            chunkSize = size;
        }
        // With size 50,000,000 the ranges are 0-20971519, 20971520-41943039 and 41943040-49999999,
        // the last one 8,056,960 bytes long; a size of 0 skips the loop entirely.
        while (position < size) {
            // Every chunk is written to the same side file next to the target, named with a ".c"
            // suffix, and that file is overwritten on each attempt.
            File chunkFile = new File(file.getPath() + ".c");
            long min = Math.min(chunkSize, size - position);
            FileLogger.debug("Downloading {}, bytes {}-{}", chunkFile.getPath(), Long.valueOf(position), Long.valueOf((position + min) - 1));
            int attempt = 0;
            Exception exception = null;
            while (attempt < 3) {
                SyncState.getInstance().setCurrentFile(null);
                if (attempt > 0) {
                    FileLogger.debug("RETRY({}) Downloading {}, bytes {}-{}", Integer.valueOf(attempt + 1), chunkFile.getPath(), Long.valueOf(position), Long.valueOf((position + min) - 1));
                    AppUtils.INSTANCE.logAnalyticsEvent("download-retry", null);
                    try {
                        Thread.sleep(DOWNLOAD_AUTO_RETRY_WAIT_TIME);
                    } catch (InterruptedException e) {
                    }
                }
                try {
                    downloadRange(driveEntry, chunkFile, position, min, size, acknowledgeAbuse, progressListener);
                    if (attempt > 0) {
                        AppUtils.INSTANCE.logAnalyticsEvent("download-retry-success", null);
                    }
                    // Clearing the exception marks success, so the checks after the loop treat the
                    // chunk as done.
                    exception = null;
                    break;
                } catch (SocketTimeoutException e) {
                    exception = e;
                    FileLogger.warn("Exception", (Throwable) exception);
                } catch (SocketException e) {
                    exception = e;
                    FileLogger.warn("Exception", (Throwable) exception);
                } catch (HttpResponseException e) {
                    FileLogger.warn("Exception", (Throwable) e);
                    ServerError error = ServerError.parser.parse(e.getContent());
                    if (error == null || error.getErrors() == null) {
                        throw e;
                    } else if (error.getErrors().length == 0) {
                        throw e;
                    } else if (TextUtils.equals(error.getErrors()[0].getReason(), "rateLimitExceeded")) {
                        exception = new NonFatalRemoteException(YuZyPoalVaKtc.KMGJMEGHYy, (Throwable) e);
                    } else {
                        throw e;
                    }
                }
                attempt++;
            }
            if (exception != null) {
                AppUtils.INSTANCE.logAnalyticsEvent("download-retry-fail", null);
                // After three failed attempts the last exception is rethrown unchanged, even when
                // it is checked, instead of being wrapped.
                throw sneakyThrow(exception);
            } else if (position == 0) {
                if (chunkFile.renameTo(file)) {
                    position = file.length();
                } else {
                    File downloadStateFile = resumeStateStore.downloadStateFile(file);
                    if (downloadStateFile.exists()) {
                        downloadStateFile.delete();
                    }
                    throw new RemoteException("Cannot rename " + chunkFile.getPath() + " to " + file.getPath());
                }
            } else {
                // Later chunks are appended to the target by copyChunk, whose returned byte count
                // advances the position.
                position += resumeStateStore.copyChunk(file, chunkFile);
                chunkFile.delete();
            }
            // Saving after each chunk lets an interrupted download resume at the last finished
            // chunk; it stores the same revision, size and modified time that loadDownloadState is
            // given above.
            resumeStateStore.saveDownloadState(file, driveEntry.getRev(), driveEntry.getSize(), driveEntry.getModifiedTime());
            FileLogger.debug("{}: {} bytes downloaded and saved...", file.getPath(), Long.valueOf(file.length()));
        }
        // Once all bytes are in place, the resume state is removed.
        File downloadStateFile = resumeStateStore.downloadStateFile(file);
        if (downloadStateFile.exists()) {
            downloadStateFile.delete();
        }
    }

    /**
     * Fetches bytes start through start+length-1 of the entry into the given file, using an
     * inclusive HTTP Range header. The progress stream is given start and totalSize, so reported
     * progress covers the whole file.
     */
    private final void downloadRange(DriveEntry driveEntry, File file, long start, long length, long totalSize, boolean acknowledgeAbuse, ProgressListener2 progressListener) throws RemoteException, IOException {
        ProgressOutputStream out = new ProgressOutputStream(new FileOutputStream(file), true, start, totalSize, progressListener);
        Drive.Files.Get get = this.connection.driveService().files().get(driveEntry.getId());
        HttpHeaders headers = new HttpHeaders();
        headers.setRange("bytes=" + start + "-" + ((start + length) - 1));
        get.setRequestHeaders(headers);
        // Direct download sends a single request instead of the downloader's own ranged requests,
        // so the Range header above decides which bytes arrive.
        get.getMediaHttpDownloader().setDirectDownloadEnabled(true);
        if (acknowledgeAbuse) {
            get.setAcknowledgeAbuse(Boolean.TRUE);
        }
        try {
            get.executeMediaAndDownloadTo(out);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable th) {
            // The stream is closed on both paths, and any failure while closing is attached to the
            // original error.
            CloseableKt.closeFinally(out, th);
            throw th;
        }
        CloseableKt.closeFinally(out, null);
    }

    // Rethrows any exception without declaring it, as Kotlin does
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
