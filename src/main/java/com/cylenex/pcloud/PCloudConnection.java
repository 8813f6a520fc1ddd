/*
 * Implements the remote connection for an SDK client built from the stored account token.
 * getEntryMetadata resolves paths to entries by walking up through parent folders and listing each
 * parent through listEntries. It relies on entryCache, which stores folders seen while listing or
 * creating. The cache is replaced on construction, on logout and on every startSync. Uploads,
 * downloads, deletes and folder creation all resolve paths this way first, and SDK failures are
 * passed to handleError, which rethrows them as RemoteException or AuthRemoteException.
 */
package com.cylenex.pcloud;

import android.content.Context;

import com.jallevo.sdk.ApiError;
import com.jallevo.sdk.a;
import com.jallevo.sdk.g;
import com.jallevo.sdk.h;
import com.jallevo.sdk.l;
import com.jallevo.sdk.n;
import com.jallevo.sdk.o;
import com.cylenex.autosync.sync.ProgressInputStream;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteConnection;
import com.cylenex.autosync.sync.remote.RemoteEntry;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.ProgressOutputStream;
import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.StorageFile;
import com.cylenex.autosync.util.HttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;

import app.core.FragmentInjector;
import app.core.Logger2;

public class PCloudConnection extends RemoteConnection {

    /**
     * Used only to load the localized message when a folder has no parent.
     */
    Context context;
    private PCloudAccount settings;
    private a apiClient;
    private PCloudEntryCache entryCache;

    PCloudConnection(PCloudAccount settings) {
        FragmentInjector.inject(this);
        this.settings = settings;
        entryCache = new PCloudEntryCache();
    }

    /**
     * Built lazily on first use and reused until logout clears it; it stays null while the account
     * has no access token.
     */
    private synchronized a getApiClient() {
        if (apiClient == null) {
            String accessToken = settings.getAccessToken();
            if (accessToken != null) {
                apiClient = h.a()
                        .b(com.jallevo.sdk.c.a(accessToken))
                        .a(settings.getApiServer())
                        .create();
            }
        }
        return apiClient;
    }

    @Override
    public boolean isAuthorized() {
        return isLoggedIn();
    }

    @Override
    public void logout() {
        // Clears and saves the credentials first, then drops the client and cache so the next call
        // rebuilds both from the cleared account.
        getAccount().clearCredentials();
        getAccount().saveSettings();
        apiClient = null;
        entryCache = new PCloudEntryCache();
    }

    @Override
    public void startSync(SyncMode mode) throws RemoteException {
        super.startSync(mode);
        // A fresh cache per sync means folder entries are listed again from the server rather than
        // taken from an earlier run.
        entryCache = new PCloudEntryCache();
    }

    @Override
    public boolean isStillLoggedIn() {
        // After this, isLoggedIn reflects the stored account, which only an auth failure changes
        // by logging out.
        try {
            getRawAccount(); // throws AuthRemoteException if access was revoked
        } catch (AuthRemoteException e) {
            Logger2.error("PCloudConnection.isStillLoggedIn: access revoked, can't fetch account info", e);
            logout();
        } catch (RemoteException e) {
            // Not an auth failure: keep the current logged in state
            Logger2.error("PCloudConnection.isStillLoggedIn: can't fetch account info", e);
        }

        return isLoggedIn();
    }

    @Override
    public PCloudEntry getEntryMetadata(String path) throws RemoteException {
        Logger2.debug("PCloudConnection.getEntryMetadata: path: {}", path);

        // Only folders are ever cached, so file lookups always fall through to listing the parent.
        PCloudEntry entry = entryCache.get(path);
        if (entry != null)
            return entry;

        File targetFile = new File(path);
        String name = targetFile.getName();
        String parentPath = targetFile.getParent();
        if (parentPath == null)
            parentPath = "";

        // Resolves the parent first, recursing up the path until a cached ancestor is found. For
        // /a/b.txt it checks the cache for /a and, if absent, resolves /a the same way before
        // listing /a to find b.txt. It returns null when any ancestor is missing.
        entry = entryCache.get(parentPath);
        if (entry == null)
            entry = getEntryMetadata(parentPath);
        if (entry == null)
            return null;

        // Listing the parent also caches its child folders, so later lookups of sibling folders
        // hit the cache.
        List<PCloudEntry> entries = listEntries(parentPath, false);
        for (PCloudEntry entryTmp : entries) {
            if (name.equals(entryTmp.getName()))
                return entryTmp;
        }

        return null;
    }

