/*
 * Implements RemoteFileClient's file operations on top of the Yandex Disk REST client. One
 * RestClient, built from the account's access token, is cached and reused by the lookup, listing,
 * delete, folder and download calls, while uploads build their own client with longer timeouts.
 * Library failures map onto RemoteException: HTTP errors carry the server description and status,
 * unauthorized user-info and disk-info calls become AuthRemoteException, and a 404 on lookups and
 * listings becomes null. The injected Context supplies error message strings in createFolder.
 */
package com.cylenex.yandex;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.yandex.disk.rest.Credentials;
import com.yandex.disk.rest.ResourcesArgs;
import com.yandex.disk.rest.RestClient;
import com.yandex.disk.rest.exceptions.ServerException;
import com.yandex.disk.rest.exceptions.ServerIOException;
import com.yandex.disk.rest.exceptions.http.HttpCodeException;
import com.yandex.disk.rest.exceptions.http.UnauthorizedException;
import com.yandex.disk.rest.json.ApiError;
import com.yandex.disk.rest.json.DiskInfo;
import com.yandex.disk.rest.json.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.core.AppDependencies;
import app.core.AppUtils;
import kotlin.io.CloseableKt;
import app.core.FileLogger;
import app.core.Hashing;
import app.core.HttpClientFactory;
import okhttp3.Request;
import okhttp3.Response;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import app.core.DiskAccount;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import okhttp3.ResponseBody;
import app.core.StorageFile;
import app.core.StringResources;
import app.core.ProgressListener2;
import app.core.TransferProgressTracker;

public final class YandexConnection extends RemoteFileClient {
    /**
     * Built lazily by getRestClient and cleared by disconnect, so the next call is built with the
     * current token.
     */
    private RestClient restClient;

    /**
     * Assigned by YandexConnection__MemberInjector from the injection scope and read through
     * getContext.
     */
    public Context context;

    private final DiskAccount remoteAccount;

    public YandexConnection(DiskAccount account) {
        Intrinsics.checkNotNullParameter(account, "remoteAccount");

        remoteAccount = account;
        AppDependencies.inject(this);
    }

    /**
     * Synchronized so that concurrent callers share a single RestClient. The token is read only
     * when the client is built, so a changed token takes effect only after disconnect resets the
     * field.
     */
    private final synchronized RestClient getRestClient() {
        // Make RestClient on demand
        if (this.restClient == null) {
            String token = getAccount().getAccessToken();
            Intrinsics.checkNotNull(token);
            Credentials credentials = new Credentials("", token);
            OkHttpClient.Builder builder = HttpClientFactory.INSTANCE.createClient().newBuilder();
            this.restClient = new RestClient(credentials, builder);
        }
        RestClient client = this.restClient;
        Intrinsics.checkNotNull(client);
        return client;
    }

    /**
     * Always throws. The message is the ApiError description, or the exception message when no
     * ApiError was parsed, plus the status code: "Not found" with 404 gives "Not found (404)".
     * Callers follow this call with return null only to satisfy the compiler.
     */
    private final void rethrowHttpError(HttpCodeException e) throws RemoteException {
        int status = e.getCode();
        ApiError apiError = e.getResponse();
        String serverMessage = apiError != null ? apiError.getDescription() : e.getMessage();
        String msg = serverMessage + " (" + status + ")";
        throw new RemoteException(msg, e);
    }

