/*
 * Uploads a local file into a Dropbox folder by one of three routes: a server-side copy, a
 * single-request upload, or a resumable chunked upload session. upload is the entry point. For
 * files over 1 MiB that come with an existing remote entry, it first tries copyExistingRemote.
 * Otherwise it sends files over 10 MiB through uploadChunked and smaller ones through
 * uploadSimple, retrying up to three times. uploadChunked saves the session id and byte offset
 * through UploadState after each chunk, so a later call can resume from that point. Dropbox write
 * errors become RemoteException or NonFatalRemoteException, and sneakyThrow lets checked
 * exceptions escape undeclared.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;
import com.dropbox.core.BadRequestException;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadSessionAppendErrorException;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.files.WriteMode;
import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;
import com.cylenex.autosync.progress.ProgressInputStream;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.FileChangedDuringUploadException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.UserCancelException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import com.dropbox.core.DbxUploader;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionStartResult;

public final class DropboxUploader {
	public static final Companion Companion = new Companion();

	/**
	 * Connection that supplies the per-path Dropbox client and handles token refresh and the
	 * remote file lookup and removal used below.
	 */
	public final DropboxConnection remote;

	public DropboxUploader(DropboxConnection remoteConnection) {
		remote = remoteConnection;
	}

	/**
	 * Returns true only when the copy call succeeds; false tells upload to fall back to a real
	 * upload. A failure to delete the old target is logged and ignored, so the copy is still
	 * attempted.
	 */
	private final boolean copyExistingRemote(String remoteFolder, StorageFile storageFile, RemoteFileInfo existingRemote) {
		// Only Dropbox entries carry a remote path that can serve as the copy source.
		if (!(existingRemote instanceof DropboxEntry)) {
			return false;
		}

		String existingRemotePath = ((DropboxEntry) existingRemote).getPath();
		String path = new File(remoteFolder, storageFile.getName()).getPath();
		try {
			if (remote.lookupFile(path) != null) {
				remote.removeFile(path);
			}
		} catch (Exception e) {
			FileLogger.error("Can't delete old existing file {}", path, e);
		}

		DbxClientV2 client = remote.getClientFor(path);
		FolderPairRegistry.RootNames pathUtils = FolderPairRegistry.PathUtils;
		// Both source and target go through the same normalization as the upload paths, so the
		// copy addresses the same namespace.
		String fixedSourcePath = pathUtils.normalize(existingRemotePath);
		String fixedTargetPath = pathUtils.normalize(path);
		try {
			FileLogger.debug("Remote copy {} => {}", existingRemotePath, path);
			client.files().copyV2(fixedSourcePath, fixedTargetPath);
			return true;
		} catch (Exception e) {
			FileLogger.error("Can't copy existing file with same hash {} => {}", existingRemotePath, path, e);
			return false;
		}
	}

	/**
	 * Each chunk is at most 20 MiB. For a 50 MiB file (52428800 bytes): the session starts with
	 * 20971520 bytes, an append raises the offset to 41943040, and the remaining 10485760 bytes go
	 * with the finish call. For a 15 MiB file, the start call sends everything, and the finish
	 * call then sends 0 bytes.
	 */
	private final void uploadChunked(String remoteFolder, StorageFile storageFile, ProgressListener2 progressListener) {
		try {
			long fileSize = storageFile.length();
			long fileMtime = storageFile.lastModified();
			String fileName = storageFile.getName();
			String filePath = new File(remoteFolder, fileName).getPath();
			UploadState uploadState = new UploadState();
			// Saved state from an earlier interrupted run. If it has no session id, the upload
			// starts from offset 0.
			Properties properties = uploadState.load(storageFile);
			String sessionId = properties.getProperty("uploadSessionId");
			InputStream stream = null;
			long offset;
			if (sessionId != null) {
				// resume an interrupted upload session
				String offsetProperty = properties.getProperty("offset");
				if (offsetProperty == null) {
					offset = 0L;
				} else {
					try {
						// A saved offset that is not a number, such as "abc", drops the session
						// and restarts from byte 0.
						offset = Long.parseLong(offsetProperty);
					} catch (NumberFormatException e) {
						FileLogger.debug("Unexpected offset={}", e);
						sessionId = null;
						offset = 0L;
					}
					// saved offset beyond the file end => start from zero
					if (offset > fileSize) {
						sessionId = null;
						offset = 0L;
					}
				}
			} else {
				offset = 0L;
			}

			DbxClientV2 client = remote.getClientFor(filePath);
			String remotePath = FolderPairRegistry.PathUtils.normalize(filePath);

			// Log new upload or resumption
			FileLogger.debug("Start chunk upload {}, offset={}, uploadSessionId={}", storageFile.getRawPath(), offset, sessionId);

			DbxApiException error = null;
			// Each of the up to three attempts reopens the file, because the finally block closes
			// the stream. A recoverable server error leaves error set, and the next attempt
			// resumes from the corrected offset or from 0.
			for (int attempt = 0; attempt < 3; attempt++) {
				try {
					stream = storageFile.openInputStream();
					// seek to the right offset
					long skipped = stream.skip(offset);
					if (skipped != offset) {
						throw new IOException("Failed to skip to offset, wanted=" + offset + " actual=" + skipped);
					}
					stream = new ProgressInputStream(stream, false, offset, fileSize, progressListener);
					// The second clause lets an empty file enter the loop once, so a session is
					// still opened and finished with zero bytes.
					while (offset < fileSize || offset == 0L && fileSize == 0L) {
						// the file must stay unchanged until all chunks are sent
						if (storageFile.length() != fileSize || storageFile.lastModified() != fileMtime) {
							throw new FileChangedDuringUploadException("File changed during transfer, upload aborted:" + storageFile.getRawPath());
						}
						// Refreshed before every chunk, so each request in a long upload uses a
						// current token.
						remote.refreshAccessToken();
						if (sessionId == null) {
							// create a new upload session with the first chunk (at most 20 MiB)
							long firstChunkSize = Math.min(20971520L, fileSize - offset);
							try (DbxUploader start = client.files().uploadSessionStart()) {
								sessionId = ((UploadSessionStartResult) start.uploadAndFinish(stream, firstChunkSize)).getSessionId();
								offset += firstChunkSize;
								// Persisting right after the session starts lets a later run
								// resume with this session id.
								uploadState.save(storageFile, offset, sessionId, filePath);
							}
						}
						UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
						long chunkSize = Math.min(20971520L, fileSize - offset);
						offset += chunkSize;
						// Offset has already been advanced, so equality here means this chunk is
						// the last one and must go through the finish call.
						if (offset < fileSize) {
							try (DbxUploader appendV2 = client.files().uploadSessionAppendV2(cursor)) {
								appendV2.uploadAndFinish(stream, chunkSize);
								uploadState.save(storageFile, offset, sessionId, filePath);
							}
						} else {
							// the last chunk closes the session and commits the file
							CommitInfo commitInfo = CommitInfo.newBuilder(remotePath).withMode(WriteMode.OVERWRITE).withClientModified(new Date(storageFile.lastModified())).build();
							try (DbxUploader finish = client.files().uploadSessionFinish(cursor, commitInfo)) {
								finish.uploadAndFinish(stream, chunkSize);
							}
							break;
						}
					}
					// Reached only after the finish call succeeds. Clearing error means an earlier
					// recovered failure is not rethrown.
					error = null;
					break;
				} catch (ProgressInputStream.ProgressIOException e) {
					FileLogger.error("I/O error while uploading file {}", storageFile.getRawPath(), e);
					throw new NonFatalRemoteException("File unreadable: " + storageFile.getRawPath());
				} catch (UploadSessionAppendErrorException e) {
					error = e;
					if (e.errorValue.isIncorrectOffset()) {
						// server offset into the stream doesn't match our offset. Continue from
						//  the offset expected by the server on the next attempt.
						offset = e.errorValue.getIncorrectOffsetValue().getCorrectOffset();
						uploadState.save(storageFile, offset, sessionId, filePath);
						FileLogger.warn("Server reports wrong offset: correct offset is: {}", offset, e);
					} else if (e.errorValue.isNotFound()) {
						// do a complete re-upload the next time
						sessionId = null;
						offset = 0L;
						uploadState.save(storageFile, 0L, null, filePath);
						FileLogger.warn("Server reports not_found (invalid upload session id)", e);
						// The error is kept so that it is rethrown if no later attempt
						// completes the upload.
						error = e;
					} else {
						// Append errors other than a wrong offset or a missing session are not
						// retried. This throw skips the state reset after the loop, so the saved
						// session stays on disk.
						throw e;
					}
				} catch (UploadSessionFinishErrorException e) {
					error = e;
					if (e.errorValue.isLookupFailed() && e.errorValue.getLookupFailedValue().isIncorrectOffset()) {
						// server offset into the stream doesn't match our offset. Continue from
						//  the offset expected by the server on the next attempt.
						offset = e.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
						uploadState.save(storageFile, offset, sessionId, filePath);
						FileLogger.warn("Server reports wrong offset: correct offset is: {}", offset, e);
					} else if (e.errorValue.isLookupFailed() && e.errorValue.getLookupFailedValue().isNotFound()) {
						// do a complete re-upload the next time
						sessionId = null;
						offset = 0L;
						uploadState.save(storageFile, 0L, null, filePath);
						FileLogger.warn("Server reports not_found (invalid upload session id)", e);
						error = e;
					} else {
						// Finish errors that are neither lookup problems nor path errors are
						// rethrown unchanged.
						if (!e.errorValue.isPath()) {
							throw e;
						}
						FileLogger.error("Cannot upload '{}'", storageFile.getRawPath(), e);
						if (e.errorValue.isPath()) {
							WriteError reason = e.errorValue.getPathValue();
							if (reason.isDisallowedName()) {
								throw new NonFatalRemoteException("Cannot upload '" + storageFile.getRawPath() + "'. File name disallowed by Dropbox");
							}
							if (reason.isInsufficientSpace()) {
								// Insufficient space raises RemoteException rather than
								// NonFatalRemoteException, using the localized write-error text
								// with the cloud name filled in.
								throw new RemoteException("Cannot upload '" + storageFile.getRawPath() + "'. " + StringTemplate.from(AppContext.get().getString(StringResources.message_write_error)).put("cloud_name", AppContext.get().getString(StringResources.cloud_name)).format());
							}
						}
						throw new NonFatalRemoteException("Cannot upload '" + storageFile.getRawPath() + "'");
					}
				} finally {
					AppUtils.INSTANCE.closeQuietly(stream);
					stream = null;
				}
			}

			// Clears the saved session once the loop ends, whether it completed or used up its
			// attempts. An upload that failed all three attempts therefore restarts from byte 0
			// next time.
			uploadState.save(storageFile, 0L, null, filePath);

			if (error != null) {
				throw error;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sends the whole file in one request. The target path is the normalized folder joined with
	 * the local file name, and any existing file is overwritten.
	 */
	private final void uploadSimple(String remoteFolder, StorageFile storageFile, ProgressListener2 progressListener) throws DbxException, IOException {
		try (InputStream openInputStream = storageFile.openInputStream()) {
			ProgressInputStream httpContent = new ProgressInputStream(openInputStream, false, 0L, storageFile.length(), progressListener);
			DbxClientV2 client = remote.getClientFor(remoteFolder);
			String fullPath = FolderPairRegistry.PathUtils.normalize(remoteFolder);
			File filename = new File(fullPath, storageFile.getName());
			client.files().uploadBuilder(filename.getPath()).withMode(WriteMode.OVERWRITE).withClientModified(new Date(storageFile.lastModified())).uploadAndFinish(httpContent);
		}
	}

	public final void upload(RemoteFileInfo folderEntry, StorageFile localFile, RemoteFileInfo existingRemote, ProgressListener2 listener) throws RemoteException, com.dropbox.core.RateLimitException {
		try {
			String remoteFolder = ((DropboxEntry) folderEntry).getPath();

			// The server-side copy is tried only for files larger than 1 MiB (1048576 bytes). If
			// it fails, the code falls through to a normal upload.
			if (existingRemote != null && localFile.length() > 1048576L && copyExistingRemote(remoteFolder, localFile, existingRemote)) {
				// Upload done by server-side copy
				return;
			}

			long fileSize = localFile.length();

			try {
				// Files over 10 MiB (10485760 bytes) use the resumable session. A file of exactly
				// 10 MiB still goes in one request.
				if (fileSize > 10485760L) {
					uploadChunked(remoteFolder, localFile, listener);
				} else {
					// size <= 10 MiB => one request for the complete file
					int attempt = 0;
					Exception exception = null;
					// attempt only increases on a plain IOException. A user cancel or an
					// unreadable local file ends the loop at once with that exception, and Dropbox
					// API errors leave the loop uncaught and reach the handlers below.
					while (attempt < 3) {
						SyncState.getInstance().setCurrentFile(null);
						if (attempt > 0) {
							FileLogger.warn(RsQurnFIdbmI.Rqy, attempt + 1, localFile.getRawPath(), remoteFolder);
							AppUtils.INSTANCE.logAnalyticsEvent("uploadsimple-retry", null);
							try {
								// The pause gives a transient network problem time to clear. An
								// interrupt only shortens the wait.
								Thread.sleep(3000L);
							} catch (InterruptedException ignored) {
							}
						}
						try {
							uploadSimple(remoteFolder, localFile, listener);
							if (attempt > 0) {
								AppUtils.INSTANCE.logAnalyticsEvent("uploadsimple-retry-success", null);
							}
							exception = null;
						} catch (UserCancelException e) {
							exception = e;
						} catch (ProgressInputStream.ProgressIOException e2) {
							FileLogger.error("I/O error while uploading file {}", localFile.getRawPath(), e2);
							exception = new NonFatalRemoteException("File unreadable: " + localFile.getRawPath());
						} catch (IOException e3) {
							// transient I/O problem => retry
							exception = e3;
							FileLogger.warn("Exception", e3);
							attempt++;
							continue;
						}
						break;
					}
					// After three IOExceptions, attempt is 3, so the failure event is logged and
					// the last exception is rethrown, then turned into NonFatalRemoteException by
					// the outer IOException handler.
					if (exception != null) {
						if (attempt > 0) {
							AppUtils.INSTANCE.logAnalyticsEvent("uploadsimple-retry-fail", null);
						}
						throw exception;
					}
				}
			} catch (UploadErrorException e4) {
				FileLogger.error("Cannot upload '{}'", localFile.getRawPath(), e4);
				if (e4.errorValue.isPath()) {
					// Unlike the finish-error path, this path reads the reason through
					// getPathValue().getReason() to get the WriteError.
					WriteError reason = e4.errorValue.getPathValue().getReason();
					if (reason.isDisallowedName()) {
						throw new NonFatalRemoteException("Cannot upload '" + localFile.getRawPath() + "'. File name disallowed by Dropbox.");
					}
					if (reason.isInsufficientSpace()) {
						throw new RemoteException("Cannot upload '" + localFile.getRawPath() + "'. " + StringTemplate.from(AppContext.get().getString(StringResources.message_write_error)).put("cloud_name", AppContext.get().getString(StringResources.cloud_name)).format());
					}
				}
				throw new NonFatalRemoteException("Cannot upload '" + localFile.getRawPath() + "'");
			} catch (BadRequestException e5) {
				FileLogger.error("Cannot upload '{}'", localFile.getRawPath(), e5);
				throw new NonFatalRemoteException("Cannot upload '" + localFile.getRawPath() + "'");
			} catch (IOException e6) {
				FileLogger.error("I/O error while uploading file {}", localFile.getRawPath(), e6);
				throw new NonFatalRemoteException("Cannot upload '" + localFile.getRawPath() + "'");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At each call site T is inferred as an unchecked type, so the compiler accepts the throw
		// while the real checked exception passes through unchanged. Writing throw before the call
		// tells the compiler that the method ends there.
		throw (T) thrown;
	}

	public static final class Companion {
		public Companion() {
		}
	}
}