    @Override
    public List<PCloudEntry> listEntries(String remotePath0, boolean foldersOnly) throws RemoteException {
        Logger2.debug("PCloudConnection.listEntries: path: {}, foldersOnly: {}", remotePath0, foldersOnly);
        try {
            // The folder's own entry is needed for its id; an unknown path yields null rather than
            // an error.
            PCloudEntry entry = getEntryMetadata(remotePath0);
            if (entry == null)
                return null;

            n folder = (n) getApiClient().d(entry.getId())
                    .execute();

            List<PCloudEntry> entries = new ArrayList<>();
            for (l item : folder.c()) {
                Logger2.info("==> {} folder: {} size: {} lastmod: {} hash: {}", item.name(), item.h(),
                        item.g() ? item.b().size() : "-",
                        item.g() ? item.b().e() : "-",
                        item.g() ? item.b().i() : "-");

                // Folders are cached whether or not the caller wants files too; foldersOnly only
                // filters what is returned.
                PCloudEntry childEntry = PCloudEntry.create(remotePath0, item);
                if (childEntry.isFolder())
                    entryCache.put(childEntry);

                if (childEntry.isFolder() || !foldersOnly)
                    entries.add(childEntry);
            }

            return entries;
        } catch (Exception e) {
            // handleError always throws, so the return after this block is never reached.
            handleError(e);
        }

        return null;
    }

    @Override
    public RemoteEntry uploadFile(String remoteParent, StorageFile file, RemoteEntry remoteEntry) throws RemoteException {
        Logger2.debug("PCloudConnection.uploadFile: {} => {}", file.getPath(), remoteParent);

        // A missing target folder is created, including any missing ancestors, before uploading.
        PCloudEntry parentEntry = getEntryMetadata(remoteParent);
        if (parentEntry == null)
            parentEntry = createFolder(remoteParent);

        ProgressInputStream inputStream = null;
        try {
            inputStream = new ProgressInputStream(file.openInputStream2(), false, 0, file.length());

            final String fileName = file.getName2();
            final ProgressInputStream inputStream1 = inputStream;
            // Names containing '=' are uploaded under a temporary name and renamed afterwards
            String uploadName = fileName;
            if (uploadName.contains("="))
                uploadName = "~uploadtemp.bin";

            // Uploads to parentEntry's id under uploadName, with the body writer below and the
            // local modification time passed as a Date.
            getApiClient().b(parentEntry.getId(), uploadName, new com.jallevo.sdk.e() {
                @Override
                public long a() {
                    return file.length();
                }

                @Override
                public void b(BufferedSink sink) throws IOException {
                    // Writes exactly file.length() bytes in chunks of up to 4096; 10000 bytes go
                    // out as 4096, 4096 and 1808. A read of zero bytes just loops, and end of
                    // stream before the count is reached aborts with an IOException.
                    byte[] buf = new byte[4096];
                    long readTotal = file.length();
                    do {
                        int length = readTotal > buf.length ? buf.length : (int) readTotal;
                        int readLen = inputStream1.read(buf, 0, length);
                        if (readLen > 0) {
                            sink.write(buf, 0, readLen);
                            readTotal -= readLen;
                        } else if (readLen < 0) {
                            Logger2.error("Unexpected EOF: {}, {} bytes remaining", file.getPath(), readTotal);
                            throw new IOException("Unexpected EOF: " + file.getPath() + ". There should be " + readTotal + " more bytes.");
                        }
                    } while (readTotal > 0);
                }
            }, new Date(file.lastModified()), null, o.b).execute();

            // The uploaded entry is found by listing the parent again, since files are never
            // cached. When the temporary name was used, the real file name is passed with the
            // temporary entry's id, and the entry is looked up again under the real name.
            PCloudEntry tempEntry = getEntryMetadata(new File(remoteParent, uploadName).getPath());
            if (tempEntry != null && !uploadName.equals(fileName)) {
                getApiClient().f(tempEntry.getId(), fileName).execute();
                return getEntryMetadata(new File(remoteParent, fileName).getPath());
            }

            return tempEntry;
        } catch (IOException | ApiError ex) {
            handleError(ex);
        } finally {
            // The input stream is closed on every path, including failures inside the body writer.
            FileUtils.closeQuietly(inputStream);
        }

        return null;
    }