    /**
     * Tries the upload up to three times. Each attempt asks for a fresh upload link with overwrite
     * set, streams the file with a new tracker and then reads back the uploaded file's metadata.
     * Only network errors are retried, after a 5 s pause. HTTP errors, user cancellation and other
     * I/O or server errors end the loop at once.
     */
    private final YandexRemoteEntry uploadWithRetry(String remotePath, File localFile, ProgressListener2 progressListener) throws RemoteException {
        // Uploads use their own RestClient with longer timeouts
        OkHttpClient.Builder builder = HttpClientFactory.INSTANCE.createClient().newBuilder();
        // Ten-minute connect and read timeouts apply only to this upload client; the cached client
        // keeps the factory's settings.
        builder.connectTimeout(600L, TimeUnit.SECONDS);
        builder.readTimeout(600L, TimeUnit.SECONDS);

        String token = getAccount().getAccessToken();
        Intrinsics.checkNotNull(token);
        Credentials credentials = new Credentials("", token);
        RestClient client = new RestClient(credentials, builder);

        Exception lastException = null;
        // One reference spans all attempts, so after a cancellation is recorded, the next I/O or
        // server failure stops retrying and rethrows that cause.
        AtomicReference<Throwable> cancelRef = new AtomicReference<>();
        for (int tryCount = 0; tryCount < 3; tryCount++) {
            long fileSize = localFile.length();
            // Each attempt gets a new tracker, which restarts progress at 0 against the file's
            // current length.
            TransferProgressTracker progressTracker = new TransferProgressTracker(false, 0L, fileSize, progressListener);
            try {
                client.uploadFile(client.getUploadLink(remotePath, true), false, localFile, new UploadProgressListener(progressTracker, cancelRef));
                // Returns the server's entry for the new file, or null if that lookup gets a 404.
                return lookupFile(remotePath);
            } catch (HttpCodeException e) {
                rethrowHttpError(e);
            } catch (IOException e) {
                lastException = e;
                // A cancellation recorded by the progress listener wins over the I/O error, so the
                // caller sees the user's cancel rather than a transfer failure.
                if (cancelRef.get() != null) {
                    Throwable cause = (Throwable) cancelRef.get();
                    throw new RemoteException(cause);
                } else if (AppUtils.INSTANCE.isNetworkError(e)) {
                    FileLogger.debug("Network error, sleep then retry...", e);
                    try {
                        // An interrupt during the pause is swallowed and the next attempt starts
                        // at once.
                        Thread.sleep(5000L);
                    } catch (InterruptedException ex) {
                        // intentionally ignored
                    }
                } else {
                    // I/O errors that are not network errors are not retried.
                    throw new NonFatalRemoteException(e);
                }
            } catch (ServerException e) {
                lastException = e;
                if (cancelRef.get() != null) {
                    Throwable cause = (Throwable) cancelRef.get();
                    throw new RemoteException(cause);
                } else if (AppUtils.INSTANCE.isNetworkError(e)) {
                    FileLogger.debug("Network error, sleep then retry...", e);
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ex) {
                        // intentionally ignored
                    }
                } else {
                    throw new NonFatalRemoteException(e);
                }
            }
        }

