/*
 * Wraps the Box.com content API as a RemoteConnection that works on slash-separated remote paths.
 * Box addresses items by id, so every path operation first resolves ids through EntryCache, which
 * is filled by paging through folder listings and by the results of uploads and folder creation.
 * The constructor configures the SDK and logs in from the stored account. Every API object is
 * built from the session field, so startSession (via login) must run before any remote call. Box
 * SDK failures are turned into RemoteException by wrapException.
 */
package com.cylenex.box;

import android.content.Context;
import android.os.Looper;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxApiUser;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxRequestsFolder;
import com.box.androidsdk.content.requests.BoxResponse;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.RemoteConnection;
import com.cylenex.autosync.sync.remote.RemoteEntry;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.SharedQueue;
import com.cylenex.autosync.util.StorageFile;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import app.core.FragmentInjector;
import app.core.Logger;

import static java.lang.System.currentTimeMillis;

/**
 * Box.com API wrapper.
 */
public class BoxConnection extends RemoteConnection {
    /**
     * Filled by FragmentInjector.inject in the constructor; nothing in this class assigns it.
     */
    Context context;

    private BoxSession session;
    private BoxAccount authStore;
    /**
     * Path-to-entry lookup shared by every operation; cleared at the start and end of each sync.
     */
    private EntryCache entryCache = new EntryCache();

    BoxConnection(BoxAccount authStore) {
        // Must come first, because the following lines read resources through context.
        FragmentInjector.inject(this);

        // Client id, secret and redirect URL come from string resources and are written to static
        // fields of an SDK class, so they apply process-wide. They are set before login() builds
        // the session.
        com.box.androidsdk.content.f.d = context.getString(R.string.client_id_);
        com.box.androidsdk.content.f.e = context.getString(R.string.client_secret_);
        com.box.androidsdk.content.f.g = context.getString(R.string.redirect_url_);

        this.authStore = authStore;
        login();
    }

    @SneakyThrows
    private void wrapException(Exception e) {
        if (e instanceof RemoteException) {
            throw (RemoteException)e;
        } else if (e instanceof BoxException) {
            BoxException be = (BoxException) e;
            // Keeps at most 128 characters of the response body, so a 500-character body is logged
            // as its first 128, and a null body stays null.
            String resp = be.d() != null ? be.d().substring(0, Math.min(128, be.d().length())) : null;
            String msg = String.format("%s (http code: %s, http resp: %s", be.getMessage(), be.e(), resp);
            throw new RemoteException(msg, be);
        }
        throw new RemoteException(e);
    }