    @Override
    public File downloadFile(RemoteEntry remoteEntry, File tmpFile) throws NonFatalRemoteException, RemoteException {
        Logger2.debug("PCloudConnection.downloadFile: {}", remoteEntry.getPath());

        PCloudEntry entry = (PCloudEntry) remoteEntry;

        try {
            // This call only yields a URL; the content itself is fetched with a separate OkHttp
            // client from HttpClientProvider.
            g gresponse = (g) getApiClient().h(entry.getId(), com.jallevo.sdk.f.a).execute();
            URL bestUrl = gresponse.a();
            Logger2.debug("PCloudConnection.downloadFile: bestUrl {} => {}", remoteEntry.getName(), bestUrl);

            long originalFileSize = entry.getSize();

            InputStream input = null;
            ProgressOutputStream output = null;
            OkHttpClient client = HttpClientProvider.getClient();
            Request request = new Request.Builder()
                    .url(bestUrl)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request)
                        .execute();
                // A non-2xx reply throws NonFatalRemoteException with the code and message, after
                // the body is logged if it can be read.
                if (!response.isSuccessful()) {
                    String responseBody = null;
                    try {
                        responseBody = response.body().string();
                    } catch (Exception bodyException) {
                        Logger2.error("Can't read http error body", bodyException);
                    }

                    Logger2.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.P(), responseBody);
                    throw new NonFatalRemoteException(response.code() + " " + response.message());
                }

                // Progress is sized by the size recorded in the remote entry, not by the response
                // length.
                output = new ProgressOutputStream(new FileOutputStream(tmpFile), true, 0, originalFileSize);
                input = response.body().byteStream();
                FileUtils.copyStream(input, output);
            } finally {
                // All three are closed on every path; any of them may still be null when an
                // earlier step failed.
                FileUtils.closeQuietly(response);
                FileUtils.closeQuietly(input);
                FileUtils.closeQuietly(output);
            }

            return tmpFile;
        } catch (IOException | ApiError ex) {
            handleError(ex);
        }
        return null;
    }

    @Override
    public void deleteEntry(String remotePath) throws RemoteException {
        Logger2.debug("PCloudConnection.deleteEntry: {}", remotePath);

        PCloudEntry entry = getEntryMetadata(remotePath);
        // A path that does not resolve is treated as already deleted.
        if (entry == null)
            return;

        try {
            Boolean result;
            if (entry.isFolder())
                result = (Boolean) getApiClient().c(entry.getId(), true).execute();
            else
                result = (Boolean) getApiClient().g(entry.getId()).execute();
            // The returned flag is only logged, so a false result raises no error.
            Logger2.info("Remoted entry {}: deleted={}", remotePath, result);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public PCloudEntry createFolder(String remoteFolder) throws RemoteException {
        Logger2.debug("PCloudConnection.createFolder: {}", remoteFolder);

        PCloudEntry remoteFolderEntry = getEntryMetadata(remoteFolder);
        // Returns the existing entry, so a folder that already exists triggers no create request.
        if (remoteFolderEntry != null)
            return remoteFolderEntry;

        File targetFile = new File(remoteFolder);
        String parentPath = targetFile.getParent();
        if (parentPath == null) {
            Logger2.error("Could not find parent for remote folder: " + remoteFolder);
            throw new RemoteException(context.getString(2131821038));
        }

        PCloudEntry parentEntry = getEntryMetadata(parentPath);
        // Missing ancestors are created recursively from the top down: for /a/b/c with only /a
        // present, /a/b is created first, then /a/b/c.
        if (parentEntry == null)
            parentEntry = createFolder(parentPath);

        try {
            n poldrentry = (n) getApiClient().e(parentEntry.getId(), targetFile.getName())
                    .execute();
            remoteFolderEntry = PCloudEntry.create(parentPath, poldrentry);
            // Caching the new folder lets later lookups and uploads into it skip a listing.
            entryCache.put(remoteFolderEntry);
            return remoteFolderEntry;
        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }

    private void handleError(Exception ex) throws RemoteException {
        Logger2.error("Server request failed", ex);
        if (ex instanceof ApiError) {
            int apiErrorCode = ((ApiError) ex).a();
            // These two SDK error codes become AuthRemoteException; everything else, including
            // non-SDK exceptions, becomes a plain RemoteException.
            if (apiErrorCode == 2094 || apiErrorCode == 2095)
                throw new AuthRemoteException(ex);
        }
        throw new RemoteException(ex);
    }

    @Override
    public PCloudAccount getAccount() {
        return settings;
    }

    public boolean isLoggedIn() {
        return getAccount().isLoggedIn();
    }

    PCloudAccount2 getRawAccount() throws RemoteException {
        Logger2.debug("PCloudConnection.getRawAccount");
        try {
            // A failure here goes through handleError, so an auth error code surfaces as the
            // AuthRemoteException that isStillLoggedIn relies on.
            com.jallevo.sdk.p rowAccount = (com.jallevo.sdk.p) getApiClient().a().execute();
            return new PCloudAccount2(rowAccount);
        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }
}