        // Reached only when all three attempts ended in network errors.
        throw new NonFatalRemoteException(lastException);
    }

    @Override
    public YandexRemoteEntry lookupFile(String remotePath) {
        try {
            YandexRemoteEntry entry;
            FileLogger.debug("YandexConnection.getEntryMetadata {}", remotePath);

            RestClient client = this.getRestClient();
            try {
                Resource resource = client.getResources(
                        new ResourcesArgs.Builder()
                        .setPath(remotePath)
                        .setLimit(0)
                        .build()
                );
                Intrinsics.checkNotNullExpressionValue(resource, "getResources(...)");

                entry = YandexRemoteEntry.factory.create(resource);
            } catch (HttpCodeException e) {
                if (e.getCode() == 404) {
                    return null;
                }

                rethrowHttpError(e);
                return null;
            } catch (IOException e) {
                throw new RemoteException(e);
            } catch (ServerException e) {
                throw new RemoteException(e);
            }

            return entry;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public DiskAccount getAccount() {
        return this.remoteAccount;
    }

    /**
     * Calls the login service's info endpoint with the OAuth token as a query parameter and parses
     * the JSON body into a map. A 401 becomes AuthRemoteException and any other non-success status
     * returns null; other failures are logged and wrapped in RemoteException. The system property
     * yandex.login.url can replace the base URL.
     */
    public final Map fetchUserInfo() {
        try {
            Map<String, Object> map;
            FileLogger.debug("YandexConnection.getUserInfo");
            try {
                OkHttpClient httpClient = HttpClientFactory.INSTANCE.createClient();
                Gson gson = new GsonBuilder().create();
                Request request = new Request.Builder()
                        .url(System.getProperty("yandex.login.url", "https://login.yandex.ru") + "/info?format=json&oauth_token=" + getAccount().getAccessToken())
                        .build();

                // The logged URL leaves out the query, so the token is not written to the log.
                FileLogger.debug("---> HTTP {} {}", request.method(), "https://login.yandex.ru/info");
                long startNs = System.currentTimeMillis();
                Response response = null;
                try {
                    response = httpClient.newCall(request).execute();
                    FileLogger.debug("<--- HTTP {} {} ({}ms)", response.code(), "https://login.yandex.ru/info", System.currentTimeMillis() - startNs);
                    if (response.code() == 401) { // Not authorized
                        throw new AuthRemoteException("Not authorized to fetch user info");
                    } else if (!response.isSuccessful()) {
                        return null;
                    } else {
                        final Type type = new MapTypeToken().getType();
                        ResponseBody body = response.body();
                        Intrinsics.checkNotNull(body);

                        map = (Map<String, Object>) gson.fromJson(body.string(), type);
                    }
                } finally {
                    // Closes the response on every path, including the 401 throw and the early
                    // null return.
                    AppUtils.INSTANCE.closeQuietly(response);
                }
            } catch (RemoteException e1) {
                throw e1;
            } catch (Exception e1) {
                FileLogger.error("Can't fetch user info", e1);
                throw new RemoteException("Can't fetch user info", e1);
            }

            return map;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public boolean hasAccountToken() {
        return getAccount().hasCredentials();
    }

    /**
     * Connected means only that the account holds credentials; no network check is made.
     */
    @Override
    public boolean isConnected() {
        return hasAccountToken();
    }

    @Override
    public String toRemotePath(StorageFile localFile) {
        Intrinsics.checkNotNullParameter(localFile, "localFile");

        FileLogger.debug("YandexConnection.computeContentHash {}", localFile.getRawPath());

        InputStream stream;
        try {
            stream = localFile.openInputStream();
        } catch (Exception e) {
            String name = localFile.getRawPath();
            FileLogger.error("Can't compute MD5 for file {}", name, e);
            return null;
        }

        String md5;
        try {
            long startTime = System.currentTimeMillis();
            md5 = Hashing.INSTANCE.md5(stream);
            FileLogger.verbose("MD5 for {} ({} bytes): {} ({} ms)", localFile.getRawPath(), localFile.length(), md5, System.currentTimeMillis() - startTime);
        } catch (Throwable t) {
            // Close the stream keeping the original failure, then rethrow it
            try {
                // closeFinally closes the stream and attaches any close failure to t as
                // suppressed. An Exception rethrown from here is logged and gives null, while an
                // Error propagates to the caller.
                CloseableKt.closeFinally(stream, t);
                throw t;
            } catch (Exception e) {
                String name = localFile.getRawPath();
                FileLogger.error("Can't compute MD5 for file {}", name, e);
                return null;
            }
        }
        try {
            // On the normal path the stream is closed and the hash returned; a close failure is
            // logged and falls through to null.
            CloseableKt.closeFinally(stream, null);
            return md5;
        } catch (Exception e) {
            String name = localFile.getRawPath();
            FileLogger.error("Can't compute MD5 for file {}", name, e);
        }
        return null;
    }

    @Override
    public void disconnect() {
        // The token is cleared and the account saved, then the cached client is dropped so it is
        // not reused with the old token.
        getAccount().clearAuthToken();
        getAccount().save();
        this.restClient = null;
    }

    @Override
    public void removeFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("YandexConnection.deleteEntry {}", remotePath);
        RestClient client = getRestClient();
        try {
            // Fails with a null-pointer error if the client returns no result for the delete.
            Intrinsics.checkNotNull(client.delete(remotePath, false));

        } catch (HttpCodeException e) {
            rethrowHttpError(e);
        } catch (IOException e) {
            throw new RemoteException(e);
        } catch (ServerException e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public File downloadFile(RemoteFileInfo remoteEntry, File localFile, final ProgressListener2 progressListener) throws RemoteException {
        Intrinsics.checkNotNullParameter(remoteEntry, "remoteEntry");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        Intrinsics.checkNotNullParameter(progressListener, "listener");

        FileLogger.debug("YandexConnection.downloadFile {}", remoteEntry.getPath());
        RestClient client = getRestClient();
        TransferProgressTracker progressTracker = new TransferProgressTracker(true, 0L, remoteEntry.getSize(), progressListener);
        AtomicReference cancelRef = new AtomicReference();
        try {
            client.downloadFile(remoteEntry.getPath(), localFile, new DownloadProgressListener(progressTracker, cancelRef));
            return localFile;
        } catch (HttpCodeException e) {
            rethrowHttpError(e);
        } catch (IOException e) {
            if (cancelRef.get() != null) {
                Throwable cause = (Throwable) cancelRef.get();
                throw new RemoteException(cause);
            } else {
                throw new RemoteException(e);
            }
        } catch (ServerException e) {
            if (cancelRef.get() != null) {
                Throwable cause = (Throwable) cancelRef.get();
                throw new RemoteException(cause);
            } else {
                throw new RemoteException(e);
            }
        }
        return null;
    }

    @Override
    public boolean supportsSync() {
        try {
            this.fetchUserInfo();
            this.getDiskInfo();
        } catch (AuthRemoteException e) {
            FileLogger.error("YandexConnection.isStillLoggedIn: access revoked, can't fetch account info", (Throwable) e);
            this.disconnect();
        } catch (RemoteException e) {
            FileLogger.error("YandexConnection.isStillLoggedIn: can't fetch disk info", (Throwable) e);
        }

        return this.hasAccountToken();
    }

    @Override
    public List listFiles(String remotePath, boolean folders) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("YandexConnection.listEntries {}", remotePath);
        ArrayList list = new ArrayList();
        RestClient client = getRestClient();

        try {
            int offset = 0;
            Resource resource = null;

            do {
                resource = client.getResources(
                        new ResourcesArgs.Builder()
                                .setPath(remotePath)
                                .setSort(ResourcesArgs.Sort.name)
                                .setLimit(200)
                                .setOffset(offset)
                                .setParsingHandler(new ItemCollector(folders, list))
                                .build()
                );
                Intrinsics.checkNotNullExpressionValue(resource, "getResources(...)");
                offset += 200;
            } while (resource.getResourceList().getItems().size() >= 200);

            return list;
        } catch (HttpCodeException e) {
            if (e.getCode() == 404) {
                return null;
            }

            rethrowHttpError(e);
            return null;
        } catch (IOException e) {
            throw new RemoteException(e);
        } catch (ServerException e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public RemoteFileInfo uploadFile(RemoteFileInfo folderEntry, StorageFile localFile, RemoteFileInfo oldFileEntry, ProgressListener2 progressListener) throws RemoteException {
        Intrinsics.checkNotNullParameter(folderEntry, "folderEntry");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        Intrinsics.checkNotNullParameter(progressListener, "listener");

        final String folderPath = folderEntry.getPath();
        FileLogger.debug("YandexConnection.uploadFile {} => {}", localFile.getRawPath(), folderPath);

        // Joins the folder path and the local name with java.io.File, so "/Photos" and "a.jpg"
        // give "/Photos/a.jpg".
        String remotePath = (new File(folderPath, localFile.getName())).getPath();

        String filePath = localFile.getRawPath();
        File file = new File(filePath);
        // A path that can be read directly is uploaded in place; otherwise the content is first
        // copied through StorageFile into a cache file.
        if (file.canRead()) {
            Intrinsics.checkNotNull(remotePath);
            return uploadWithRetry(remotePath, file, progressListener);
        }

        // The file can't be read directly: upload a temporary copy instead
        File cacheDir = AppUtils.INSTANCE.findWritableSdCardCache();
        if (cacheDir == null) {
            cacheDir = AppUtils.INSTANCE.getExternalCacheDir();
        }

        // The temp file takes the source's name inside the cache folder. It is deleted in finally
        // whether the upload succeeds or fails.
        File tempFile = new File(cacheDir, file.getName());
        try {
            AppUtils.INSTANCE.copyDocumentToFile(localFile, tempFile);
            Intrinsics.checkNotNull(remotePath);
            return uploadWithRetry(remotePath, tempFile, progressListener);
        } catch (IOException e) {
            String name = localFile.getRawPath();
            throw new RemoteException("Can't make temp file for " + name, e);
        } finally {
            tempFile.delete();
        }
    }

    @Override
    public YandexRemoteEntry createFolder(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("YandexConnection.createFolder {}", remotePath);
        YandexRemoteEntry fileInfo = lookupFile(remotePath);
        if (fileInfo != null) {
            return fileInfo;
        }

        // Make sure the parent folder exists first
        File parentFile = new File(remotePath);
        String parentPath = parentFile.getParent();
        if (parentPath == null) {
            FileLogger.error("Could not find parent for remote folder: " + remotePath);
            throw new RemoteException(getContext().getString(StringResources.message_cannot_create_folder));
        } else {
            if (!TextUtils.equals(parentPath, "") && !TextUtils.equals(parentPath, "/")) {
                fileInfo = lookupFile(parentPath);
                if (fileInfo == null) {
                    fileInfo = createFolder(parentPath);
                }

                // Reached when the parent was just created but the lookup that followed found
                // nothing.
                if (fileInfo == null) {
                    throw new RemoteException(getContext().getString(StringResources.message_cannot_create_folder));
                }
            }

            RestClient client = getRestClient();
            try {
                client.makeFolder(remotePath);
                // The new folder's metadata is read back; this is null if that lookup reports a
                // 404.
                return lookupFile(remotePath);
            } catch (HttpCodeException e) {
                this.rethrowHttpError(e);
                return null;
            } catch (IOException e) {
                throw new RemoteException(e);
            } catch (ServerException e) {
                throw new RemoteException(e);
            }
        }
    }

    @Override
    public YandexRemoteEntry openFile(String remotePath) throws RemoteException {
        return createFolder(remotePath);
    }

    /**
     * Throws UninitializedPropertyAccessException when injection has not set the field; the return
     * null after that call is never reached.
     */
    public final Context getContext() {
        Context context = this.context;
        if (context != null) {
            return context;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            return null;
        }
    }

    /**
     * Unauthorized responses become AuthRemoteException, which supportsSync treats as revoked
     * access. That catch must stay ahead of the HttpCodeException catch, because
     * UnauthorizedException is its subclass in the library.
     */
    public final DiskInfo getDiskInfo() throws RemoteException {
        FileLogger.debug("YandexConnection.getDiskInfo");
        try {
            return this.getRestClient().getDiskInfo();
        } catch (UnauthorizedException e) {
            throw new AuthRemoteException(e);
        } catch (HttpCodeException e) {
            this.rethrowHttpError(e);
            return null;
        } catch (IOException e) {
            throw new RemoteException(e);
        } catch (ServerIOException e) {
            throw new RemoteException(e);
        }
    }

    // Rethrows a checked exception from a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as it is and no value is ever
        // returned; "throw sneakyThrow(t)" at the call sites only satisfies the compiler's flow
        // analysis.
        throw (T) thrown;
    }
}