    private boolean refreshToken() {
        // Blocks on get() until the request completes. It returns true only when response.c() is
        // true. A RemoteException thrown for a non-null response.a() is caught just below, logged,
        // and turned into false.
        try {
            BoxResponse<BoxSession> response = session.w().get();
            if (response.c()) {
                return true;
            }
            if (response.a() != null) {
                if (response.a() != null) {
                    throw new RemoteException(response.a());
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e("Failed to refresh access token", e);
        }
        return false;
    }

    // Renders the auth info with access and refresh tokens shortened, for logging
    private static String redactInfo(BoxAuthentication.BoxAuthenticationInfo info) {
        if (info == null) {
            return null;
        }

        // Each non-null token is passed on as its first 6 characters plus "[...]", so the logged
        // text never carries whole tokens.
        BoxAuthentication.BoxAuthenticationInfo x = new BoxAuthentication.BoxAuthenticationInfo();
        x.u(x, info);

        String token = info.s();
        if (token != null)
            x.A(token.substring(0, 6) + "[...]");

        token = info.z();
        if (token != null)
            x.F(token.substring(0, 6) + "[...]");

        return x.q();
    }

    /**
     * Lists one folder page by page and builds a BoxEntry for every file or folder. Each entry is
     * also cached under its path, which is how resolveFolderId and getEntryMetadata learn children
     * they have not seen. Errors are rethrown through wrapException.
     */
    private ArrayList<BoxEntry> fetchFolderContents(String folderPath, String folderId) {
        Logger.d("BoxConnection.fetchFolderContents folderPath={} folderId={}", folderPath, folderId);
        long start = currentTimeMillis();
        ArrayList<BoxEntry> entryList = new ArrayList<BoxEntry>();

        try {
            BoxApiFolder folderApi = new BoxApiFolder(session);
            BoxRequestsFolder.GetFolderItems reqInfo = folderApi.h(folderId);
            // Requests only the fields that BoxEntry and the log lines below read.
            reqInfo.C("id", "type", "name", "size", "modified_at", "content_modified_at", "sha1");
            reqInfo.D(1000);
            reqInfo.E(0);
            BoxIteratorItems items = reqInfo.A(30 * 1000).u();
            long totalCount = items.s();
            long count = 0;
            while (true) {
                for (BoxItem item : items) {
                    count++;
                    // Only "file" items are cast to BoxFile, so only files log content_modified_at
                    // and sha1.
                    if (item.v().equals("file")) {
                        BoxFile info = (BoxFile) item;
                        Logger.v("==> name={} id={}, type={}, size={}, modified_at={} content_modified_at={}, sha1={}",
                            item.getName(), item.getId(), item.v(), item.z(), item.x(), info.w(), info.A());
                    } else {
                        Logger.v("==> name={} id={}, type={}, modified_at={}",
                            item.getName(), item.getId(), item.v(), item.x());
                    }
                    // Items of any other type are logged and left out of both the list and the
                    // cache.
                    if (item.v().equals("folder") || item.v().equals("file")) {
                        BoxEntry entry = new BoxEntry(folderPath, item);
                        entryList.add(entry);
                        entryCache.put(entry.getPath(), entry);
                    } else {
                        Logger.e("Unknown object type: name={}, type={}", item.getName(), item.v());
                    }
                }

                // Paging ends once x() plus y() reaches the total read from s(). Otherwise that
                // sum is passed to E() and the request is re-run, so each pass continues where the
                // last one stopped.
                long index = items.x() + items.y();
                if (index >= totalCount) {
                    break;
                }
                reqInfo.E((int)index);
                items = reqInfo.A(30 * 1000).u();
            }
            Logger.d("({} ms) BoxConnection.fetchFolderContents folderPath={} folderId={} items={}",
                currentTimeMillis() - start, folderPath, folderId, count);
            return entryList;

        } catch (Exception e) {
            wrapException(e);
        }
        return entryList;
    }

    /**
     * Resolves a folder id recursively. For "/a/b" with nothing cached: "/a" needs "", which
     * reset() seeds as ROOT. Root is listed, which caches "/a". Then "/a" is listed, which caches
     * "/a/b". Returns null if any level is missing. An uncached path must contain "/", because the
     * substring on the next lines needs an index of 0 or more.
     */
    private String resolveFolderId(String folderPath) {
        BoxEntry folder = entryCache.get(folderPath);
        if (folder != null) {
            return folder.getId();
        }

        int index = folderPath.lastIndexOf("/");
        String parentPath = folderPath.substring(0, index);
        String parentId = resolveFolderId(parentPath);
        if (parentId == null) {
            return null;
        }

        fetchFolderContents(parentPath, parentId);
        folder = entryCache.get(folderPath);
        return folder != null ? folder.getId() : null;
    }


    /**
     * Returns false when the account holds no auth info. On the main looper, the blocking
     * refreshToken is handed to SharedQueue and login reports true without knowing the outcome.
     * Off the main looper, it returns the refresh result directly.
     */
    @Override public boolean login() {
        BoxAuthentication.BoxAuthenticationInfo authInfo = authStore.getAuthInfo();
        if (authInfo != null) {
            startSession(authInfo);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                SharedQueue.enqueue(this::refreshToken);
            } else {
                return refreshToken();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return getAuthStore().isAuthenticated();
    }

    @Override
    public void clearSession() {
        session = null;
    }

    @Override
    public BoxAccount getAuthStore() {
        return authStore;
    }

    @Override
    public void onSyncStarted(SyncMode mode) {
        // Each sync starts with only the root cached, so ids learned in an earlier sync are not
        // reused.
        entryCache.reset();
    }

    @Override
    public void onSyncFinished(SyncMode mode) {
        entryCache.reset();
    }

    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public BoxEntry createFolder(String folderPath) {
        // Looks up the parent only in the cache. On a miss it creates the parent first, so "/a/b"
        // with "/a" uncached creates "/a" and then "b". The recursion stops at "", which reset()
        // seeds.
        Logger.d("createFolder {}", folderPath);
        BoxApiFolder folderApi = new BoxApiFolder(session);
        int index = folderPath.lastIndexOf("/");
        String parentFolderPath = folderPath.substring(0, index);
        String folderName = folderPath.substring(index + 1);

        BoxEntry parentFolderEntry = entryCache.get(parentFolderPath);
        if (parentFolderEntry == null) {
            parentFolderEntry = createFolder(parentFolderPath);
        }

        String parentFolderId = parentFolderEntry.getId();

        try {
            BoxFolder folder = folderApi.c(parentFolderId, folderName).A(30 * 1000).u();

            // The entry is built from the parent path and the returned folder, then cached under
            // the full path, so children can be created without a listing.
            BoxEntry newFolderEntry = new BoxEntry(parentFolderPath, folder);
            entryCache.put(folderPath, newFolderEntry);
            return newFolderEntry;

        } catch (BoxException e) {
            wrapException(e);
        }
        return null;
    }

    @Override
    public void delete(String remotePath) {
        // Resolves the id through the cache or a parent listing, then uses the folder or file
        // delete request according to isFolder.
        BoxEntry entry = getEntryMetadata(remotePath);
        try {
            if (entry.isFolder()) {
                BoxApiFolder folderApi = new BoxApiFolder(session);
                BoxRequestsFolder.DeleteFolder reqInfo = folderApi.d(entry.getId());
                reqInfo.A(30 * 1000).u();
            } else {
                BoxApiFile fileApi = new BoxApiFile(session);
                BoxRequestsFile.DeleteFile reqInfo = fileApi.d(entry.getId());
                reqInfo.A(30 * 1000).u();
            }
            // Also drops cached descendants, so the children of a deleted folder are not found in
            // the cache afterwards.
            entryCache.remove(remotePath);
            return;

        } catch (BoxException e) {
            wrapException(e);
        }
    }

    @Override
    public File download(RemoteEntry remoteEntry, File localFile) {
        try {
            // Downloading is delegated to BoxDownloader. The same localFile is returned, and any
            // failure surfaces as RemoteException.
            new BoxDownloader(this).run((BoxEntry)remoteEntry, localFile);
        } catch (Exception e) {
            wrapException(e);
        }
        return localFile;
    }

    @Override
    public RemoteEntry upload(String remotePath, StorageFile localFile, RemoteEntry oldRemoteEntry) {
        try {
            // Caching the returned entry lets later lookups of this path skip a parent listing.
            BoxEntry remoteEntry = new FileUploader(this).upload(remotePath, localFile, oldRemoteEntry);
            entryCache.put(remoteEntry.getPath(), remoteEntry);
            return remoteEntry;

        } catch (Exception e) {
            wrapException(e);
        }
        return null;
    }

    @Override
    public BoxEntry getEntryMetadata(String remotePath) {
        Logger.d("BoxConnection.getEntryMetadata: path: {}", remotePath);
        BoxEntry entry = entryCache.get(remotePath);
        if (entry != null) {
            return entry;
        }

        int index = remotePath.lastIndexOf("/");
        String parentPath = remotePath.substring(0, index);
        String parentId = resolveFolderId(parentPath);
        if (parentId == null) {
            return null;
        }
        fetchFolderContents(parentPath, parentId);
        return entryCache.get(remotePath);
    }

    @Override
    public List<? extends RemoteEntry> listEntries(String folderPath, boolean foldersOnly) {
        Logger.d("BoxConnection.listEntries: path: {}, foldersOnly: {}", folderPath, foldersOnly);
        // Only the folder id may come from the cache. The contents themselves are always fetched
        // again from Box.
        String folderId = resolveFolderId(folderPath);
        if (folderId == null) {
            return null;
        }
        List<BoxEntry> entryList = fetchFolderContents(folderPath, folderId);
        if (entryList == null) {
            return null;
        }
        // With foldersOnly, a new list holding only the folder entries is returned. Otherwise the
        // fetched list is returned as is.
        if (foldersOnly) {
            List<RemoteEntry> entries = new ArrayList<RemoteEntry>();
            for (RemoteEntry e: entryList) {
                if (e.isFolder()) {
                    entries.add(e);
                }
            }
            return entries;
        } else {
            return entryList;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Session management

    BoxSession getSession() {
        return session;
    }

    void startSession(BoxAuthentication.BoxAuthenticationInfo authInfo) {
        // Replaces any existing session. The listener registered below saves the refreshed and the
        // newly created auth info to authStore, so a later login starts from the latest tokens.
        Logger.d("Authenticating with OAuth: {}", redactInfo(authInfo));
        session = new BoxSession(context, authInfo, null);
        session.G(true);
        session.C(new BoxAuthentication.e() {
            @Override public void a(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo, Exception e) {
                Logger.e("Auth failed: {}", redactInfo(boxAuthenticationInfo), e);
                if (e instanceof BoxException) {
                    BoxException be = (BoxException) e;
                    Logger.e("  BoxException: errorType: {}, reponseCode: {}, response: {}", be.c(), be.e(), be.d());
                }
            }

            @Override public void b(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
                Logger.d("Auth token refreshed: {}", redactInfo(boxAuthenticationInfo));
                authStore.saveAuthInfo(boxAuthenticationInfo);
            }

            @Override public void c(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
                Logger.d("Auth token created: {}", redactInfo(boxAuthenticationInfo));
                authStore.saveAuthInfo(boxAuthenticationInfo);
            }
        });

    }

    @SneakyThrows
    BoxUserInfo getCurrentUser() {
        // Any BoxException becomes a RemoteException with a fixed message and the original as its
        // cause.
        try {
            BoxApiUser apiUser = new BoxApiUser(session);
            BoxUser userInfo = apiUser.d().C(BoxUser.c).A(30 * 1000).u();
            return new BoxUserInfo(userInfo);
        } catch (BoxException e) {
            throw new RemoteException("Can't fetch user info", e);
        }
    }

    @Override
    public String computeSha1(StorageFile file) {
        long start = currentTimeMillis();
        MessageDigest digest;

        InputStream stream = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
            stream = file.openInputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read() returns -1 at the end of the stream. A read of 0 bytes keeps looping.
            while ((read = stream.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
            stream.close();
            byte[] hash = digest.digest();

            // convert to hex
            Formatter formatter = new Formatter();
            for (byte b : hash) {
                // %02x on a Byte formats it unsigned, so byte -1 becomes "ff" and byte 10 becomes
                // "0a".
                formatter.format("%02x", b);
            }
            String result = formatter.toString();
            Logger.v("SHA1 for {} ({} bytes): {} ({} ms)", file.getPath(), file.length(), result, currentTimeMillis() - start);
            return result;
        } catch (Exception e) {
            Logger.e("Can't compute SHA1 for file {}", file.getPath(), e);
            return null;
        } finally {
            // Also closes the stream when an exception skipped the close() above.
            FileUtils.closeQuietly(stream);
        }
    }

    /**
     * Every method lowercases its path, so lookups ignore case and "/Docs" and "/docs" share one
     * slot.
     */
    static class EntryCache {
        private HashMap<String, BoxEntry> entries = new HashMap<>();

        EntryCache() {
            reset();
        }

        /**
         * Mapping both "" and "/" to ROOT gives the recursive path resolution in resolveFolderId
         * and createFolder a cached base case.
         */
        void reset() {
            entries.clear();
            entries.put("", BoxEntry.ROOT);
            entries.put("/", BoxEntry.ROOT);
        }

        /**
         * Removes the path and every key under it. remove("/A") drops "/a", "/a/x" and "/a/x/y"
         * but keeps "/ab", because the prefix compared is "/a/".
         */
        void remove(String path) {
            path = path.toLowerCase();
            entries.remove(path);

            String prefix = path;
            if (!prefix.endsWith("/"))
                prefix += "/";
            Iterator<String> keys = entries.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(prefix))
                    keys.remove();
            }
        }

        BoxEntry get(String path) {
            path = path.toLowerCase();
            return entries.get(path);
        }

        void put(String path, BoxEntry entry) {
            path = path.toLowerCase();
            entries.put(path, entry);
        }
    }
}
